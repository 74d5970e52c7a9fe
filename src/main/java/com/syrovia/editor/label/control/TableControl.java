/*
 * A container control registered under the tag "Table" that passes "Items" to ContainerControl's
 * constructor. It overrides buildPropGroupList with an empty body, so it adds no property groups
 * of its own.
 */
package com.syrovia.editor.label.control;

import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;

/**
 * 表格控件
 **/
public class TableControl extends ContainerControl {
	protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(TableControl.class, new DzSerializer.DzSerializeClass() {
		@Override
		public String getTagName() {
			return "Table";
		}

		@Override
		public Object createInstance(DzSerializer.DzEnvironment env) {
			return new TableControl((EnvironmentManager) env);
		}
	});

	public TableControl(EnvironmentManager env) {
		super(env, "Items");
	}

	@Override
	public DzFactory.ClassCreator getCreator() {
		return CREATOR;
	}

	@Override
	protected void buildPropGroupList(PropGroupList propGroupList) {

	}

}
