/*
 * Contract for the top-level container of a label document: its environment, selection, root
 * control and bound data, its file paths and temp files, and the shown text and image for each
 * page.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.data.DataInfo;

public interface RootContainer extends Manager {
	EnvironmentManager getEnvironmentManager();

	boolean getLockMovement();

	SelectionManager getSelectionManager();

	BaseControl getRootControl();

	DataInfo getDataSheet();

	boolean hasDataFile(boolean isBasePath);

	String getFilePath();

	String getFileName();

	String getTempFile(final String extension);

	void deleteTempFiles();

	String getShownText(int pageNo);

	String getShownImage(int pageNo);

	void refreshPageInfo();
}
