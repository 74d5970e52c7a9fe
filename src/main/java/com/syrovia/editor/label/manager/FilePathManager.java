/*
 * Resolves the editor's storage directories once, when the class is first initialised: a base path
 * under the application data path, then fixed subdirectories that are created on disk if absent.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.editor.label.R;
import com.syrovia.view.DzResource;

public abstract class FilePathManager implements Manager {
	public static final String sBasePath;
	public static final String sTempPath;
	public static final String sLocalPath;
	public static final String sRemotePath;
	public static final String sLogoPath;
	public static final String sFontPath;
	public static final String sDataPath;
	public static final String sHistroyPath;

	static {
		sBasePath = DzFile.getSafePath(DzApplication.getDataPath(true) + DzResource.getString(R.string.DzLabelEditor_base_directory));
		// sBasePath must be assigned first, because getAndCreateSudPath appends to it.
		sTempPath = getAndCreateSudPath("Temp");
		sLocalPath = getAndCreateSudPath("Local");
		sRemotePath = getAndCreateSudPath("Remote");
		sLogoPath = getAndCreateSudPath("Logo");
		sFontPath = getAndCreateSudPath("Font");
		sDataPath = getAndCreateSudPath("Data");
		sHistroyPath = getAndCreateSudPath("Histroy");
	}

	/**
	 * Joins the base path and name, asks DzFile to ensure the directory exists, and returns the
	 * path either way.
	 */
	static String getAndCreateSudPath(String subPath) {
		String result = DzFile.getSafePath(sBasePath + subPath);
		DzFile.ensureDirExist(result);
		return result;
	}
}
