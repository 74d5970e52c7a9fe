/*
 * Label editor screen that binds a LabelView to tool buttons, property lists and a page bar, and
 * acts as the LabelView's EditorManager for pickers and input dialogs. The static entry points
 * open it through show() and do their work in the listener's onPostCreate, after onCreate has
 * built the views. When LabelView reports a new label, the two observers move from the old label
 * to the new one and keep the property rows and page bar current. Picker results come back through
 * OnProgressListener callbacks, except for bitmaps, which return through onActivityResult using
 * the trigger and listener saved in fields.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzToast;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.manager.EditorManager;
import com.syrovia.editor.label.manager.GlobalManager.OnSelectionListener;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzSingleSelectActivity;
import com.syrovia.view.DzView;
import com.syrovia.weida_label.manager.GlobalManager;
import com.syrovia.weida_label.manager.LabelsManager;
import com.syrovia.weida_label.manager.LogoManager;
import com.syrovia.weida_label.model.Logo;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑界面。
 */
public class EditorActivity extends DzActivity implements EditorManager {

    /**
     * Request code that tells onActivityResult the result comes from the image picker started by
     * selectBitmap.
     */
    protected static final int REQUEST_SELECT_BITMAP = 1;

    /**
     * Parallel arrays: radio button i shows zone i and hides the others.
     */
    protected static final int[] sZoneIds = {R.id.tool_zone_label, R.id.tool_zone_insert, R.id.tool_zone_property, R.id.tool_zone_content};
    protected static final int[] sRadioIds = {R.id.pager_radio_label, R.id.pager_radio_insert, R.id.pager_radio_property, R.id.pager_radio_content};
    /**
     * sInsertIds[i] inserts a control of class sInsertClasses[i], so both arrays must keep the
     * same length and order.
     */
    protected static final int[] sInsertIds = {R.id.tool_action_text, R.id.tool_action_barcode, R.id.tool_action_qrcode, R.id.tool_action_image,
            R.id.tool_action_logo, R.id.tool_action_line, R.id.tool_action_rectangle, R.id.tool_action_table, R.id.tool_action_date};
    protected static final Class<?>[] sInsertClasses = {TextControl.class, BarcodeControl.class, QRCodeControl.class, ImageControl.class,
            LogoControl.class, LineControl.class, RectangleControl.class, TableControl.class, DateControl.class};

