/*
 * Static helpers that build, show and restyle AlertDialogs, with title and message resolved
 * through DzResource. Each show path ends in show(dialog, button, delays). That call shows the
 * dialog before touching any button, because AlertDialog buttons only exist after show. It then
 * turns a cancel into a click on the close button, may start an auto-commit countdown on one
 * button, and applies iOS-style centering and colors when DzActivity reports that style.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.DzString;

@SuppressLint("DefaultLocale")
public abstract class DzAlertDialog {
	/**
	 * Close, No and Cancel all share the negative button, and Yes and OK share the positive one.
	 * Only BUTTON_3_NO uses the neutral button.
	 */
	public static final int BUTTON_CLOSE = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_YES = DialogInterface.BUTTON_POSITIVE;
	public static final int BUTTON_NO = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_3_NO = DialogInterface.BUTTON_NEUTRAL;
	public static final int BUTTON_OK = DialogInterface.BUTTON_POSITIVE;
	public static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;

	/**
	 * A listener that does nothing, for callers that must pass a non-null click listener.
	 */
	public static DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	public static AlertDialog show(AlertDialog.Builder builder) {
		return show(builder.create(), 0, 0);
	}
	
	public static AlertDialog show(AlertDialog dialog) {
		return show(dialog, 0, 0);
	}
	
	public static AlertDialog show(AlertDialog.Builder builder, int autoCommitButton, int autoCommitDelays) {
		return show(builder.create(), autoCommitButton, autoCommitDelays);
	}
	
	/**
	 * Cancelling, by back key or by touching outside, clicks the close button so its listener runs
	 * as if tapped. If that button is missing or hidden, the cancel does nothing more.
	 */
	public static AlertDialog show(AlertDialog dialog, int autoCommitButton, int autoCommitDelays) {
		dialog.show();
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog instanceof AlertDialog)
					performClickButton((AlertDialog) dialog, BUTTON_CLOSE);
			}
		});
		
		setAutoCommit(dialog, autoCommitButton, autoCommitDelays);

		applyIfIOSStyle(dialog);
		
		return dialog;
	}
	
	/**
	 * A delay of zero or less turns auto-commit off. The countdown also needs the chosen button to
	 * exist and be visible, which only holds after show.
	 */
	public static void setAutoCommit(final AlertDialog dialog, int autoCommitButton, int autoCommitDelays) {
		if (autoCommitDelays > 0) {
			Button button = dialog.getButton(autoCommitButton);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.post(new AutoCommitRunnable(button, autoCommitDelays));
			}
		}
	}
	
	/**
	 * Runs again from showButton, because buttons that were hidden when it last ran were not
	 * recolored.
	 */
	public static void applyIfIOSStyle(AlertDialog dialog) {
		if (!DzActivity.isIOSStyle(dialog.getContext()))
			return;
		
		Resources res = dialog.getContext().getResources();
		
		// The framework title and message views are found by name in the android package. Both
		// lookups are null-checked, since a missing id leaves nothing to center.
		TextView tv = (TextView)dialog.findViewById(res.getIdentifier("alertTitle", "id", "android"));
		if (tv != null)
			tv.setGravity(Gravity.CENTER);

		tv = (TextView)dialog.findViewById(res.getIdentifier("message", "id", "android"));
		if (tv != null)
			tv.setGravity(Gravity.CENTER);

		Button button = dialog.getButton(BUTTON_CLOSE);
		if (button != null && button.getVisibility() == View.VISIBLE)
			button.setTextColor(res.getColor(R.color.iOS_negativeButtonColor));

		button = dialog.getButton(BUTTON_3_NO);
		if (button != null && button.getVisibility() == View.VISIBLE)
			button.setTextColor(res.getColor(R.color.iOS_neutralButtonColor));

		button = dialog.getButton(BUTTON_OK);
		if (button != null && button.getVisibility() == View.VISIBLE)
			button.setTextColor(res.getColor(R.color.iOS_positiveButtonColor));
	}

	public static AlertDialog show(Context context, Object title, Object message, DialogInterface.OnClickListener closeListener) {
		return show(context, title, message, 0, closeListener);
	}

	public static AlertDialog show(Context context, Object title, Object message, int autoCommitDelays, DialogInterface.OnClickListener closeListener) {
		AlertDialog.Builder builder = getBuilder(context, title, message);
		
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_close, closeListener);
		
		AlertDialog dialog = builder.create();
		// Touching outside may cancel only while an auto-commit countdown runs. That cancel then
		// clicks Close, like any other cancel.
		dialog.setCanceledOnTouchOutside(autoCommitDelays > 0);
		
		return show(dialog, BUTTON_CLOSE, autoCommitDelays);
	}

	public static AlertDialog showYesNo(Context context, Object title, Object message, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		// Yes is named as the auto-commit button, but the delay is 0, so no countdown starts.
		return showYesNo(context, title, message, BUTTON_YES, 0, yesListener, noListener);
	}
	
	public static AlertDialog showYesNo(Context context, Object title, Object message, int autoCommitButton, int autoCommitDelays, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = getBuilder(context, title, message);
		
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_no, noListener);
		builder.setPositiveButton(R.string.str_yes, yesListener);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelays > 0);
		
		return show(dialog, autoCommitButton, autoCommitDelays);
	}

	public static AlertDialog showOKCancel(Context context, Object title, Object message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		return showOKCancel(context, title, message, BUTTON_OK, 0, okListener, cancelListener);
	}
	
	public static AlertDialog showOKCancel(Context context, Object title, Object message, int autoCommitButton, int autoCommitDelays, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = getBuilder(context, title, message);
		
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_cancel, cancelListener);
		builder.setPositiveButton(R.string.str_ok, okListener);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelays > 0);
		
		return show(dialog, autoCommitButton, autoCommitDelays);
	}

	public static AlertDialog showYesNoCancel(Context context, Object title, Object message, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
		return showYesNoCancel(context, title, message, BUTTON_YES, 0, yesListener, noListener, cancelListener);
	}

	/**
	 * No sits on the neutral button and Cancel on the negative one, so a cancel or BUTTON_CLOSE
	 * clicks Cancel, not No.
	 */
	public static AlertDialog showYesNoCancel(Context context, Object title, Object message, int autoCommitButton, int autoCommitDelays, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = getBuilder(context, title, message);
		
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_cancel, cancelListener);
		builder.setNeutralButton(R.string.str_no, noListener);
		builder.setPositiveButton(R.string.str_yes, yesListener);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelays > 0);
		
		return show(dialog, autoCommitButton, autoCommitDelays);
	}
	
	/**
	 * The dialog cannot be dismissed by touching outside. The returned ProgressInfo has already
	 * set the bar to 0 and the hint to "0%".
	 */
	public static ProgressInfo showProgressBar(Context context, Object title, Object message, Object btnText, DialogInterface.OnClickListener cancelListener) {
		ProgressInfo info = null;
		
		AlertDialog.Builder builder = getBuilder(context, title, message);

		builder.setCancelable(true);
		builder.setNegativeButton(DzResource.getString(btnText), cancelListener);

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.layout_progressbar, null);
		final ProgressBar bar = (ProgressBar) v.findViewById(R.id.dzview_progressbar);
		final TextView hint = (TextView) v.findViewById(R.id.dzview_progresshint);
		
		builder.setView(v);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog = show(dialog);
		if (dialog != null) {
			info = new ProgressInfo(dialog, bar, hint);
			info.setProgress(0);
		}
		
		return info;
	}
	
	public static void setButtonContent(AlertDialog dialog, int whichButton, Object content) {
		setButtonContent(dialog, whichButton, content, null, null);
	}
	
	public static void setButtonContent(AlertDialog dialog, int whichButton, Object content, DialogInterface.OnClickListener listener) {
		setButtonContent(dialog, whichButton, content, null, listener);
	}

	public static void setButtonContent(AlertDialog dialog, int whichButton, Object content, Object icon) {
		setButtonContent(dialog, whichButton, content, icon, null);
	}

	/**
	 * A non-null listener is registered through setButton before the visible content is set. When
	 * both content and icon are null, the button is hidden and its content cleared. Any other
	 * content shows the button, which also reapplies the iOS colors. The dialog must already be
	 * shown, or getButton gives null and nothing happens.
	 */
	public static void setButtonContent(AlertDialog dialog, int whichButton, Object content, Object icon, DialogInterface.OnClickListener listener) {
		Button button = dialog.getButton(whichButton);
		if (button != null) {
			if (listener != null)
				dialog.setButton(whichButton, "", listener);

			if (content == null && icon == null) {
				showButton(dialog, whichButton, false);
				DzView.setViewContent(button, null);
			} else {
				DzView.setViewContent(button, content, icon);
				showButton(dialog, whichButton, true);
			}
		}
	}

	/**
	 * 显示按钮时重新应用 iOS 风格的颜色
	 */
	public static void showButton(AlertDialog dialog, int whichButton, boolean show) {
		Button button = dialog.getButton(whichButton);
		if (button != null) {
			if (show) {
				button.setVisibility(View.VISIBLE);
				
				applyIfIOSStyle(dialog);
			}
			else {
				button.setVisibility(View.GONE);
			}
			
			// Relayout so the button bar measures again after the change between VISIBLE and GONE.
			button.requestLayout();
		}
	}

	/**
	 * A null title falls back to the app name. A null message argument sets an empty message.
	 */
	public static AlertDialog.Builder getBuilder(Context context, Object title, Object message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		CharSequence str = DzResource.getString(title);
		if (str == null)
			builder.setTitle(R.string.app_name);
		else
			builder.setTitle(str);
		
		str = DzResource.getString(message);
		if (message == null)
			builder.setMessage("");
		else
			builder.setMessage(str);

		return builder;
	}
	
	/**
	 * Returns false without clicking when the button is missing or not visible.
	 */
	static boolean performClickButton(AlertDialog dialog, int whichButton) {
		Button b = dialog.getButton(whichButton);
		if (b != null && b.getVisibility() == View.VISIBLE) {
			b.performClick();
			return true;
		}
		return false;
	}
	
	/**
	 * Holds the parts of a progress dialog. setProgress writes the value as "N%" into the hint and
	 * into the bar, skipping whichever is null, and does not clamp the value.
	 */
	public static class ProgressInfo {
		public final AlertDialog mDialog;
		public final ProgressBar mBar;
		public final TextView mHint;
		
		public ProgressInfo(AlertDialog dialog, ProgressBar bar) {
			this(dialog, bar, null);
		}
		
		public ProgressInfo(AlertDialog dialog, ProgressBar bar, TextView hint) {
			mDialog = dialog;
			mBar = bar;
			mHint = hint;
		}
		
		public void setProgress(int progress) {
			if (mHint != null)
				mHint.setText(progress + "%");
			
			if (mBar != null)
				mBar.setProgress(progress);
		}
	}
	
	/**
	 * Counts down on the button's text once per second, then clicks it. With a delay of 3, the
	 * text shows 3, 2, 1 and 0 a second apart. After 0 the count becomes -1, the next run comes
	 * 100 ms later, and it performs the click.
	 */
	static class AutoCommitRunnable implements Runnable {
		final Button mButton;
		int mAutoCommitDelays;
		CharSequence mText;
		
		public AutoCommitRunnable(Button button, int autoCommitDelays) {
			mButton = button;
			mAutoCommitDelays = autoCommitDelays;
		}

		@Override
		public void run() {
			if (mAutoCommitDelays < 0)
				mButton.performClick();
			else {
				// The original label is captured only on the first run, so later runs format from
				// it and not from text that already carries a countdown.
				if (mText == null) {
					mText = mButton.getText();
					if (mText == null)
						mText = "";
				}
				
				String text = DzString.format(mButton.getContext(), R.string.DzCommon_autoCommit_format, mText, mAutoCommitDelays);
				mButton.setText(text);
				
				mAutoCommitDelays -= 1;
				mButton.postDelayed(this, mAutoCommitDelays < 0 ? 100 : 1000);
			}
		}
	}
}
