/*
 * Static helpers for path strings, directory listing, whole-file reads and writes, copying,
 * deletion and zip extraction. The path helpers split a name at its last File.separatorChar, and
 * at the last dot of the part after it; compFileName builds a new name from those pieces. Every
 * listing goes through getPattern and dosort, so names match without regard to case and come back
 * in case-insensitive name order; copyFiles, getFirstFile and listFilesWithExtName all build on
 * listFiles. The I/O helpers catch every Throwable, print it and report failure as null or false,
 * and they close streams through close, which drops IOException.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件操作的工具类
 */
@SuppressLint("DefaultLocale")
public abstract class DzFile {
	/**
	 * One shared charset for loadString and saveString, so text always goes through UTF-8 whatever
	 * the platform default is.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/*--------------------------------------------------------------------------------------*\
	|                                      文件名的处理
	\*-------------------------------------------------------------------------------------*/

	// 安全添加目录分隔符（空路径原样返回）
	static public String getSafePath(String path) {
		// Example: "a/b" becomes "a/b/" and "a/b/" stays as it is; null and "" come back
		// unchanged, so they stay null or empty.
		return ((!TextUtils.isEmpty(path)) && (!path.endsWith(File.separator))) ? (path + File.separator) : path;
	}

	// 获取文件所在的目录，以分隔符结尾；没有目录时返回 ""
	static public String getFilePath(String fileName) {
		if (fileName == null) return "";
		// lastIndexOf gives -1 when there is no separator, so the end index is 0 and the result is
		// ""; "/sd/a.png" gives "/sd/".
		return fileName.substring(0, fileName.lastIndexOf(File.separatorChar) + 1);
	}

	// 获取不含目录的文件名；没有时返回 ""
	static public String getFileName(String fileName) {
		if (fileName == null) return "";
		// The same -1 case makes a name with no separator come back whole; "/sd/a.png" gives
		// "a.png".
		return fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
	}

	// 获取文件扩展名，从最后一个点开始（含点），如 ".png"；没有扩展名时返回 ""，从不返回 null
	static public String getExtName(String fileName) {
		// The directory is stripped first, so a dot in a directory name, as in "/my.dir/file", is
		// not taken as the extension.
		String name = getFileName(fileName);
		int index = name.lastIndexOf('.');
		// A leading dot counts, so ".nomedia" is all extension; "a.tar.gz" gives ".gz".
		return (index >= 0) ? name.substring(index) : "";
	}

	// 获取不含目录、不含扩展名的文件名
	static public String fileNameWithoutExt(String fileName) {
		String name = getFileName(fileName);
		// Cuts the extension's length off the end: "a.tar.gz" gives "a.tar", and "a" stays "a".
		return name.substring(0, name.length() - getExtName(name).length());
	}

	// 将文件的扩展名替换为 extName（保留目录）
	static public String fileNameWithNewExt(String fileName, String extName) {
		// A null path keeps the original directory.
		return compFileName(fileName, null, extName);
	}

	/**
	 * 组合文件名
	 * @param fileName 原文件名
	 * @param path 新的目录，null 表示保留原来的目录，"" 表示不要目录
	 * @param extName 新的扩展名（含点），null 表示保留原来的扩展名，"" 表示去掉扩展名
	 */
	static public String compFileName(String fileName, String path, String extName) {
		if (fileName == null) return null;
		// Example: ("/sd/a.png", "/tmp", ".bmp") gives "/tmp/a.bmp"; a path of "" stays empty
		// through getSafePath, so the result has no directory.
		path = (path == null) ? getFilePath(fileName) : getSafePath(path);
		extName = (extName == null) ? getExtName(fileName) : extName;
		return path + fileNameWithoutExt(fileName) + extName;
	}

