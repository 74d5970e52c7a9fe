/*
 * Edits the content type of content controls with a segmented selector whose index is the
 * ContentType ordinal. Choosing Excel needs a data file on the root container first. If there is
 * none, the user is sent to pick one, and the selector goes back to the old index when that does
 * not succeed. setControlsContentType applies the type and warns once about controls that cannot
 * show degrees.
 */
package com.syrovia.editor.label.prop.content;

import android.view.View;

import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

import java.util.List;

public class PContentType extends PropertyItem {

	public PContentType(PropertyGroup group) {
		super(group);
		mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_contentType_prop_name, 0,
				R.string.DzLabelEditor_contentType_values) {
			@Override
			protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
				// Segment order must match the enum order, because the new index is used directly
				// as an ordinal.
				final ContentControl.ContentType contentType = ContentControl.ContentType.values()[newValue];
				final List<ContentControl> controls = getControls(ContentControl.class);
				if (controls == null || controls.isEmpty()) return;
				// Only the first control's root container is checked for a data file.
				if (contentType == ContentControl.ContentType.Excel && !controls.get(0).getRootContainer().hasDataFile(false)) {
					DzToast.show(R.string.DzLabelEditor_select_dataFile_first);
					controls.get(0).getEditorManager().selectDataFile(controls.get(0), (String) null,
							new GlobalManager.OnSelectionListener() {
								@Override
								public void onOk(Object sender, Object result) {
									// The data file is checked again after the picker closes;
									// without one, the selector returns to oldValue.
									if (controls.get(0).getRootContainer().hasDataFile(false)) {
										setControlsContentType(controls, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick);
									} else {
										setSelectedIndex(oldValue);
									}
								}
								@Override
								public void onCancel(Object sender) {
									setSelectedIndex(oldValue);
								}
							});
				} else {
					setControlsContentType(controls, contentType, changeType);
				}
			}
		};
	}
	
	protected void setControlsContentType(List<ContentControl> controls,
			ContentControl.ContentType contentType, IOSStyleView.OnChangeType changeType) {
		boolean hasInvalidOne = false;
		for (ContentControl control : controls) {
			control.setContentType(contentType);
			// Validity is tested after the type is set, and only for Degree; any number of invalid
			// controls gives a single toast.
			if (contentType == ContentControl.ContentType.Degree && !control.isValidDegree()) {
				hasInvalidOne = true;
			}
		}
		if (hasInvalidOne) {
			DzToast.show(R.string.DzLabelEditor_content_cant_degree);
		}
	}

	@Override
	public void onPropertyChanged(int selectState) {
		((ItemSegmentValue) mItemBase).setSelectedIndex(
				((ContentControl) getOwner()).getContentType().ordinal());
	}

}
