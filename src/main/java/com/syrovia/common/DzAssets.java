/*
 * Copies files packaged in the app's assets into a private app directory so they can be used by
 * file path, and lists asset files matching a wildcard pattern. The three-argument getClonedFile
 * picks a directory from the mode and builds the target path, then hands off to the path-based
 * overload. That overload returns an existing target at once, or streams the asset into a
 * temporary file and renames it into place. When no Context is passed, the entry points fall back
 * to DzApplication.getContext() and return null if that is also null.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class DzAssets {
	/**
	 * 日志函数
	 */
	public static final DzLog Log = DzLog.getLog("DzCommon");

	/// 存放共享字体的目录模式
	public static final int MODE_SHAREDFONTS = 5601;

	/**
	 * 得到复制到本地目录下的一个资产文件。该文件用于无法直接使用资源中文件的情况（如字体文件），返回复制后的路径\n
	 * 注意：如果复制后的文件已经存在，则直接返回已有文件
	 * @param assetName 要复制的文件相对资产（asset）目录的相对路径
	 * @return 复制后的文件
	 */
	public static String getClonedFile(String assetName) {
		return getClonedFile(null, assetName, 0);
	}

	/**
	 * 得到复制到本地目录下的一个资产文件。该文件用于无法直接使用资源中文件的情况（如字体文件），返回复制后的路径\n
	 * 注意：如果复制后的文件已经存在，则直接返回已有文件
	 * @param context 当前应用上下文
	 * @param assetName 要复制的文件相对资产（asset）目录的相对路径
	 * @return 复制后的文件
	 */
	public static String getClonedFile(Context context, String assetName) {
		return getClonedFile(context, assetName, 0);
	}

	/**
	 * 得到复制到本地目录下的一个资产文件。该文件用于无法直接使用资源中文件的情况（如字体文件），返回复制后的路径\n
	 * 注意：如果复制后的文件已经存在，则直接返回已有文件
	 * @param assetName 要复制的文件相对资产（asset）目录的相对路径
	 * @param openMode 存放目录的模式，如 MODE_SHAREDFONTS
	 * @return 复制后的文件
	 */
	public static String getClonedFile(String assetName, int openMode) {
		return getClonedFile(null, assetName, openMode);
	}

	/**
	 * 得到复制到本地目录下的一个资产文件。该文件用于无法直接使用资源中文件的情况（如字体文件），返回复制后的路径\n
	 * 注意：如果复制后的文件已经存在，则直接返回已有文件
	 * @param context 当前应用上下文
	 * @param assetName 要复制的文件相对资产（asset）目录的相对路径
	 * @param openMode 存放目录的模式，如 MODE_SHAREDFONTS；其他非0值作为目录的打开模式使用
	 * @return 复制后的文件
	 */
	public static String getClonedFile(Context context, String assetName, int openMode) {
		if (!TextUtils.isEmpty(assetName)) {
			if (context == null) {
				context = DzApplication.getContext();
				if (context == null) {
					return null;
				}
			}

			// Mode 0 selects directory "assets" opened with mode 0; MODE_SHAREDFONTS selects
			// "fonts" opened with Context.MODE_PRIVATE; any other value selects "assets_pub" and
			// is passed to getDir unchanged as the open mode.
			int dirMode = openMode;
			String dirName = "assets_pub";
			switch (openMode) {
			case MODE_SHAREDFONTS:
				dirMode = Context.MODE_PRIVATE;
				dirName = "fonts";
				break;

			case 0:
				dirName = "assets";
				break;

			default:
				break;
			}

			File dir = null;
			// getDir creates the directory when it is absent; the call is serialized on the class,
			// and any exception it throws makes the method return null.
			synchronized (DzAssets.class) {
				try {
					dir = context.getDir(dirName, dirMode);
				} catch (Exception ve) {
					return null;
				}
			}

			String sdcardClonedName = DzDirectory.safePath(dir.getAbsolutePath()) + assetName;
			return getClonedFile(context, assetName, sdcardClonedName);
		}
		return null;
	}

	/**
	 * 得到复制到指定路径下的一个资产文件。该文件用于无法直接使用资源中文件的情况（如字体文件），返回复制后的路径\n
	 * 注意：如果复制后的文件已经存在，则直接返回已有文件
	 * @param context 当前应用上下文
	 * @param assetName 要复制的文件相对资产（asset）目录的相对路径
	 * @param sdcardClonedName 复制后的文件存放路径（用户定义）
	 * @return 复制后的文件
	 */
	public static String getClonedFile(Context context, String assetName, String sdcardClonedName) {
		if (TextUtils.isEmpty(assetName)) {
			return null;
		} else if (DzFile.exists(sdcardClonedName)) {
			return sdcardClonedName;
		} else {
			if (context == null) {
				context = DzApplication.getContext();
				if (context == null) {
					return null;
				}
			}

			InputStream ais = null;
			// The asset is written to a sibling ".tmp" file and renamed only after DzFile.copy
			// reports success, so a failed copy leaves no file at the target path for the
			// existence check above to accept.
			String tmpName = sdcardClonedName + ".tmp";

			try {
				ais = context.getAssets().open(assetName);
				if (DzFile.copy(ais, tmpName)) {
					new File(tmpName).renameTo(new File(sdcardClonedName));
					return sdcardClonedName;
				} else {
					DzFile.delete(tmpName);
				}
			} catch (IOException e) {
				Log.w("", "DzAssets.getClonedFile(%s) failed for %s", assetName, e.toString());
				DzFile.delete(tmpName);
			} finally {
				if (ais != null) {
					try {
						ais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	/**
	 * @param pattern 文件匹配模式，比如 res/nts/<base>/font/*.* 或者 res/nts/<base>/font/<base>.nfo
	 * @return 满足匹配模式pattern的资源文件列表
	 */
	public static ArrayList<String> getFiles(String pattern) {
		Context context = DzApplication.getContext();
		if (context == null) {
			return null;
		} else {
			if (pattern == null) {
				pattern = "";
			}

			// The pattern is split by DzFile into a directory part and a file-name part; an empty
			// name part becomes "*" so that every entry matches.
			String path = DzFile.getFilePath(pattern);
			String name = DzFile.getFileName(pattern);
			if (TextUtils.isEmpty(name)) {
				name = "*";
			}

			Pattern p = DzFile.getPattern(name);

			try {
				ArrayList<String> result = new ArrayList<>();
				// Only direct entries of the directory are tested, each match added as path plus
				// entry name; an empty listing gives an empty list, while any thrown error gives
				// null.
				String[] list = context.getAssets().list(path);
				if ((list != null) && (list.length > 0)) {
					for (String index : list) {
						if (p.matcher(index).matches()) {
							result.add(path + index);
						}
					}
				}
				return result;
			} catch (Throwable e) {
				Log.w("", "DzAssets.getFiles(%s) failed for %s", pattern, e.toString());
				return null;
			}
		}
	}
}
