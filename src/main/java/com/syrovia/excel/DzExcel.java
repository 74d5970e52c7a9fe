/*
 * Loads a spreadsheet into an in-memory model of sheets, cell texts and cell image names, and
 * caches that model as JSON next to the source file. loadFile tries the cache first and falls back
 * to DzXLSX parsing when the cache is missing or stale. A parser drives the model in order:
 * beginLoad records the file's metadata, onSheet appends each sheet, the sheet's onText and
 * onImage fill its cells and widen its used bounds, and endLoad derives per-column flags, headers
 * and the id lookup map. Static helpers convert between 1-based row and column numbers and keys
 * such as "3_5" or positions such as "AB12".
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzExcel {
	public static final String Version = "1.0";
	/**
	 * Used with DzFile.fileNameWithNewExt to derive the cache file's name from the spreadsheet's
	 * name.
	 */
	public static final String CacheExtName = ".dzedc";

	/**
	 * Set to Version when parsing or saving; isValid rejects a cache whose version compares lower.
	 */
	@JSONField
	public String version;
	@JSONField
	public String fileName;
	/**
	 * Copied from the source file and compared exactly by isValid to detect that the file changed.
	 */
	@JSONField
	public long lastModified;
	@JSONField
	public long fileSize;
	@JSONField
	public List<DzSheet> listSheets;
	/**
	 * Lookup by DzString.toKey(sheetId). It is not serialized, so it stays null until endLoad
	 * rebuilds it after a parse or a cache load.
	 */
	@JSONField(serialize = false)
	protected Map<String, DzSheet> mapSheets;

	public static final DzLog Log = DzLog.getLog("DzExcel");

	/*--------------------------------------------------------------------------------------*\
	|                                        构造函数
	\*-------------------------------------------------------------------------------------*/

	public DzExcel() {
		listSheets = new ArrayList<DzSheet>();
	}

	/*--------------------------------------------------------------------------------------*\
	|                                        public
	\*-------------------------------------------------------------------------------------*/

	public static DzExcel loadFile(String fileName) {
		return loadFile(fileName, null);
	}

	/**
	 * Returns null for an empty name or a failed parse. A cached model is reused only if isValid
	 * accepts it for this file. Otherwise the file is reparsed and the cache rewritten, but only
	 * when some sheet has content, so an empty result is parsed again on the next load.
	 */
	public static DzExcel loadFile(String fileName, String outPicturePath) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		} else {
			DzExcel excel = loadCache(fileName);
			if ((excel == null) || !excel.isValid(fileName)) {
				excel = DzXLSX.loadFile(fileName, outPicturePath);
				if (excel == null) {
					return null;
				} else if (excel.hasContent()) {
					saveCache(excel, fileName);
				}
			}
			return excel;
		}
	}

	/**
	 * Any failure reading or parsing the cache is logged and yields null, which loadFile treats as
	 * a cache miss. endLoad(true) only rebuilds the sheet map, because the column flags and
	 * headers were saved in the JSON.
	 */
	public static DzExcel loadCache(String fileName) {
		try {
			fileName = DzFile.fileNameWithNewExt(fileName, CacheExtName);
			String json = DzFile.loadString(fileName);
			DzExcel excel = JSON.parseObject(json, DzExcel.class);
			if (excel == null) {
				return null;
			} else {
				excel.endLoad(true);
				return excel;
			}
		} catch (Throwable e) {
			Log.e(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	public static boolean saveCache(DzExcel excel, String fileName) {
		if ((excel == null) || TextUtils.isEmpty(fileName)) {
			return false;
		} else {
			// Stamping the current version here lets isValid accept this cache on a later load.
			excel.version = Version;
			fileName = DzFile.fileNameWithNewExt(fileName, CacheExtName);
			String json = JSON.toJSONString(excel);
			return DzFile.saveString(fileName, json);
		}
	}

	@JSONField(serialize = false)
	public boolean isValid(String fileName) {
		return isValid(new File(fileName));
	}

	/**
	 * Valid only when the cached version is not older, the name matches ignoring case and the
	 * modification time is identical. Any exception counts as invalid.
	 */
	@JSONField(serialize = false)
	public boolean isValid(File file) {
		try {
			if ((DzString.compareToIgnoreCase(version, Version) >= 0) && DzString.equalsIgnoreCase(fileName, file.getName())
					&& (lastModified == file.lastModified())) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@JSONField(serialize = false)
	public boolean hasContent() {
		for (DzSheet sheet : listSheets) {
			if (sheet.hasContent()) {
				return true;
			}
		}
		return false;
	}

	@JSONField(serialize = false)
	public DzSheet getSheet(String sheetId) {
		return mapSheets.get(DzString.toKey(sheetId));
	}

	/**
	 * sheetNo is 1-based; 0, negatives or numbers past the last sheet give null.
	 */
	@JSONField(serialize = false)
	public DzSheet getSheet(int sheetNo) {
		return ((0 < sheetNo) && (sheetNo <= listSheets.size())) ? listSheets.get(sheetNo - 1) : null;
	}

	/**
	 * Prefers the first sheet with content, then the first sheet at all, and gives null when there
	 * are no sheets.
	 */
	@JSONField(serialize = false)
	public DzSheet getFirstSheet() {
		for (DzSheet sheet : listSheets) {
			if (sheet.hasContent()) {
				return sheet;
			}
		}
		return listSheets.isEmpty() ? null : listSheets.get(0);
	}

	void beginLoad(String fileName) {
		beginLoad(new File(fileName));
	}

	/**
	 * Records the source file's metadata before parsing so isValid can compare it against the file
	 * on a later load.
	 */
	void beginLoad(File file) {
		this.version = Version;
		this.fileName = file.getName();
		this.lastModified = file.lastModified();
		this.fileSize = file.length();
	}

	/**
	 * usingCache skips recomputing the column data a cache already holds. The map is always
	 * rebuilt because it is not serialized; if two sheets share a key, the later one wins.
	 */
	void endLoad(boolean usingCache) {
		mapSheets = new HashMap<String, DzSheet>();
		for (DzSheet sheet : listSheets) {
			sheet.endLoad(usingCache);
			mapSheets.put(DzString.toKey(sheet.sheetId), sheet);
		}
	}

	/**
	 * Sheets are appended in the order the parser reports them, which fixes the 1-based numbers
	 * getSheet(int) uses.
	 */
	DzSheet onSheet(String sheetName, String sheetId) {
		DzSheet sheet = new DzSheet(sheetName, sheetId);
		listSheets.add(sheet);
		sheet.beginLoad();
		return sheet;
	}

	/*--------------------------------------------------------------------------------------*\
	|                                        静态方法
	\*-------------------------------------------------------------------------------------*/

	public static String getCellKey(int row, int col) {
		// Row 3, column 5 gives "3_5".
		return "" + row + "_" + col;
	}

	public static String getCellKey(int sheet, int row, int col) {
		return "" + sheet + "_" + row + "_" + col;
	}

	/**
	 * A two-part key fills slots 1 and 2 and leaves the sheet slot at 0, so "3_5" gives {0, 3, 5}.
	 * Other part counts give null, and non-numeric parts throw NumberFormatException.
	 */
	public static int[] parseCellKey(String cellKey) {
		if (TextUtils.isEmpty(cellKey)) {
			return null;
		} else {
			int[] keys = new int[3];
			String[] sa = cellKey.split("_");
			if (sa.length == 2) {
				keys[1] = Integer.parseInt(sa[0]);
				keys[2] = Integer.parseInt(sa[1]);
			} else if (sa.length == 3) {
				keys[0] = Integer.parseInt(sa[0]);
				keys[1] = Integer.parseInt(sa[1]);
				keys[2] = Integer.parseInt(sa[2]);
			} else {
				return null;
			}
			return keys;
		}
	}

	/**
	 * 从1开始计数
	 */
	public static String getColPos(int col) {
		if (col <= 0) {
			throw new InvalidParameterException();
		} else {
			String pos = "";
			// Shift each digit to 0-based so it maps 0..25 onto A..Z, e.g. col 28 gives 27, which
			// becomes "AB".
			do {
				col = col - 1;
				pos = (char) ('A' + (col % 26)) + pos;
				col = col / 26;
			} while (col > 0);
			return pos;
		}
	}

	/**
	 * 行列号从1开始计数
	 */
	public static String getCellPos(int row, int col) {
		return getColPos(col) + row;
	}

	/**
	 * @return 行列号从1开始计数
	 */
	public static int[] parseCellPos(String cellPos) {
		// Letters before the first digit form a base-26 column with A=1, so "AB12" gives row 12
		// and column 26*1+2=28. With no digit, or with a digit first, the result stays {0, 0}.
		int[] rc = new int[2];
		if (!TextUtils.isEmpty(cellPos)) {
			int mid = 0;
			for (int i = 0; i < cellPos.length(); ++i) {
				char c = cellPos.charAt(i);
				if ((c >= '0') && (c <= '9')) {
					mid = i;
					break;
				}
			}
			if (mid > 0) {
				int row = Integer.parseInt(cellPos.substring(mid));
				String colPos = cellPos.substring(0, mid);
				int col = 0;
				for (int i = 0; i < colPos.length(); ++i) {
					int c = colPos.charAt(i);
					c = c - 'A' + 1;
					col = 26 * col + c;
				}
				rc[0] = row;
				rc[1] = col;
			}
		}
		return rc;
	}

	/**
	 * 保存图片
	 */
	public static boolean savePicture(byte[] buffer, String fileName) {
		// Creates the file if needed and overwrites it. Returns false for a null buffer, an empty
		// name or any write failure.
		if (!TextUtils.isEmpty(fileName) && (buffer != null)) {
			boolean rc = false;
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("", "savePictureWE(%s) failed for createNewFile()", fileName);
					return false;
				}
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.flush();
				fos.close();
				rc = true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("", "savePictureWE(%s) failed for IOException", fileName);
			} catch (Throwable e) {
				Log.e("", "savePictureWE(%s) failed for Throwable", fileName);
			}
			return rc;
		}
		return false;
	}

	public static boolean savePicture(InputStream is, String fileName) {
		// Reads the stream to its end in 4096-byte chunks, then writes it in one go. A read error
		// returns false without writing anything.
		if (is != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (true) {
				int rc;
				try {
					rc = is.read(buffer, 0, buffer.length);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				if (rc > 0) {
					bos.write(buffer, 0, rc);
				} else {
					return savePicture(bos.toByteArray(), fileName);
				}
			}
		}
		return false;
	}

	/*--------------------------------------------------------------------------------------*\
	|                                        内部类
	\*-------------------------------------------------------------------------------------*/
	public static class DzSheet {
		@JSONField
		public String sheetId;
		@JSONField
		public String sheetName;

		/**
		 * Used bounds, 1-based and inclusive, over cells with non-empty text or an image. They
		 * only grow, so clearing a cell does not shrink them.
		 */
		@JSONField
		public int rowStart;
		@JSONField
		public int colStart;
		@JSONField
		public int rowEnd;
		@JSONField
		public int colEnd;

		@JSONField
		public List<String> headers;
		/**
		 * Indexed [row-1][col-1]. A row with no text yet is null, and short rows are padded with
		 * null.
		 */
		@JSONField
		public List<List<String>> cellTexts;
		/**
		 * Index col-1; true when some row below rowStart has text in that column.
		 */
		@JSONField
		public boolean[] colHasText;

		/**
		 * Keyed by getCellKey(row, col) with the absolute row and column.
		 */
		@JSONField
		public Map<String, String> cellImages;
		@JSONField
		public boolean[] colHasImage;

		public DzSheet() {
			// Starting with start above end keeps hasContent false until the first non-empty cell
			// widens the bounds.
			rowStart = colStart = Integer.MAX_VALUE;
			rowEnd = colEnd = 0;
			headers = new ArrayList<String>();
			cellTexts = new ArrayList<List<String>>();
			colHasText = new boolean[0];
			cellImages = new HashMap<String, String>();
			colHasImage = new boolean[0];
		}

		public DzSheet(String sheetName, String sheetId) {
			this();
			this.sheetName = sheetName;
			this.sheetId = sheetId;
		}

		@JSONField(serialize = false)
		public boolean hasContent() {
			return rowStart <= rowEnd;
		}

		@JSONField(serialize = false)
		public int getRowCount() {
			return rowEnd - rowStart;
		}

		/**
		 * Scans the used columns in order and returns -1 when none has text; columns are 1-based.
		 */
		@JSONField(serialize = false)
		public int getFirstTextCol() {
			for (int col = colStart; col <= colEnd; col++) {
				if (hasText(col)) {
					return col;
				}
			}
			return -1;
		}

		@JSONField(serialize = false)
		public int getFirstImageCol() {
			for (int col = colStart; col <= colEnd; col++) {
				if (hasImage(col)) {
					return col;
				}
			}
			return -1;
		}

		@JSONField(serialize = false)
		public String getText(int row, int col) {
			// row is relative to rowStart, so 0 reads the first used row, which endLoad takes as
			// headers, and 1 reads the row after it. col stays absolute, and out-of-range cells
			// give null.
			row = row + rowStart;
			if ((0 < row) && (row <= cellTexts.size())) {
				List<String> rowTexts = cellTexts.get(row - 1);
				if ((rowTexts != null) && (0 < col) && (col <= rowTexts.size())) {
					return rowTexts.get(col - 1);
				}
			}
			return null;
		}

		@JSONField(serialize = false)
		public String getImage(int row, int col) {
			// Uses the same row offset as getText, so the key matches the absolute one stored by
			// onImage.
			row = row + rowStart;
			String key = getCellKey(row, col);
			return cellImages.get(key);
		}

		@JSONField(serialize = false)
		public boolean hasImage() {
			return !cellImages.isEmpty();
		}

		@JSONField(serialize = false)
		public boolean hasText(int col) {
			return ((0 < col) && (col <= colHasText.length)) ? colHasText[col - 1] : false;
		}

		@JSONField(serialize = false)
		public boolean hasImage(int col) {
			return ((0 < col) && (col <= colHasImage.length)) ? colHasImage[col - 1] : false;
		}

		void onText(int row, int col, String text) {
			// Positions are 1-based; zero or negatives throw.
			if ((row <= 0) || (col <= 0)) {
				throw new InvalidParameterException();
			}
			// Empty text never grows the lists, so clearing an unset cell does nothing. For
			// example, onText(3, 2, "x") on a new sheet pads the rows to [null, null, [null, "x"]]
			// and sets all bounds to row 3, column 2.
			if (cellTexts.size() < row) {
				if (TextUtils.isEmpty(text)) {
					return;
				} else {
					while (cellTexts.size() < row) {
						cellTexts.add(null);
					}
				}
			}
			List<String> rowTexts = cellTexts.get(row - 1);
			if (rowTexts == null) {
				if (TextUtils.isEmpty(text)) {
					return;
				} else {
					rowTexts = new ArrayList<String>();
					cellTexts.set(row - 1, rowTexts);
				}
			}
			if (rowTexts.size() < col) {
				if (TextUtils.isEmpty(text)) {
					return;
				} else {
					while (rowTexts.size() < col) {
						rowTexts.add(null);
					}
				}
			}
			rowTexts.set(col - 1, text);
			// Empty text still overwrites an existing cell but leaves the bounds alone.
			if (!TextUtils.isEmpty(text)) {
				if (rowStart > row) {
					rowStart = row;
				}
				if (colStart > col) {
					colStart = col;
				}
				if (rowEnd < row) {
					rowEnd = row;
				}
				if (colEnd < col) {
					colEnd = col;
				}
			}
		}

		void onImage(int row, int col, String fileNameWE) {
			if ((row <= 0) || (col <= 0)) {
				throw new InvalidParameterException();
			}
			String key = getCellKey(row, col);
			// An empty name removes the cell's image; the bounds are not shrunk.
			if (TextUtils.isEmpty(fileNameWE)) {
				if (cellImages.containsKey(key)) {
					cellImages.remove(key);
				}
			} else {
				cellImages.put(key, fileNameWE);

				if (rowStart > row) {
					rowStart = row;
				}
				if (colStart > col) {
					colStart = col;
				}
				if (rowEnd < row) {
					rowEnd = row;
				}
				if (colEnd < col) {
					colEnd = col;
				}
			}
		}

		void beginLoad() {
		}

		void endLoad(boolean usingCache) {
			// Runs only after a fresh parse of a sheet with some content, because a cache already
			// holds these arrays.
			if (!usingCache && (colEnd > 0)) {
				// 计算每列是否有文本内容
				colHasText = new boolean[this.colEnd];
				// cellTexts.get(row) with the 0-based index row reads 1-based row row+1, so this
				// covers rows rowStart+1 to rowEnd and leaves the header row out.
				for (int row = rowStart; row < rowEnd; ++row) {
					List<String> rowTexts = (row < cellTexts.size()) ? cellTexts.get(row) : null;
					if (rowTexts != null) {
						int colCount = Math.min(colEnd, rowTexts.size());
						for (int col = colStart - 1; col < colCount; ++col) {
							String cellText = rowTexts.get(col);
							if (!TextUtils.isEmpty(cellText)) {
								colHasText[col] = true;
							}
						}
					}
				}

				// 计算每列是否有图像内容
				colHasImage = new boolean[this.colEnd];
				for (String key : cellImages.keySet()) {
					int[] keys = parseCellKey(key);
					// Only images below the header row mark their column.
					if ((keys != null) && (keys[1] > rowStart)) {
						colHasImage[keys[2] - 1] = true;
					}
				}

				// 计算每列的标题
				headers = new DzArrayList<String>().setSize(colEnd);
				// The first used row supplies the headers.
				List<String> rowTexts = (rowStart <= cellTexts.size()) ? cellTexts.get(rowStart - 1) : null;
				for (int i = 0; i < colEnd; ++i) {
					String header = ((rowTexts != null) && (i < rowTexts.size())) ? rowTexts.get(i) : null;
					if (TextUtils.isEmpty(header)) {
						if (colHasText[i] || colHasImage[i]) {
							// Unnamed columns that hold data get their letter, so index 2 gives
							// "C"; columns with no data are left unset.
							header = getColPos(1 + i);
						} else {
							continue;
						}
					}
					headers.set(i, header);
				}
			}
		}
	}
}
