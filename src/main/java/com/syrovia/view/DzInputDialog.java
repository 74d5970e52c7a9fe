/*
 * Shows an alert dialog holding one labelled text field and routes its buttons to a Callback. show
 * builds the dialog, inflates the field layout, fills label, value, hint, input type and IME
 * options from an InputInfo, then shows it. Buttons are wired after showing, and the callback's
 * init runs last, once everything is in place. The positive button only dismisses when confirm
 * returns true, which lets a callback reject input and keep the dialog open.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class DzInputDialog {

    /**
     * Input type presets for InputInfo; Signed and Decimal both build on the number class.
     */
    public static final int InputTypeText = EditorInfo.TYPE_CLASS_TEXT;
    public static final int InputTypeNumber = EditorInfo.TYPE_CLASS_NUMBER;
    public static final int InputTypeDecimal = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
    public static final int InputTypeSigned = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_NUMBER_FLAG_SIGNED;

    /**
     * Default callback accepts any input and does nothing on init or cancel; subclasses override
     * only what they need.
     */
    public static class Callback {
        public void init(DzInputDialog dialog) {

        }

        public boolean confirm(DzInputDialog dialog) {
            return true;
        }

        public void cancel(DzInputDialog dialog) {

        }
    }

    public static class InputInfo {
        public final Object mName;
        public final Object mValue;
        public final Object mHint;
        public final int mType;
        public final int mImeOptions;

        public InputInfo(Object name, Object value, Object hint) {
            this(name, value, hint, InputTypeText);
        }

        public InputInfo(Object name, Object value, Object hint, int type) {
            this(name, value, hint, type, EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        public InputInfo(Object name, Object value, Object hint, int type, int imeOptions) {
            mName = name;
            mValue = value;
            mHint = hint;
            mType = type;
            // The no-extract flag is always forced on, even when a caller's options omit it, so
            // the full-screen landscape editor stays off.
            mImeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeOptions;
        }
    }

    /**
     * The callback must be non-null, since its init is called directly at the end.
     */
    public static DzInputDialog show(Context context, Object title, Object message, final InputInfo info, Callback callback) {
        AlertDialog.Builder builder = DzAlertDialog.getBuilder(context, title, message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.setPositiveButton(R.string.str_ok, null);

        AlertDialog dialog = builder.create();

        View view = View.inflate(context, R.layout.layout_input_value, null);

        final DzInputDialog inputDialog = new DzInputDialog(dialog, callback, (EditText) view.findViewById(R.id.iv_value_edit));

        DzView.setViewContent((TextView) view.findViewById(R.id.iv_value_hint), info.mName);
        DzView.setViewContent(inputDialog.mEditor, info.mValue);
        inputDialog.mEditor.setHint(DzResource.getString(info.mHint));
        inputDialog.mEditor.setInputType(info.mType);
        inputDialog.mEditor.setImeOptions(info.mImeOptions);

        dialog.setView(view);
        DzAlertDialog.show(dialog);
        // Adjust-pan plus always-visible keeps the keyboard up over the dialog without resizing
        // it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DzResource.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputDialog.mCallback.cancel(inputDialog);
            }

        });

        // A listener on the button view itself replaces the dialog's own click handling, so the
        // dialog stays open unless dismissed here. getButton returns the button only once the
        // dialog has been shown, hence this order.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (inputDialog.mCallback.confirm(inputDialog)) {
                    inputDialog.mDialog.dismiss();
                } else {
                    inputDialog.mEditor.requestFocus();
                }
            }

        });

        callback.init(inputDialog);
        return inputDialog;
    }

    public final AlertDialog mDialog;
    public final Callback mCallback;
    public final EditText mEditor;

    protected DzInputDialog(AlertDialog dialog, Callback callback, EditText editor) {
        mDialog = dialog;
        mCallback = callback;
        mEditor = editor;

        // Moves the cursor to the end of the prefilled value asynchronously, after the editor has
        // its text.
        DzView.focusToEndAsync(mEditor);
    }

}
