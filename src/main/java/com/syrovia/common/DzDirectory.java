/*
 * Static directory helpers over java.io.File. They join paths with separators, check existence,
 * create, delete through DzFile, delete or rename files by name, move whole trees and list
 * entries. Failures are logged or swallowed and reported as false, 0 or an empty array instead of
 * exceptions.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 表示目录信息的工具类
 */
public abstract class DzDirectory {
	public static final DzLog Log = DzLog.getLog("DzCommon");

	// 安全添加目录分隔符
	static public String safePath(String path) {
		// A separator is added only when the path is non-empty and lacks one, so "a/b" becomes
		// "a/b/". Null and "" are returned unchanged.
		return ((!TextUtils.isEmpty(path)) && (!path.endsWith(File.separator))) ? (path + File.separator) : path;
	}

	// 检查目录是否存在
	static public boolean exists(String path) {
		boolean result = false;
		if(!TextUtils.isEmpty(path)) {
			try {
				result = exists(new File(path));
			}
			catch(Exception e) {
				Log.e("", "DzDirectory.exists(%s) failed for %s", path, e.toString());
			}
		}
		return result;
	}

	// 检查目录是否存在
	static public boolean exists(File file) {
		boolean result = false;
		try {
			result = file.exists() && file.isDirectory();
		}
		catch(Exception e) {
			Log.e("", "DzDirectory.exists(%s) failed for %s", file.getPath(), e.toString());
		}
		return result;
	}

	// 连接路径
	static public String union(String path, Object... subnames) {
		// A null or empty base becomes "". Each non-null part loses one leading separator and
		// gains a trailing one, so union("/data", "x", "/y") gives "/data/x/y/".
		path = safePath(path);
		if (path == null) {
			path = "";
		}

		for(Object subname : subnames) {
			if (subname != null) {
				String s = subname.toString();
				if(s.startsWith(File.separator)) {
					s = s.substring(File.separator.length());
				}
				path = safePath(path + s);
			}
		}
		return path;
	}

	// 创建目录
	static public boolean create(String path) {
		boolean result = false;

		if(!TextUtils.isEmpty(path)) {
			try {
				File dir = new File(path);

				if(exists(dir)) {
					result = true;
				} else {
					// mkdirs also creates missing parents. An existing directory counts as
					// success.
					result = dir.mkdirs();
				}
			}
			catch(Throwable e) {
				Log.e("", "DzDirectory.create(%s) failed for %s", path, e.toString());
			}
		}

		return result;
	}

	// 删除目录（可指定是否递归）
	static public boolean delete(String path) {
		return delete(path,true);
	}
	static public boolean delete(String path, boolean recursively) {
		boolean result = false;

		try {
			File dir = new File(path);
			// recursively is passed straight to DzFile.delete.
			result = DzFile.delete(dir, recursively);
		}
		catch(Throwable e) {
			Log.e("", "DzDirectory.delete(%s, %s) failed for %s", path, recursively, e.toString());
		}

		return result;
	}
	
	// 删除目录中的所有符合（或不符合）shellPattern 模式的文件
	static public int deleteFiles(String path, String shellPattern, final boolean isEqualExpected) {
		int result = 0;

		File[] files = listFiles(path, false);
		if((files != null) && (files.length > 0)) {
			// Only direct entries are checked, each with a whole-name match. isEqualExpected false
			// deletes the entries that do not match. The result counts successful deletions.
			Pattern pattern = DzFile.getPattern(shellPattern);
			for(File file : files) {
				if(pattern.matcher(file.getName()).matches() == isEqualExpected) {
					if (DzFile.delete(file)) {
						result ++;
					}
				}
			}
		}

		return result;
	}

	// 删除目录中所有临时文件（.tmp文件的文件扩展名）
	static public int removeTmpExtNames(String path) {
		int result = 0;
		
		File [] files = listFiles(path, false);
		if((files != null) && (files.length > 0)) {
			for(File file : files) {
				String filename = file.getAbsolutePath();
				// Only files whose extension is ".tmp", in any case, are renamed. The result
				// counts successful moves.
				if(DzFile.getExtName(filename).equalsIgnoreCase(".tmp")) {
					if(DzFile.move(filename, DzFile.compFileName(filename, null, ""))) {
						result ++;
					}
				}
			}
		}

		return result;	
	}

	// 移动目录下的所有文件到新目录
	static public boolean move(String fromPath, String toPath) {
		// do/while(false) acts as a breakable block, and result is used as a 0/1 flag.
		int result = 0;

		do {
			if((TextUtils.isEmpty(fromPath)) || (TextUtils.isEmpty(toPath))) break;
			if(!exists(fromPath)) {
				// 当前目录不存在，不能移动
				break;
			}

			fromPath = safePath(fromPath);
			toPath = safePath(toPath);
			// Both paths now end with a separator, so "/a/B" and "/a/b/" compare equal. The
			// comparison ignores case.
			if(fromPath.equalsIgnoreCase(toPath)) {
				// 目标目录就是当前目录，无需移动
				result = 1;
				break;
			}

			// 创建目标目录
			if(create(toPath)) {
				// 枚举当前的目录，移动文件到新目录
				File srcDir = new File(fromPath);
				File files[] = srcDir.listFiles();
				boolean allMoved = true;
				for(File file : files) {
					if(file.isFile()) {
						// toPath ends with a separator, so concatenation forms the child path. The
						// &= keeps going after a failure but remembers it.
						allMoved &= DzFile.move(file.getAbsolutePath(), toPath + file.getName());
					} else if(file.isDirectory()) {
						// Subdirectories move recursively, and the source is deleted afterwards
						// only if every move succeeded.
						allMoved &= DzDirectory.move(file.getAbsolutePath(), toPath + file.getName());
					}
				}

				// 删除当前的目录
				if(allMoved) {
					// The source tree is deleted recursively only after every file and
					// subdirectory moved.
					delete(fromPath);
					result = 1;
				}
			}
		} while(false);

		return result != 0;
	}

	// 获取目录下的所有文件
	static public File[] listFiles(String path) {
		return listFiles(path, true);
	}
	static public File[] listFiles(String path, boolean doSort) {
		File[] files;

		try {
			// Unreadable or missing paths give null here, and any exception is swallowed; both end
			// in an empty array, never null.
			files = new File(path).listFiles();
			if(doSort) {
				files = DzFile.dosort(files);
			}
			if (files != null) return files;
		} catch(Throwable e) {}

		files = new File[0];

		return files;
	}
}
