/*
 * Declares how a control asks the editor for typed text, plus a helper that runs one input session
 * for several content controls at once. The helper first checks that every control accepts input
 * and saves each control's current content. It then asks the first control's editor manager to
 * open the input, starting from the first control's text. Live changes are written to every
 * control, and a confirmed result overwrites them all. A cancel puts the saved contents back, but
 * only if a live change was applied.
 */
package com.syrovia.editor.label.manager.global;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定义了输入文字内容的接口，提供文字内容编辑接口。
 * 
 *
 */
public interface IContentManager extends Manager {
    /**
     * 输入内容监听器的接口定义。
     */
    public interface OnInputContentListener extends GlobalManager.OnSelectionListener {
        /**
         * 选择结果发生改变时的回调接口。
         * @param sender 请求选择的对象。
         * @param newString 选择的新值，类型为 String。
         */
        public void onChanged(Object sender, String newString);
    }

    /**
     * 提供请求输入文字内容的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param old 原文字内容，用于弹出编辑对话框时显示。
     * @param listener 选择结果监听器。
     * @return 输入结果回调已重置，如果是则 <code>true</code> 否则 <code>false</code>。
     * 注意：仅返回是否能请求进行输入操作的操作结果，输入结果需要在 <code>listener</code> 中进行处理。
     */
    public boolean inputContent(BaseControl trigger, String old, OnInputContentListener listener);

    /**
     * 工具接口。
     */
    public static abstract class Helper {
        /**
         * 便捷接口，提供文字内容编辑接口。
         * 
         * @param controls 需要修改内容的控件组，尺寸不能为零，成员类型需要是内容控件 {@link ContentControl}。
         * @return 操作结果，如果是则 <code>true</code> 否则 <code>false</code>。
         */
        public static boolean inputContent(Iterable<?> controls) {
            // Proceeds only when every element came through as a ContentControl: the helper
            // compares the count of the original collection with the count of the typed list. For
            // example, three items with only two content controls give 2 against 3, so the call
            // returns false.
            if (controls != null) {
                List<ContentControl> list = DzArrayList.getList(controls, ContentControl.class);
                if (DzArrayList.getSize(controls) == list.size())
                    return inputContent(list);
            }

            return false;
        }

        /**
         * 便捷接口，提供文字内容编辑接口。
         * 
         * @param controls 需要修改内容的控件组，尺寸不能为零，成员类型需要是内容控件 {@link ContentControl}。
         * @return 操作结果，如果是则 <code>true</code> 否则 <code>false</code>。
         */
        public static boolean inputContent(final List<ContentControl> controls) {
            // A null or empty list is rejected here, which also lets the later calls to
            // controls.get(0) rely on at least one element.
            if (controls == null || controls.isEmpty())
                return false;

            // A captured local must be effectively final, so a mutable holder records whether
            // onChanged ever ran; 0 means no live change has touched the controls yet.
            final DzInteger isChanged = new DzInteger();
            final Map<ContentControl, String> oldContents = new HashMap<ContentControl, String>();
            for (ContentControl i : controls) {
                // A single control that refuses input stops the whole request before any manager
                // is asked, and the snapshot map built so far is dropped.
                if (!i.canInputContent())
                    return false;

                oldContents.put(i, i.getContent());
            }

            // Only the first control picks the manager and provides the initial text; the other
            // controls simply follow whatever the listener receives.
            IContentManager cm = controls.get(0).getEditorManager();
            if (cm == null)
                return false;

            return cm.inputContent(controls.get(0), controls.get(0).getContent(), new OnInputContentListener() {
                @Override
                public void onOk(Object sender, Object result) {
                    for (ContentControl i : controls) {
                        // The confirmed result is cast to String, so the manager must deliver a
                        // String here.
                        i.setContent((String) result);
                    }
                }

                @Override
                public void onCancel(Object sender) {
                    // Without a prior live change the controls still hold their original text, so
                    // nothing needs restoring.
                    if (isChanged.value != 0) {
                        for (ContentControl i : controls) {
                            i.setContent(oldContents.get(i));
                        }
                    }
                }

                @Override
                public void onChanged(Object sender, String newString) {
                    // The flag is set before the controls are written, so any later cancel knows
                    // to restore the saved contents.
                    isChanged.value = 1;
                    for (ContentControl i : controls) {
                        i.setContent(newString);
                    }
                }
            });
        }
    }
}
