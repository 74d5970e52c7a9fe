/*
 * Edits the line spacing of font controls through a segmented row. Its first segments map to
 * FontControl.LineSpace values by ordinal, and its extra last segment means a custom spacing in
 * millimetres. itemValue holds either the LineSpace or a DzFloat, and setEditValue keeps it in
 * step with the selected segment. Picking a preset applies the enum to each FontControl. Picking
 * custom starts from the owner's actual spacing and opens an input dialog; the confirmed value,
 * clamped to 0..10 mm, is applied as a float.
 */
package com.syrovia.editor.label.prop.font;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentDValue;

public class PLineSpace extends PropertyItem {
    public PLineSpace(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemLineSpaceValue(0);
    }

    @Override public void onPropertyChanged(int version) {
        ((ItemLineSpaceValue)mItemBase).setEditValue(((FontControl)getOwner()).getLineSpace());
    }

    class ItemLineSpaceValue extends ItemSegmentDValue {
        public ItemLineSpaceValue(int selectedIndex) {
            super(R.string.DzLabelEditor_lineSpace_prop_name, selectedIndex, R.string.DzLabelEditor_lineSpace_values);
        }

        /**
         * Presets display the owner's resulting spacing in millimetres rather than the preset
         * name; any other itemValue, including null, shows null.
         */
        @Override protected Object getShownValue() {
            return itemValue instanceof DzFloat ? new EditorLength((DzFloat)itemValue).toShown() :
                   itemValue instanceof FontControl.LineSpace ? new EditorLength(
                           ((FontControl)PLineSpace.this.getOwner()).getActualLineSpace()).toShown() :
                    null;
        }

        /**
         * Returns early when DzString.equals finds the new value equal to itemValue, so no refresh
         * happens.
         */
        public void setEditValue(Object lineSpace) {
            if (DzString.equals(itemValue, lineSpace)) {
                return;
            }

            if (lineSpace instanceof FontControl.LineSpace) {
                itemValue = lineSpace;
                setSelectedIndex(((FontControl.LineSpace)lineSpace).ordinal());
            } else {
                // Non-enum input is parsed with 0.0f as the fallback and clamped to 0..10 mm, e.g.
                // 12.5 becomes 10.0. The index values().length selects the custom segment.
                float mm = DzFloat.parse(lineSpace, 0.0f);
                if (mm < 0) {
                    mm = 0;
                } else if (mm > 10.0f) {
                    mm = 10.0f;
                }
                itemValue = new DzFloat(mm);
                setSelectedIndex(FontControl.LineSpace.values().length);
            }

            refreshView();
        }

        /**
         * oldValue is not used; only the chosen segment matters.
         */
        @Override protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
            if (newValue < FontControl.LineSpace.values().length) {
                FontControl.LineSpace ls = FontControl.LineSpace.values()[newValue];
                for (BaseControl control : PLineSpace.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl)control).setLineSpace(ls);
                    }
                }
                setEditValue(ls);
            } else {
                // Seeds the custom value with the spacing currently in effect, so switching to
                // custom starts from that spacing.
                float lineSpace = ((FontControl)PLineSpace.this.getOwner()).getActualLineSpace();
                for (BaseControl control : PLineSpace.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl)control).setLineSpace(lineSpace);
                    }
                }
                setEditValue(lineSpace);
                // Opening the dialog works here because setEditValue has just stored a DzFloat in
                // itemValue.
                onClick(getView());
            }
        }

        // 自定义行间距时，点击后弹出输入框编辑
        @Override public void onClick(View sender) {
            // Presets have nothing to type, so only a custom DzFloat value opens the dialog.
            if (itemValue instanceof DzFloat) {
                String oldValue = new EditorLength((DzFloat) itemValue).toInput();

                DzInputDialog.show(
                        sender.getContext(), R.string.DzLabelEditor_lineSpace_prop_name, R.string.DzLabelEditor_general_hint_mm,
                        new DzInputDialog.InputInfo(
                                R.string.DzLabelEditor_lineSpace_prop_name,
                                oldValue,
                                DzResource.getPleaseInputSomething(R.string.DzLabelEditor_lineSpace_prop_name),
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        ),
                        new DzInputDialog.Callback() {
                            @Override public boolean confirm(DzInputDialog dialog) {
                                String newValue = dialog.mEditor.getText().toString();
                                // 确定按键
                                if (TextUtils.isEmpty(newValue)) {
                                    DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                                    return false;
                                }

                                DzFloat value = DzFloat.parse(newValue);
                                if ((value == null) || (DzFloat.compare(value.value, 0, 3) < 0)) {
                                    DzToast.show(R.string.DzLabelEditor_invalid_value);
                                    return false;
                                }

                                // setEditValue clamps the value to 10 mm, and reading itemValue
                                // afterwards passes the clamped number on. The cast relies on
                                // setEditValue having left a DzFloat there.
                                setEditValue(value.value);

                                float lineSpace = ((DzFloat)itemValue).value;
                                for(BaseControl control : PLineSpace.this.getControls()) {
                                    if (control instanceof FontControl) {
                                        ((FontControl)control).setLineSpace(lineSpace);
                                    }
                                }
                                return true;
                            }
                        }
                );
            }
        }

        /**
         * Gives the custom segment its own click handler, so tapping it while it is already
         * selected still reopens the dialog. The null check covers a segment view that is not
         * present.
         */
        @Override protected void onAttachedToWindow(View view) {
            super.onAttachedToWindow(view);
            View segement = getSegmentView().getSegmentView(FontControl.LineSpace.values().length);
            if (segement != null) {
                segement.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View sender) {
                        if (getSelectedIndex() == FontControl.LineSpace.values().length) {
                            ItemLineSpaceValue.this.onClick(sender);
                        } else {
                            setSelectedIndex(FontControl.LineSpace.values().length);
                            // Passes 0 as oldValue, which onChanged ignores. This applies the
                            // owner's actual spacing and opens the dialog.
                            onChanged(sender, 0, FontControl.LineSpace.values().length, IOSStyleView.OnChangeType.UIClick);
                        }
                    }
                });
            }
        }

        /**
         * Holds either a FontControl.LineSpace or a DzFloat in millimetres.
         */
        protected Object itemValue;
    }
}
