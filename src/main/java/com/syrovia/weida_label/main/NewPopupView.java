/*
 * Builds a popup for creating a new label: it inflates the new-label layout, gives the embedded
 * LabelView the global manager and a fresh name, and lists editable name, size, orientation and
 * gap properties bound to that view's LabelControl. The toolbar's first button goes back through
 * the activity. The second button closes the popup through pop and then hands the activity and the
 * edited LabelControl to the OnConfirmListener given at construction.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzLog;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.label.PGapType;
import com.syrovia.editor.label.prop.label.PLabelHeight;
import com.syrovia.editor.label.prop.label.PLabelName;
import com.syrovia.editor.label.prop.label.PLabelOrientation;
import com.syrovia.editor.label.prop.label.PLabelWidth;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzPopupViews;
import com.syrovia.view.DzView;
import com.syrovia.weida_label.manager.GlobalManager;
import com.syrovia.weida_label.manager.LabelsManager;

/**
 * 新建标签的弹出视图。
 */
public class NewPopupView extends DzPopupViews.PopupView {
	public static final DzLog Log = DzLog.getLog("NewPopupView");

	/**
	 * 创建新建标签的弹出视图。
	 *
	 * @param activity 所属的Activity。
	 */
	public NewPopupView(DzActivity activity, OnConfirmListener onConfirmListener) {
		// The inflated view is passed to the superclass and read back as mRoot by findView, so
		// findView can only run after super.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_view_newlabel, null));
		this.mOnConfirmListener = onConfirmListener;
		findView(mRoot);
	}

	/**
	 * 确认后的回调。
	 *
	 */
	public interface OnConfirmListener {
		/**
		 * Receives the preview's own LabelControl, holding whatever the user edited in the
		 * property list.
		 */
		public void onConfirmed(Activity activity, LabelControl lc);
	}

	private OnConfirmListener mOnConfirmListener;
	private LabelView mLabelView;
	private DzListView mListView;

	/**
	 * 查找界面上的各个控件，并设置相应的初始值。
	 *
	 * @param view 界面对应的View对象。
	 */
	private void findView(View view) {
		mLabelView = (LabelView) mRoot.findViewById(R.id.new_label_viewer);
		mLabelView.setGlobalManager(GlobalManager.sGlobalManager);
		LabelControl lc = mLabelView.getLabelControl();
		// The name is seeded from LabelsManager's first unused name before the property rows are
		// built, so the name row starts with it.
		lc.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());
		mListView = (DzListView) view.findViewById(R.id.lv_opt_container);
		PropertyGroup propGrp = new PropertyGroup(mLabelView.getLabelControl());
		// Each property is constructed against propGrp and not kept in a field; the rows shown
		// come from propGrp's adapter.
		new PLabelName(propGrp, false);
		new PLabelWidth(propGrp, false);
		new PLabelHeight(propGrp, false);
		new PLabelOrientation(propGrp);
		new PGapType(propGrp);
		propGrp.onPropertyChanged(2);

		mListView.setAdapter(propGrp.getAdapter());

		DzView.setViewContent((ImageView) view.findViewById(R.id.toolbar_func1_icon), R.drawable.toolbar_icon_back);
		DzView.setViewContent((TextView) view.findViewById(R.id.toolbar_func1_name), R.string.str_cancel);
		view.findViewById(R.id.toolbar_func1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		DzView.setViewContent((ImageView) view.findViewById(R.id.toolbar_func2_icon), R.drawable.toolbar_icon_new);
		DzView.setViewContent((TextView) view.findViewById(R.id.toolbar_func2_name), R.string.str_new);
		view.findViewById(R.id.toolbar_func2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop(new Runnable() {
					@Override
					public void run() {
						// mOnConfirmListener is called without a null check, so the constructor's
						// listener must be non-null for the New button to work.
						mOnConfirmListener.onConfirmed(getActivity(), mLabelView.getLabelControl());
					}
				});
			}
		});
	}
}