	// 获取便于显示的文件大小，如 "512B"、"1.5KB"、"2.0MB"
	static public String getShownSize(long size) {
		// The thresholds are powers of 1024 and one decimal place is kept: 1023 gives "1023B" and
		// 1536 gives "1.5KB". String.format uses the default locale, which the class-level
		// SuppressLint acknowledges.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.1fMB", size / (1024.0 * 1024));
		} else {
			return String.format("%.1fGB", size / (1024.0 * 1024 * 1024));
		}
	}

	// 获取 Uri 对应的文件路径（file:// 或媒体库的 content://）
	static public String getUriPath(Uri uri) {
		if (uri == null) return null;
		// For content URIs the media store DATA column is queried for a file path; every other
		// scheme, file included, returns the URI's path part.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String result = null;
			Cursor cursor = null;
			try {
				// Uses the application context, so the caller needs none; a cursor with no rows
				// leaves the result null.
				cursor = DzApplication.getContext().getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if ((cursor != null) && cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			} catch (Throwable e) {
				// Any failure of the query is printed and yields null instead of an exception.
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including after an exception.
				if (cursor != null) cursor.close();
			}
			return result;
		}
		return uri.getPath();
	}

	// 将 shell 通配符（* 与 ?）转换为不区分大小写的正则表达式，如 "*.wdfx"
	static public Pattern getPattern(String shellPattern) {
		// A null pattern matches every name.
		if (shellPattern == null) shellPattern = "*";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < shellPattern.length(); i++) {
			char c = shellPattern.charAt(i);
			// Example: "*.wdfx" becomes ".*\.wdfx" and "a?c" becomes "a.c"; callers use matches(),
			// so the pattern must cover the whole name.
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else if ("\\.[]{}()+-^$|".indexOf(c) >= 0) {
				sb.append('\\').append(c);
			} else {
				sb.append(c);
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
	}

	/*--------------------------------------------------------------------------------------*\
	|                                      文件与目录
	\*-------------------------------------------------------------------------------------*/

	// 检查文件是否存在（目录不算）
	static public boolean exists(String fileName) {
		// Directories and missing paths both give false.
		return !TextUtils.isEmpty(fileName) && new File(fileName).isFile();
	}

	// 确保目录存在，不存在时创建
	static public boolean ensureDirExist(String path) {
		if (TextUtils.isEmpty(path)) return false;
		File dir = new File(path);
		// True when the directory already exists or mkdirs creates it along with its parents; a
		// path that exists as a plain file gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	// 获取文件大小，文件不存在时返回 0
	static public long size(String fileName) {
		// File.length() is 0 for a missing file, so no existence check is needed.
		return TextUtils.isEmpty(fileName) ? 0 : new File(fileName).length();
	}

	// 按文件名（不区分大小写）排序，返回排序后的数组
	static public File[] dosort(File[] files) {
		// A null array, which File.listFiles returns for a missing or unreadable directory, is
		// passed back unchanged.
		if (files != null) {
			// Sorts in place and returns the same array, so a call can be chained.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
		}
		return files;
	}

	// 列出目录下名称符合 shellPattern 的文件（不含目录），返回按名称排序的文件名（不含路径）
	static public ArrayList<String> listFiles(String path, String shellPattern) {
		ArrayList<String> result = new ArrayList<>();
		// An empty path and a failed listing both leave files null and the result empty.
		File[] files = TextUtils.isEmpty(path) ? null : dosort(new File(path).listFiles());
		if (files != null) {
			Pattern pattern = getPattern(shellPattern);
			for (File file : files) {
				// Directories are skipped even when their name matches.
				if (file.isFile() && pattern.matcher(file.getName()).matches()) {
					result.add(file.getName());
				}
			}
		}
		return result;
	}

	// 列出目录下扩展名（不区分大小写）为 extNames 之一的文件，返回按名称排序的文件名（不含路径）
	static public List<String> listFilesWithExtName(String path, String[] extNames) {
		List<String> result = new ArrayList<>();
		// Lists every file, then keeps those whose getExtName equals one of extNames without
		// regard to case; the entries need their leading dot, e.g. ".png".
		for (String name : listFiles(path, "*")) {
			for (String extName : extNames) {
				if (getExtName(name).equalsIgnoreCase(extName)) {
					result.add(name);
					// break keeps a name from being added twice when extNames holds duplicates.
					break;
				}
			}
		}
		return result;
	}

	// 获取目录下按名称排序的第一个符合 shellPattern 的文件（完整路径），没有时返回 null
	static public String getFirstFile(String path, String shellPattern) {
		ArrayList<String> names = listFiles(path, shellPattern);
		// Index 0 is the first name in sorted order, so the same directory contents always give
		// the same file.
		return names.isEmpty() ? null : getSafePath(path) + names.get(0);
	}

	/*--------------------------------------------------------------------------------------*\
	|                                      读写文件
	\*-------------------------------------------------------------------------------------*/

	// 读取文件的全部内容，失败时返回 null
	static public byte[] loadContent(String fileName) {
		if (TextUtils.isEmpty(fileName)) return null;
		File file = new File(fileName);
		// Directories and missing files give null.
		if (!file.isFile()) return null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// The buffer is sized from the current length, and the loop reads until the buffer is
			// full or the stream ends.
			byte[] bs = new byte[(int) file.length()];
			int offset = 0;
			while (offset < bs.length) {
				int rc = is.read(bs, offset, bs.length - offset);
				// If the file shrank while it was read, read returns -1 early and the array is
				// trimmed to the bytes actually read.
				if (rc < 0) break;
				offset += rc;
			}
			return (offset == bs.length) ? bs : Arrays.copyOf(bs, offset);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	// 以 UTF-8 读取文本文件，失败时返回 null
	static public String loadString(String fileName) {
		byte[] bs = loadContent(fileName);
		return (bs == null) ? null : new String(bs, UTF8);
	}

	// 以 UTF-8 保存文本文件（覆盖原有文件）
	static public boolean saveString(String fileName, String content) {
		// A null content gives false without touching the file.
		return (content != null) && saveFile(fileName, content.getBytes(UTF8), true);
	}

	/**
	 * 保存文件内容
	 * @param overwrite 文件已经存在时，true 表示覆盖，false 表示不保存并返回 false
	 */
	static public boolean saveFile(String fileName, byte[] content, boolean overwrite) {
		if (TextUtils.isEmpty(fileName) || (content == null)) return false;
		File file = new File(fileName);
		// With overwrite false, any existing entry, file or directory, blocks the write.
		if (!overwrite && file.exists()) return false;
		OutputStream os = null;
		try {
			// FileOutputStream truncates an existing file before the write.
			os = new FileOutputStream(file);
			os.write(content);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			close(os);
		}
	}

	// 复制文件（覆盖目标文件）
	static public boolean copy(String fromFile, String toFile) {
		if (TextUtils.isEmpty(fromFile)) return false;
		InputStream is = null;
		try {
			is = new FileInputStream(fromFile);
			return copy(is, toFile);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			// The source stream is opened here, so it is closed here; copy(InputStream, String)
			// leaves its input open.
			close(is);
		}
	}

	// 将输入流的内容写入文件（覆盖目标文件），输入流由调用者关闭
	static public boolean copy(InputStream is, String toFile) {
		if ((is == null) || TextUtils.isEmpty(toFile)) return false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int rc;
			// Copies in 4096-byte chunks for as long as read keeps returning data.
			while ((rc = is.read(buffer)) > 0) {
				os.write(buffer, 0, rc);
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			close(os);
		}
	}

	// 复制目录下名称符合 shellPattern 的文件到另一个目录，返回复制成功的文件个数
	static public int copyFiles(String fromPath, String shellPattern, String toPath) {
		int result = 0;
		// Both paths get a trailing separator so that names can be appended directly.
		fromPath = getSafePath(fromPath);
		toPath = getSafePath(toPath);
		for (String name : listFiles(fromPath, shellPattern)) {
			// A failed copy is not counted, and the remaining files are still tried.
			if (copy(fromPath + name, toPath + name)) {
				result++;
			}
		}
		return result;
	}

	// 移动（重命名）文件
	static public boolean move(String fromFile, String toFile) {
		if (TextUtils.isEmpty(fromFile) || TextUtils.isEmpty(toFile)) return false;
		// renameTo reports failure as false rather than throwing.
		return new File(fromFile).renameTo(new File(toFile));
	}

	// 删除文件或目录（目录连同其中的内容），null 或空路径返回 false
	static public boolean delete(String fileName) {
		return !TextUtils.isEmpty(fileName) && delete(new File(fileName));
	}

	/**
	 * Always deletes recursively.
	 */
	static public boolean delete(File file) {
		return delete(file, true);
	}

	// 删除文件或目录；recursively 为 false 时只能删除空目录
	static public boolean delete(File file, boolean recursively) {
		if (file == null) return false;
		// Children go first because File.delete refuses a non-empty directory; child failures are
		// ignored and show up as false for the directory itself.
		if (recursively && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					delete(child, true);
				}
			}
		}
		return file.delete();
	}

	// 删除目录下名称符合 shellPattern 的文件或子目录，返回删除的个数
	static public int deleteFiles(String path, String shellPattern) {
		int result = 0;
		// Unlike listFiles, this includes directories, and a matching one is deleted with its
		// contents.
		File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
		if (files != null) {
			Pattern pattern = getPattern(shellPattern);
			for (File file : files) {
				// && skips delete for names that don't match, and only successful deletions are
				// counted.
				if (pattern.matcher(file.getName()).matches() && delete(file)) {
					result++;
				}
			}
		}
		return result;
	}

	// 解压 zip 文件到目录 destPath（不存在时创建），同名文件被覆盖
	static public boolean unZipFile(String zipFileName, String destPath) {
		// The destination is created first; if that fails, the result is false.
		if (TextUtils.isEmpty(zipFileName) || !ensureDirExist(destPath)) return false;
		destPath = getSafePath(destPath);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileName);
			// The canonical form resolves ".." and symbolic links, so the containment test below
			// compares real locations.
			String canonicalDest = getSafePath(new File(destPath).getCanonicalPath());
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destPath + entry.getName());
				// An entry whose resolved path lies outside the destination, as a name containing
				// "../" would, stops extraction with false, and files already written stay. The
				// trailing separator on both sides keeps "/out2/x" from passing as inside "/out".
				if (!getSafePath(file.getCanonicalPath()).startsWith(canonicalDest)) return false;
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent directories are created here because a file entry is not required to
					// follow an entry for its directory.
					file.getParentFile().mkdirs();
					InputStream is = zipFile.getInputStream(entry);
					try {
						// copy leaves the stream open, so it is closed in finally; one failed
						// write aborts the whole extraction.
						if (!copy(is, file.getPath())) return false;
					} finally {
						close(is);
					}
				}
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Closes quietly: null is ignored and any IOException from close is dropped.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
