/*
 * Movement-lock property for a label that reuses PLockMovement and supplies only its own display
 * name string.
 */
package com.syrovia.editor.label.prop.label;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PLockMovement;

public class PLockLabel extends PLockMovement {

	public PLockLabel(PropertyGroup owner) {
		super(owner, R.string.DzLabelEditor_lockLabel_prop_name);
	}

}