    /**
     * 从新建弹出视图的标签开始编辑。
     */
    public static void newLabel(Activity activity, final LabelControl label) {
        // The label is set in onPostCreate because mLabelView exists only after onCreate.
        show(EditorActivity.class, activity, new OnProgressListener() {
            @Override
            public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
                ((EditorActivity) activity).mLabelView.newFile(label);
            }
        });
    }

    /**
     * 编辑主界面显示的标签，并选中给定路径的控件。
     */
    public static void editLabel(Activity activity, final String controlPath) {
        show(EditorActivity.class, activity, new OnProgressListener() {
            @Override
            public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
                LabelView labelView = ((EditorActivity) activity).mLabelView;
                // Opens the file last recorded through LabelsManager.onLabelOpened, which onSaved
                // also calls.
                labelView.loadFile(LabelsManager.getRecentOpened());
                BaseControl control = labelView.getLabelControl().getControlByPath(controlPath);
                // The label itself is the empty path; it is shown when nothing is selected.
                if (control != labelView.getLabelControl())
                    labelView.getLabelControl().selectChild(control);
            }
        });
    }

    /**
     * 输入页号，并跳到该页。
     */
    public static void gotoPage(Activity activity, final LabelControl label) {
        final PageInfo pageInfo = label.getPageInfo();
        // A label without page info offers no page input.
        if (pageInfo == null)
            return;
        // The hint shows the allowed range, 1 to mPageMax.
        String hint = DzResource.getString(R.string.DzLabelEditor_pageNo_hint_info, 1, pageInfo.mPageMax);
        DzInputDialog.show(activity, R.string.DzLabelEditor_pageNo_prop_name, hint,
                new DzInputDialog.InputInfo(R.string.DzLabelEditor_pageNo_prop_name, String.valueOf(pageInfo.mPageNo), hint, DzInputDialog.InputTypeNumber),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog dialog) {
                        DzInteger pageNo = DzInteger.parse(dialog.mEditor.getText().toString());
                        // Out-of-range or non-numeric input is refused with false; with mPageMax
                        // 5, entries of 0, 6 and "x" are all refused.
                        if (pageNo == null || pageNo.value < 1 || pageNo.value > pageInfo.mPageMax)
                            return false;
                        // diffCurrPageNo takes a relative step, so the target becomes a
                        // difference: going from page 2 to page 4 passes 2.
                        label.diffCurrPageNo(pageNo.value - pageInfo.mPageNo);
                        return true;
                    }
                });
    }

    protected LabelView mLabelView;
    protected PropGroupList mPropGroupList;
    /**
     * Saved by selectBitmap so that onActivityResult can answer the right control and listener.
     */
    protected BaseControl mBitmapTrigger;
    protected OnSelectionListener mBitmapListener;
    /**
     * True while a posted rebuild has not yet run; it keeps a burst of selection changes to a
     * single rebuild.
     */
    protected boolean mPropertiesPending;

    // Selection changes rebuild the property rows; value changes refresh them, or rebuild them when
    // the change alters which rows a control offers.
    protected final DzObserver.DzPropertyCollectionObserver mLabelObserver = new DzObserver.DzPropertyCollectionObserver() {
        @Override
        public void onPropertyChanged(DzProvider.DzPropertyChangedInfo info) {
            if (info.property == LabelControl.pPageInfo)
                updatePageInfo();
            // Without AffectProp, nothing is refreshed when info.property is null or when no row
            // list has been built yet.
            if (info.hasFlag(DzProperty.AffectProp))
                updateProperties();
            else if (info.property != null && mPropGroupList != null)
                mPropGroupList.onPropertyChanged(info.property.Flags);
        }

        // A collection observer also hears the children's property changes.
        @Override
        public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
        }
    };

    // A clear is reported before the selection empties its list, so the rows are rebuilt once
    // the change is done.
    protected final DzObserver.DzCollectionObserver mSelectionObserver = new DzObserver.DzCollectionObserver() {
        @Override
        public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
            // Later changes in the same burst return here; the runnable clears the flag before it
            // rebuilds.
            if (mPropertiesPending)
                return;
            mPropertiesPending = true;
            mLabelView.post(new Runnable() {
                @Override
                public void run() {
                    mPropertiesPending = false;
                    updateProperties();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        mLabelView = (LabelView) findViewById(R.id.label_view_editor);
        mLabelView.setGlobalManager(GlobalManager.sGlobalManager);
        mLabelView.setEditorManager(this);
        mLabelView.setEventListener(new LabelView.OnEventListener() {
            @Override
            public void onNewLabel(LabelView labelView, LabelControl oldLabel, LabelControl newLabel) {
                // Observers leave the old label so that a replaced label no longer drives this
                // screen's rows.
                if (oldLabel != null) {
                    oldLabel.unregisterPropertyChanged(mLabelObserver);
                    oldLabel.getSelectionManager().unregisterCollectionChanged(mSelectionObserver);
                }
                if (newLabel != null) {
                    newLabel.registerPropertyChanged(mLabelObserver);
                    newLabel.getSelectionManager().registerCollectionChanged(mSelectionObserver);
                    // The new label's rows and page bar are built at once rather than waiting for
                    // a change event.
                    updateProperties();
                    updatePageInfo();
                }
            }

            @Override
            public void onTrigger(LabelView labelView, BaseControl.HitTestResult ptHit) {
            }
        });

        for (int i = 0; i < sRadioIds.length; i++) {
            final int zone = i;
            findViewById(sRadioIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zone index matches the radio index; the third radio, for example, shows
                    // tool_zone_property and hides the other three.
                    for (int j = 0; j < sZoneIds.length; j++)
                        findViewById(sZoneIds[j]).setVisibility(j == zone ? View.VISIBLE : View.GONE);
                }
            });
        }
        for (int i = 0; i < sInsertIds.length; i++) {
            final Class<?> controlClass = sInsertClasses[i];
            findViewById(sInsertIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LabelControl label = mLabelView.getLabelControl();
                    // asSubclass checks at run time that the array entry is a BaseControl
                    // subclass, and gives createControl a typed class.
                    BaseControl control = label.createControl(controlClass.asSubclass(BaseControl.class));
                    label.addChild(control);
                    label.selectChild(control);
                }
            });
        }
        findViewById(R.id.title_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLabelView.getLabelControl().removeSelected();
            }
        });
        findViewById(R.id.title_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLabelView.zoomIn();
            }
        });
        findViewById(R.id.title_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLabelView.zoomOut();
            }
        });
        findViewById(R.id.tool_action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful save records the label and closes the editor.
                if (mLabelView.saveFile())
                    onSaved();
            }
        });
        findViewById(R.id.tool_action_saveas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAs();
            }
        });
        findViewById(R.id.tool_action_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushPopupView(new NewPopupView(EditorActivity.this, new NewPopupView.OnConfirmListener() {
                    @Override
                    public void onConfirmed(Activity activity, LabelControl label) {
                        mLabelView.newFile(label);
                    }
                }));
            }
        });
        findViewById(R.id.tool_action_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelsManager.waitAllReady();
                TemplateListActivity.show(EditorActivity.this, new OnProgressListener() {
                    @Override
                    public void onOk(Activity activity, Object obj) {
                        // The result is a LabelsManager.LabelInfo, and its file is loaded in place
                        // of the current label.
                        mLabelView.loadFile(((LabelsManager.LabelInfo) obj).getFileName());
                    }
                });
            }
        });
        findViewById(R.id.tool_action_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelControl label = mLabelView.getLabelControl();
                // Copies are made from the current selection before it is cleared, so that
                // afterwards only the copies are selected; a null clone is skipped.
                List<BaseControl> copies = new ArrayList<BaseControl>();
                for (Object item : mLabelView.getSelectedItems()) {
                    BaseControl copy = ((BaseControl) item).cloneControl();
                    if (copy != null)
                        copies.add(copy);
                }
                label.clearSelection();
                for (BaseControl copy : copies) {
                    label.addChild(copy);
                    label.selectChild(copy);
                }
            }
        });
        findViewById(R.id.tool_action_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the first selected control's, so a mixed
                // selection all ends up in one state.
                boolean lock = !isSelectionLocked();
                for (Object item : mLabelView.getSelectedItems())
                    ((BaseControl) item).setLockMovement(lock);
                updateLabelTools();
            }
        });
        findViewById(R.id.tool_action_multiple).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionManager selectionManager = mLabelView.getSelectionManager();
                // Switches between Single and Multiple.
                selectionManager.setSelectionMode(selectionManager.getSelectionMode() == SelectionManager.SelectionMode.Multiple
                        ? SelectionManager.SelectionMode.Single : SelectionManager.SelectionMode.Multiple);
                updateLabelTools();
            }
        });
        findViewById(R.id.tool_action_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushPopupView(new PrintPopupView(EditorActivity.this, mLabelView));
            }
        });
        findViewById(R.id.iv_pageleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page; updatePageInfo keeps the arrow enabling in step with the label.
                mLabelView.getLabelControl().diffCurrPageNo(-1);
            }
        });
        findViewById(R.id.iv_pageright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLabelView.getLabelControl().diffCurrPageNo(1);
            }
        });
    }

    // The main screen shows the label opened last, so the saved one becomes it.
    protected void onSaved() {
        LabelsManager.sLocalLabels.onLabelChanged(mLabelView.getLabelControl());
        // Recording the file makes it the one that editLabel loads through getRecentOpened.
        LabelsManager.onLabelOpened(mLabelView.getFileName());
        finish();
    }

    /**
     * Asks for a new name, refused when empty or used as the label name row does, and saves the
     * label under it in a new file.
     */
    protected void saveAs() {
        DzInputDialog.show(this, R.string.tool_action_saveas, R.string.DzLabelEditor_label_name_cant_empty,
                new DzInputDialog.InputInfo(R.string.dzp_label_name, null, DzResource.getPleaseInputSomething(R.string.dzp_label_name)),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog dialog) {
                        String name = dialog.mEditor.getText().toString();
                        LabelControl label = mLabelView.getLabelControl();
                        // Each refusal shows a toast and returns false.
                        if (TextUtils.isEmpty(name)) {
                            DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                        } else if (GlobalManager.sGlobalManager.isLabelNameUsed(label, name)) {
                            DzToast.show(R.string.DzLabelEditor_label_name_already_exist);
                        } else {
                            // The name is set before saving so that the new file contains it.
                            label.setLabelName(name);
                            // A freshly generated file name leaves the original file unchanged;
                            // true is returned even if this save fails, unlike the refusal
                            // branches.
                            if (mLabelView.saveAsFile(LabelControl.newFileName()))
                                onSaved();
                            return true;
                        }
                        return false;
                    }
                });
    }

    protected boolean isSelectionLocked() {
        // An empty selection counts as unlocked; otherwise only the first selected control's flag
        // decides.
        return !mLabelView.getSelectionManager().isSelectedEmpty()
                && ((BaseControl) mLabelView.getSelectedItems().get(0)).getLockMovement();
    }

    // Lock and multiple select show the action that a tap takes next.
    protected void updateLabelTools() {
        // Each button shows the action a tap would take, so a locked selection shows the unlock
        // icon and text.
        boolean locked = isSelectionLocked();
        ((ImageView) findViewById(R.id.tool_action_image_lock)).setImageResource(locked ? R.drawable.toolact_unlock : R.drawable.toolact_lock);
        ((TextView) findViewById(R.id.tool_action_text_lock)).setText(locked ? R.string.tool_action_unlock : R.string.tool_action_lock);
        boolean multiple = mLabelView.getSelectionManager().getSelectionMode() == SelectionManager.SelectionMode.Multiple;
        ((ImageView) findViewById(R.id.tool_action_image_multiple)).setImageResource(multiple ? R.drawable.toolact_single : R.drawable.toolact_multiple);
        ((TextView) findViewById(R.id.tool_action_text_multiple)).setText(multiple ? R.string.tool_action_single : R.string.tool_action_multiple);
    }

    protected void updateProperties() {
        updateLabelTools();
        // A fresh PropGroupList is built from the label as it is now, and both lists get new
        // adapters from it.
        mPropGroupList = new PropGroupList(mLabelView.getLabelControl());
        ((DzListView) findViewById(R.id.tool_zone_property)).setAdapter(mPropGroupList.getAdapter());
        // The content zone holds the first group: the content rows of a content control. A table
        // offers no rows.
        ((DzListView) findViewById(R.id.tool_zone_content)).setAdapter(mPropGroupList.mGroups.isEmpty() ? null : mPropGroupList.mGroups.get(0).getAdapter());
    }

    protected void updatePageInfo() {
        // Null page info hides the page bar completely.
        PageInfo pageInfo = mLabelView.getLabelControl().getPageInfo();
        findViewById(R.id.main_container_page).setVisibility(pageInfo == null ? View.GONE : View.VISIBLE);
        if (pageInfo != null) {
            DzView.setViewContent((TextView) findViewById(R.id.tv_pageinfo), pageInfo.toString());
            // The arrows are enabled only when canPrev or canNext allows a step.
            findViewById(R.id.iv_pageleft).setEnabled(pageInfo.canPrev());
            findViewById(R.id.iv_pageright).setEnabled(pageInfo.canNext());
        }
    }

    @Override
    public boolean selectIterable(final BaseControl trigger, Object caption, Iterable<?> items, int old, final OnSelectionListener listener) {
        DzSingleSelectActivity.ShowParam param = new DzSingleSelectActivity.ShowParam(caption, old);
        param.setItems(items);
        // The picker's result or cancel is passed back to listener along with the control that
        // asked.
        DzSingleSelectActivity.show(this, param, new OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object resultData) {
                listener.onOk(trigger, resultData);
            }

            @Override
            public void onCancel(Activity activity) {
                listener.onCancel(trigger);
            }
        });
        return true;
    }

    @Override
    public boolean inputContent(final BaseControl trigger, String old, final OnInputContentListener listener) {
        DzInputDialog.show(this, R.string.DzLabelEditor_content_prop_name, null,
                new DzInputDialog.InputInfo(R.string.DzLabelEditor_content_prop_name, old, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_content_prop_name)),
                new DzInputDialog.Callback() {
                    @Override
                    public boolean confirm(DzInputDialog dialog) {
                        // Any text, including empty text, is accepted.
                        listener.onOk(trigger, dialog.mEditor.getText().toString());
                        return true;
                    }

                    @Override
                    public void cancel(DzInputDialog dialog) {
                        listener.onCancel(trigger);
                    }
                });
        return true;
    }

    /**
     * The chosen file is bound to the label here; the rows that ask pass no listener.
     */
    @Override
    public boolean selectDataFile(final BaseControl trigger, String old, final OnSelectionListener listener) {
        DataFileActivity.show(this, new OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object resultData) {
                // The data file is bound to the label before the listener runs, so the listener
                // sees it already set.
                mLabelView.getLabelControl().setDataFile((String) resultData);
                if (listener != null)
                    listener.onOk(trigger, resultData);
            }

            @Override
            public void onCancel(Activity activity) {
                if (listener != null)
                    listener.onCancel(trigger);
            }
        });
        return true;
    }

    @Override
    public boolean selectBitmap(BaseControl trigger, OnSelectionListener listener) {
        mBitmapTrigger = trigger;
        mBitmapListener = listener;
        // The picked image comes back in onActivityResult under REQUEST_SELECT_BITMAP.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SELECT_BITMAP);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_BITMAP && mBitmapListener != null) {
            // A non-OK result or missing data counts as a cancel; otherwise the picked Uri goes to
            // the listener.
            if (resultCode == RESULT_OK && data != null)
                mBitmapListener.onOk(mBitmapTrigger, data.getData());
            else
                mBitmapListener.onCancel(mBitmapTrigger);
            // Cleared so that a later result with the same code is not delivered twice.
            mBitmapListener = null;
        }
    }

    @Override
    public boolean selectLogo(final BaseControl trigger, final OnSelectionListener listener) {
        LogoListActivity.show(this, new OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object resultData) {
                // The chosen LogoInfo is turned into its file through LogoManager before it is
                // passed on.
                listener.onOk(trigger, LogoManager.getLogoFile((Logo.LogoInfo) resultData));
            }

            @Override
            public void onCancel(Activity activity) {
                listener.onCancel(trigger);
            }
        });
        return true;
    }
}
