/*
 * A popup that shows an optional hint at once, with its busy animation and cancel icon hidden. The
 * busy state appears only if the popup is still open sShowBusyDelay ms after opening. Then a
 * posted runnable starts the frame animation, shows the cancel icon, sets the backdrop color and
 * wires the icon to onCancelPressed. Closing clears mShowBusyRunnable, which both marks the busy
 * state as shown and makes a still-pending run do nothing.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;

public class DzBusyView extends DzPopupViews.PopupView {
	/**
	 * Read once from config when the class loads, defaulting to 1200 ms.
	 */
	public static final int sShowBusyDelay = DzConfig.getInteger(R.string.dzview_show_busy_delay, 1200);
	
	protected Runnable mShowBusyRunnable;
	
	public DzBusyView(Context context, Object hintMessage) {
		this(inflateView(context), hintMessage);
	}

	protected DzBusyView(View view, Object hintMessage) {
		super(view, view, null);
		
		TextView tvHint = (TextView) view.findViewById(R.id.tv_busy_hint);
		// The hint is shown only when setViewContent reports that it set content.
		tvHint.setVisibility(DzView.setViewContent(tvHint, hintMessage) ? View.VISIBLE : View.GONE);
		
		mRoot.findViewById(R.id.iv_busy_animation).setVisibility(View.INVISIBLE);
		mRoot.findViewById(R.id.iv_busy_cancel).setVisibility(View.INVISIBLE);
	}
	
	protected static View inflateView(Context context) {
		// A null context falls back to the application context for inflating.
		final LayoutInflater inflater = LayoutInflater.from(context == null ? DzApplication.getContext() : context);
		return inflater.inflate(R.layout.popup_view_busy_animation, null);
	}
	
	@Override
	public boolean isCanceledOnBack() {
		// The back key does not close this popup; only the cancel icon leads to onCancelPressed.
		return false;
	}
	
	public boolean isBusyShown() {
		return mShowBusyRunnable == null;
	}
	
	@Override
	protected void onOpenEnter() {
		super.onOpenEnter();
		
		// The posted runnable is not removed on close. The null check in run is what keeps a late
		// run from revealing the busy state after onCloseEnter cleared the field.
		mRoot.postDelayed(mShowBusyRunnable = new Runnable() {
			@Override
			public void run() {
				if (mShowBusyRunnable != null) {
					mShowBusyRunnable = null;
					
					mRoot.findViewById(R.id.iv_busy_animation).setVisibility(View.VISIBLE);
					mRoot.findViewById(R.id.iv_busy_cancel).setVisibility(View.VISIBLE);
					((AnimationDrawable) mRoot.findViewById(R.id.iv_busy_animation).getBackground()).start();
	
					setBackColor(mActivity.getResources().getColor(R.color.background_popup_view));
					mBack.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_open_busy));
	
					mRoot.findViewById(R.id.iv_busy_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onCancelPressed();
						}
					});
				}
			}
		}, sShowBusyDelay);
	}
	
	@Override
	protected void onCloseEnter() {
		super.onCloseEnter();
		mShowBusyRunnable = null;
	}
}
