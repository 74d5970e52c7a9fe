/*
 * Gives a label control a pair of buttons for its background image. Button 1 picks a bitmap
 * through the editor manager and applies the loaded ImageInfo to every label control covered.
 * Button 2 clears the background. onPropertyChanged relabels button 1 and turns button 2 on or
 * off, depending on whether the owner has a background.
 */
package com.syrovia.editor.label.prop.label;

import android.net.Uri;
import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

import java.util.ArrayList;
import java.util.List;

public class PBackgroundButtons extends PropertyItem {

	public PBackgroundButtons(PropertyGroup group) {
		super(group);
		// List order decides the buttons: the first entry is button 1 (select) and the second is
		// button 2 (clear). The indices used later count from 1.
		List<Object> contents = new ArrayList<Object>();
		contents.add(R.string.DzLabelEditor_background_select);
		contents.add(R.string.DzLabelEditor_background_clear);
		mItemBase = new ItemButtons(contents) {

			// Button 1 starts a bitmap selection, and the result comes back asynchronously through
			// the listener.
			@Override
			protected void onButtonClicked_1(View v) {
				PBackgroundButtons.this.getOwner().getEditorManager().selectBitmap(PBackgroundButtons.this.getOwner(), new GlobalManager.OnSelectionListener() {

					@Override
					public void onOk(Object sender, Object result) {
						// Any result that is not a Uri is dropped without changing anything.
						if (!(result instanceof Uri)) {
							return;
						}

						// If loading fails, loadImage returns null and every background is kept.
						ImageInfo ii = PBackgroundButtons.this.getOwner().loadImage((Uri) result);
						if (ii == null) {
							return;
						}

						// The same ImageInfo is set on each LabelControl. Any other kind of
						// control is skipped.
						for (BaseControl c : PBackgroundButtons.this.getControls()) {
							if (c instanceof LabelControl) {
								((LabelControl) c).setBackground(ii);
							}
						}
					}

					@Override
					public void onCancel(Object sender) {
					}

				});
			}

			@Override
			protected void onButtonClicked_2(View v) {
				// Clearing sets a null background on each label control. The cast fixes the
				// argument type as ImageInfo for this call.
				for (BaseControl c : PBackgroundButtons.this.getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setBackground((ImageInfo) null);
					}
				}
			}

		};
	}

	@Override
	public void onPropertyChanged(int vid) {
		// With no background, button 1 reads "select" and button 2 is disabled. Once a background
		// exists, button 1 reads "change" and button 2 is enabled.
		if (((LabelControl) getOwner()).getBackground() == null) {
			((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_background_select);
			((ItemButtons) mItemBase).setButtonEnabled(2, false);
		} else {
			((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_background_change);
			((ItemButtons) mItemBase).setButtonEnabled(2, true);
		}
	}

}
