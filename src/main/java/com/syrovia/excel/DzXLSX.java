/*
 * Reads an .xlsx or .xlsm workbook from its zip parts into a DzExcel, turning each cell's stored
 * value into display text and optionally saving embedded pictures to disk. loadFile opens the zip
 * and loads the shared strings, the style tables and the workbook's sheet list once. It then
 * passes them to loadSheet for each sheet. loadSheet must run before loadDrawing, because it
 * records the sheet's drawing file in the shared SheetInfo. Cell text goes through one of two
 * stringWithString overloads: one uses a built-in table keyed by format id, the other turns a
 * custom format code into a Java date pattern or a String.format pattern. Any exception or error
 * that reaches loadFile becomes a null result.
 */
package com.syrovia.excel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DzFile;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.data.DzTagObject;
import com.syrovia.excel.DzExcel.DzSheet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取Excel文档的类
 *
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale", "UseSparseArrays"})
public class DzXLSX
{
	/**
	 * 日志对象
	 */
	public static final DzLog Log = DzLog.getLog( "DzXLSX" );

	/**
	 * 此工具类支持的文件扩展名
	 */
	public static final String[] SupportedExtNames = new String[] {
			".xlsx",
			".xlsm",
	};

	// Per-sheet data gathered from workbook.xml and its relationships; an inner class, so each
	// instance belongs to a DzXLSX instance.
	class SheetInfo
	{
		public String sheetName;
		public int sheetId;
		/**
		 * Full zip entry name of the sheet XML, already prefixed with "xl/", for example
		 * "xl/worksheets/sheet1.xml"; null when the sheet's id matches no workbook relationship.
		 */
		public String path;
		/**
		 * File name only, such as "drawing1.xml", filled in by loadSheet from the sheet's drawing
		 * relationship and read afterwards by loadDrawing; stays null when the sheet has no
		 * drawing.
		 */
		public String drawing;
	}

	// One picture anchor from a drawing part: the zero-based column and row of the anchor's from
	// element, and the relationship id of the embedded image.
	class ExcelImage
	{
		public int startRow;
		public int startCol;
		public String rId;
	}

	/**
	 * 判断一个文件是否是支持的文件类型
	 *
	 * @param file 要判断的文件
	 */
	public static boolean isSupportedExtName( String file )
	{
		String extName = DzFile.getExtName( file );
		// An empty extension cannot match, so it is rejected before the loop.
		if( TextUtils.isEmpty( extName ) )
		{
			return false;
		}

		for( String name : SupportedExtNames )
		{
			// Matching ignores case, so ".XLSX" is accepted as well.
			if( extName.equalsIgnoreCase( name ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取一个文件
	 * @param xlsFile Excel文件
	 * @param imagePath 解析Excel时保存图片的路径
	 */
	public static DzExcel loadFile( String xlsFile, String imagePath )
	{
		// Builds a throwaway reader bound to the image folder and delegates to the instance
		// loadFile.
		return new DzXLSX( imagePath ).loadFile( xlsFile );
	}

	/**
	 * 缺省构造函数
	 */
	protected DzXLSX()
	{
		this( null );
	}

	/**
	 * 构造函数
	 */
	protected DzXLSX( String imagePath )
	{
		// An empty result here switches off picture extraction in loadFile.
		mImagePath = DzFile.getSafePath( imagePath );
	}

	/**
	 * 读取一个文件
	 * @param xlsFile Excel文件
	 */
	public DzExcel loadFile( String xlsFile )
	{
		// Empty or null names return null without touching the file system.
		return TextUtils.isEmpty( xlsFile ) ? null : loadFile( new File( xlsFile ) );
	}

	/**
	 * 读取一个文件
	 * @param xlsFile Excel文件
	 */
	public DzExcel loadFile( File xlsFile )
	{
		// A missing path or a folder yields null rather than an exception.
		if( !xlsFile.exists() || xlsFile.isDirectory() )
		{
			return null;
		}

		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile( xlsFile );

			// 解析Excel文档里记录的文字信息
			List<String> sharedStrings = loadSharedStrings( zipFile );

			// 解析Excel文档里记录的样式信息
			List<Integer> cellXFS = new ArrayList<Integer>();
			Map<Integer, String> numFmts = new HashMap<Integer, String>();
			// loadStyles fills both collections in place: cellXFS by xf position, numFmts by
			// custom format id.
			loadStyles( zipFile, cellXFS, numFmts );

			// 解析Excel文档的WorkBook信息
			Map<Integer, SheetInfo> sheets = loadWorkBook( zipFile );

			// 开始读取Excel文档
			DzExcel excel = new DzExcel();
			excel.beginLoad( xlsFile.getPath() );
			// Sheets are visited in the HashMap's key iteration order; each gets its DzSheet from
			// onSheet, with the numeric sheetId passed as text.
			for( Integer sheetId : sheets.keySet() )
			{
				SheetInfo sheet = sheets.get( sheetId );

				DzSheet dzSheet = excel.onSheet( sheet.sheetName, sheet.sheetId + "" );
				loadSheet( zipFile, sharedStrings, cellXFS, numFmts, sheet, dzSheet );
				// loadDrawing relies on the drawing name that loadSheet has just stored in sheet.
				if( !TextUtils.isEmpty( mImagePath ) )
				{
					loadDrawing( zipFile, sheet, dzSheet );
				}
			}
			excel.endLoad( false );
			return excel;
		}
		catch( Throwable e )
		{
			// Any exception or error ends the load, including a malformed number in the XML, and
			// the caller sees only null.
			e.printStackTrace();
			return null;
		}
		finally
		{
			// zipFile stays null when the ZipFile constructor itself fails, so the close is
			// guarded.
			if( zipFile != null )
			{
				try
				{
					zipFile.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	// 解析Excel里的SharedStrings
	private List<String> loadSharedStrings( ZipFile zipFile ) throws IOException, XmlPullParserException
	{
		List<String> sharedStrings = new ArrayList<String>();
		// A workbook without a shared strings part yields an empty list; any cell marked as a
		// shared string would then fail its lookup.
		ZipEntry shareStringsEntry = zipFile.getEntry( "xl/sharedStrings.xml" );
		if( shareStringsEntry != null )
		{
			InputStream inputStream = zipFile.getInputStream( shareStringsEntry );
			// Each si element becomes one list entry, so a list index equals the shared-string
			// index that sheet cells store.
			List<DzTagObject> items = DzTagObject.load( inputStream ).getChildren( "si" );
			for( DzTagObject item : items )
			{
				String content = "";
				// Plain text sits in a direct t child, and rich text in r runs that each hold a t.
				// Both are joined in document order, so runs "Hel" and "lo" give "Hello", and null
				// content counts as empty.
				for( DzTagObject subItem : item.safeChildren() )
				{
					if( subItem.TagName.equalsIgnoreCase( "t" ) )
					{
						content += DzString.noNull( subItem.getContent() );
					}
					else if( subItem.TagName.equalsIgnoreCase( "r" ) )
					{
						List<DzTagObject> children = subItem.getChildren( "t" );
						for( DzTagObject child : children )
						{
							content += DzString.noNull( child.getContent() );
						}
					}
				}
				sharedStrings.add( content );
			}
		}
		return sharedStrings;
	}

	// 解析Excel里的WorkBook
	private Map<Integer, SheetInfo> loadWorkBook( ZipFile zipFile ) throws IOException, XmlPullParserException
	{
		Map<Integer, SheetInfo> sheets = new HashMap<Integer, SheetInfo>();
		ZipEntry workBookRels = zipFile.getEntry( "xl/_rels/workbook.xml.rels" );
		InputStream inputStream = zipFile.getInputStream( workBookRels );
		Map<String, String> relationship = new HashMap<String, String>();
		DzTagObject xmlObject = DzTagObject.load( inputStream );
		for( DzTagObject item : xmlObject.safeChildren() )
		{
			if( item.TagName.equalsIgnoreCase( "Relationship" ) )
			{
				// Targets are relative to the xl folder, so "worksheets/sheet1.xml" is stored as
				// "xl/worksheets/sheet1.xml".
				relationship.put( item.getProperty( "Id" ), "xl/" + item.getProperty( "Target" ) );
			}
		}

		ZipEntry workbookCon = zipFile.getEntry( "xl/workbook.xml" );
		inputStream = zipFile.getInputStream( workbookCon );
		DzTagObject xmlBook = DzTagObject.load( inputStream );
		DzTagObject sheetParent = xmlBook.getChild( "sheets" );
		// A non-numeric sheetId throws and aborts the whole load; when two sheets share a sheetId,
		// only the later one stays in the map.
		for( DzTagObject item : sheetParent.safeChildren() )
		{
			SheetInfo sheet = new SheetInfo();
			sheet.sheetName = item.getProperty( "name" );
			sheet.sheetId = Integer.parseInt( item.getProperty( "sheetId" ) );
			sheet.path = relationship.get( item.getProperty( "id" ) );
			sheets.put( sheet.sheetId, sheet );
		}
		return sheets;
	}

	// 解析Excel里的Styles
	private void loadStyles( ZipFile zipFile, List<Integer> cellXFS, Map<Integer, String> numFmts ) throws IOException, XmlPullParserException
	{
		ZipEntry styles = zipFile.getEntry( "xl/styles.xml" );
		if( styles != null )
		{
			InputStream inputStream = zipFile.getInputStream( styles );
			DzTagObject xmlObject = DzTagObject.load( inputStream );
			for( DzTagObject item : xmlObject.safeChildren() )
			{
				// Custom formats map their id to the formatCode text; cells reach them through
				// cellXfs.
				if( item.TagName.equalsIgnoreCase( "numFmts" ) )
				{
					for( DzTagObject subItem : item.safeChildren() )
					{
						if( subItem.TagName.equalsIgnoreCase( "numFmt" ) )
						{
							String numFmtId = subItem.getProperty( "numFmtId" );
							numFmts.put( Integer.parseInt( numFmtId ), subItem.getProperty( "formatCode" ) );
						}
					}
				}
				else if( item.TagName.equalsIgnoreCase( "cellXfs" ) )
				{
					// Each xf's position in this list is the style index that a cell's s attribute
					// holds, so entries are added in document order.
					for( DzTagObject subItem : item.safeChildren() )
					{
						if( subItem.TagName.equalsIgnoreCase( "xf" ) )
						{
							String numFmtId = subItem.getProperty( "numFmtId" );
							cellXFS.add( Integer.parseInt( numFmtId ) );
						}
					}
				}
			}
		}
	}

	// 解析Excel里的Sheet
	private void loadSheet( ZipFile zipFile, List<String> sharedStrings, List<Integer> cellXFS, Map<Integer, String> numFmts,
						   SheetInfo sheetInfo, DzSheet dzSheet ) throws IOException, XmlPullParserException
	{
		// Builds the sheet's relationship part name, so "xl/worksheets/sheet1.xml" becomes
		// "xl/worksheets/_rels/sheet1.xml.rels".
		int index = sheetInfo.path.lastIndexOf( '/' );
		String relPath = sheetInfo.path.substring( 0, index + 1 );
		relPath += RELS_FOLDER + sheetInfo.path.substring( index + 1 ) + RELS_EXT;
		Map<String, String> relationship = new HashMap<String, String>();

		ZipEntry entryRel = zipFile.getEntry( relPath );
		// A sheet with no relationship part keeps an empty map, which later skips the drawing
		// lookup.
		if( entryRel != null )
		{
			InputStream inputStream = zipFile.getInputStream( entryRel );
			DzTagObject xmlRel = DzTagObject.load( inputStream );
			List<DzTagObject> items = xmlRel.getChildren( "Relationship" );
			for( DzTagObject item : items )
			{
				relationship.put( item.getProperty( "Id" ), item.getProperty( "Target" ) );
			}
		}

		ZipEntry entrySheet = zipFile.getEntry( sheetInfo.path );
		InputStream inputStream = zipFile.getInputStream( entrySheet );
		DzTagObject xmlObject = DzTagObject.load( inputStream );
		DzTagObject sheetData = xmlObject.getChild( "sheetData" );
		// Each child of sheetData is a row, and only its c elements are read; a cell without a v
		// element produces no text.
		for( DzTagObject item : sheetData.safeChildren() )
		{
			for( DzTagObject cellItem : item.getChildren( "c" ) )
			{
				DzTagObject cellVal = cellItem.getChild( "v" );
				if( cellVal != null )
				{
					String content = cellVal.getContent();
					String property = cellItem.getProperty( "t" );
					String styleIndex = cellItem.getProperty( "s" );

					// A shared-string cell stores an index into sharedStrings, so "3" becomes the
					// fourth entry.
					if( "s".equalsIgnoreCase( property ) )
					{
						content = sharedStrings.get( Integer.parseInt( content ) );
					}
					else if( !TextUtils.isEmpty( styleIndex ) )
					{
						// The style index picks an xf entry; an index beyond cellXFS, for instance
						// when styles.xml was absent, throws and aborts the load.
						int index2 = Integer.parseInt( styleIndex );
						int numFmtId = cellXFS.get( index2 );
						// Ids from 164 up are looked up as custom format codes, ids 1 to 163 go
						// through the built-in table, and id 0 leaves the stored text unchanged.
						if( numFmtId >= 164 )
						{
							content = stringWithString( content, numFmts.get( numFmtId ) );
						}
						else if( numFmtId > 0 )
						{
							content = stringWithString( content, numFmtId );
						}
					}
					// Cells whose reference cannot be parsed are dropped.
					int[] cellCell = DzExcel.parseCellPos( cellItem.getProperty( "r" ) );
					if( cellCell != null )
					{
						dzSheet.onText( cellCell[0], cellCell[1], content );
					}
				}
			}
		}

		// Only the last path segment of the drawing's relationship target is kept:
		// "../drawings/drawing1.xml" becomes "drawing1.xml", which loadDrawing resolves under
		// xl/drawings.
		DzTagObject drawing = xmlObject.getChild( "drawing" );
		if( ( drawing != null ) && !relationship.isEmpty() )
		{
			String rid = drawing.getProperty( "id" );
			if( !TextUtils.isEmpty( rid ) )
			{
				rid = relationship.get( rid );
				if( !TextUtils.isEmpty( rid ) )
				{
					rid = rid.substring( rid.lastIndexOf( '/' ) + 1 );
					sheetInfo.drawing = rid;
				}
			}
		}
	}

	// 解析Excel里的Drawing
	private void loadDrawing( ZipFile zipFile, SheetInfo sheetInfo, DzSheet dzSheet ) throws XmlPullParserException, IOException
	{
		String drawingPath = "xl/drawings/";
		String mediaPath = "xl/media/";
		Map<String, String> relationship = new HashMap<String, String>();
		// The drawing's relationships, such as "xl/drawings/_rels/drawing1.xml.rels", name the
		// image files; without them no picture can be resolved, so the method returns.
		String rel = drawingPath + RELS_FOLDER + sheetInfo.drawing + RELS_EXT;
		ZipEntry resEntry = zipFile.getEntry( rel );
		if( resEntry == null )
		{
			return;
		}
		DzTagObject drawingRel = DzTagObject.load( zipFile.getInputStream( resEntry ) );
		List<DzTagObject> items = drawingRel.getChildren( "Relationship" );
		for( DzTagObject item : items )
		{
			relationship.put( item.getProperty( "Id" ), item.getProperty( "Target" ) );
		}

		rel = drawingPath + sheetInfo.drawing;
		resEntry = zipFile.getEntry( rel );
		if( resEntry == null )
		{
			return;
		}
		DzTagObject drawings = DzTagObject.load( zipFile.getInputStream( resEntry ) );
		List<DzTagObject> twoCellAnchors = drawings.getChildren( "twoCellAnchor" );
		// Only twoCellAnchor elements are read; other anchor kinds are not looked at.
		for( DzTagObject item : twoCellAnchors )
		{
			ExcelImage excelImage = new ExcelImage();
			DzTagObject fromTag = item.getChild( "from" );
			// A missing col or row child leaves that coordinate at 0.
			for( DzTagObject subItem : fromTag.safeChildren() )
			{
				if( subItem.TagName.equalsIgnoreCase( "col" ) )
				{
					excelImage.startCol = Integer.parseInt( subItem.TagValue );
				}
				else if( subItem.TagName.equalsIgnoreCase( "row" ) )
				{
					excelImage.startRow = Integer.parseInt( subItem.TagValue );
				}
			}
			DzTagObject picTag = item.getChild( "pic" );
			// An anchor of a chart or shape holds no picture and is skipped.
			if( picTag == null )
			{
				continue;
			}
			for( DzTagObject subItem : picTag.safeChildren() )
			{
				if( subItem.TagName.equalsIgnoreCase( "blipFill" ) )
				{
					subItem = subItem.getChild( "blip" );
					if( subItem != null )
					{
						excelImage.rId = subItem.getProperty( "embed" );
					}
					break;
				}
			}
			// Images whose embed id is missing, or unknown to the drawing relationships, are
			// skipped.
			if( !relationship.containsKey( excelImage.rId ) )
			{
				continue;
			}
			rel = relationship.get( excelImage.rId );
			// Only the target's file name is kept and looked up in xl/media, so
			// "../media/image1.png" becomes "xl/media/image1.png".
			rel = rel.substring( rel.lastIndexOf( '/' ) + 1 );
			rel = mediaPath + rel;
			resEntry = zipFile.getEntry( rel );
			if( resEntry == null )
			{
				continue;
			}
			DzFile.ensureDirExist( mImagePath );
			// The picture is saved under its media file name inside mImagePath.
			String imagePath = mImagePath + rel.substring( mediaPath.length() );
			if( DzExcel.savePicture( zipFile.getInputStream( resEntry ), imagePath ) )
			{
				// The zero-based anchor is shifted by one: from col 2, row 4 is reported as
				// onImage(5, 3, ...), with only the file name, such as "image1.png".
				dzSheet.onImage( excelImage.startRow + 1, excelImage.startCol + 1, DzFile.getFileName( imagePath ) );
			}
		}
	}

	// 根据公式给值赋值为日期
	private static Date dateWithXLSNumber( double xlsNumber )
	{
		// A time-only value has no day part; adding one day lets the branch below place it, so 0.5
		// becomes 1.5, whose noon part is kept.
		if( xlsNumber < 1 )
		{
			xlsNumber += 1;
		}
		double dateSeconds = 0;
		// The serial number is a local date and time; the two ranges use different day bases.
		if( xlsNumber > 31 )
		{
			// Serial 25569 maps to zero milliseconds of the Date epoch, and each whole unit above
			// it adds one day; 25570.25 gives 1.25 days, or 108000 seconds.
			dateSeconds = ( xlsNumber - 25569 ) * 24 * 60 * 60;
		}
		else if( xlsNumber <= 31 )
		{
			// Up to 31 the base is 25568, so serial 1.5 gives -25566.5 days, keeping its half-day
			// time part.
			dateSeconds = ( xlsNumber - 25568 ) * 24 * 60 * 60;
		}
		// The computed seconds are truncated to whole milliseconds, then moved from local time by
		// the device time zone's offset on that day, as the formats below show local time.
		long millis = (long) ( dateSeconds * 1000 );
		// With a zone at +8 hours, a serial for 12:00 gives the millis of 12:00 UTC, moved to
		// 04:00 UTC, which the default-zone formatters print as 12:00.
		return new Date( millis - TimeZone.getDefault().getOffset( millis ) );
	}

	// 对数字类型进行显示转换
	private static String stringWithString( String content, int dateFormatType )
	{
		// Empty or null content skips all formatting and is returned as is.
		if( !TextUtils.isEmpty( content ) )
		{
			double contentDouble;
			try
			{
				contentDouble = Double.parseDouble( content );
			}
			catch( Exception e )
			{
				e.printStackTrace();
				// Text that does not parse as a number comes back unchanged.
				return content;
			}
			// Each case id picks a fixed display, and ids not listed keep the raw text. Patterns
			// use the default locale, except where Locale.US is passed.
			switch( dateFormatType )
			{
				case 1:
				{ // 去除小数点后的内容
					// Rounds to a whole number, for example "12.9" becomes "13".
					return String.format( "%.0f", contentDouble );
				}
				case 2:
				{ // 0.00
					// The value is rounded to two decimals, for example "3.14159" gives "3.14" and
					// "3.996" gives "4.00".
					String [] array = content.split( "\\." );
					// Whole-number text such as "5" has no dot and stays "5".
					if( array.length > 1 )
					{
						content = String.format( "%.2f", contentDouble );
					}
					return content;
				}
				case 3:
				{ // #,##0
					// Rounds to a whole number and groups its digits, not the sign, in threes, for
					// example "1234567.8" becomes "1,234,568".
					String [] array = content.split( "\\." );
					if( array.length > 0 )
					{
						// Digits are cut three at a time from the right, without counting the
						// minus sign, so "-1234" splits into "-1" and "234", giving "-1,234".
						content = String.format( "%.0f", contentDouble );
						if( content.length() > 3 )
						{
							LinkedList<String> dataString = new LinkedList<String>();
							while( content.replace( "-", "" ).length() > 3 )
							{
								dataString.addFirst( content.substring( content.length() - 3 ) );
								content = content.substring( 0, content.length() - 3 );
							}
							for( String item : dataString )
							{
								content += "," + item;
							}
						}
					}
					return content;
				}
				case 4:
				{ // #,##0.00
					String [] array = content.split( "\\." );
					// Whole-number text such as "1234" has no dot and is returned ungrouped.
					if( array.length > 1 )
					{
						// The value is rounded first, so a carry reaches the integer digits.
						String dataString = String.format( "%.2f", contentDouble );
						// The last three characters of the rounded text are the separator and two
						// decimals: "1234.5" gives "1234.50", split into "1234" and ".50", then
						// grouped to "1,234.50".
						content = dataString.substring( 0, dataString.length() - 3 );
						dataString = dataString.substring( dataString.length() - 3 );
						if( content.length() > 3 )
						{
							LinkedList<String> dataStringList = new LinkedList<String>();
							while( content.replace( "-", "" ).length() > 3 )
							{
								dataStringList.addFirst( content.substring( content.length() - 3 ) );
								content = content.substring( 0, content.length() - 3 );
							}
							for( String item : dataStringList )
							{
								content += "," + item;
							}
						}
						content += dataString;
					}
					return content;
				}
				case 9: // 0%
				{
					// 0.256 is multiplied to 25.6 and rounded, giving "26%"; case 10 gives
					// "25.60%".
					return String.format( "%.0f%%", contentDouble * 100 );
				}
				case 10: // 0.00%
				{
					return String.format( "%.2f%%", contentDouble * 100 );
				}
				case 14: // yyyy/M/d
				{
					// Date cases convert the serial through dateWithXLSNumber and format it with a
					// new SimpleDateFormat each call, in the default locale and zone, so month
					// names follow the device language.
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy/M/d" ).format( date );
				}
				case 15: // d-MMM-yy
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "d-MMM-yy" ).format( date );
				}
				case 16: // d-MMM
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "d-MMM" ).format( date );
				}
				case 17: // MMM-yy
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "MMM-yy" ).format( date );
				}
				case 18: // h:mma
				{
					Date date = dateWithXLSNumber( contentDouble );
					// Locale.US fixes the AM/PM marker text whatever the device language.
					return new SimpleDateFormat( "h:mma", Locale.US ).format( date );
				}
				case 19: // h:mm:ssa
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "h:mm:ssa", Locale.US ).format( date );
				}
				case 20: // h:mm, a 24-hour clock without AM/PM
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "H:mm" ).format( date );
				}
				case 21: // h:mm:ss
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "H:mm:ss" ).format( date );
				}
				case 22: // M/d/yy h:mm
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M/d/yy H:mm" ).format( date );
				}
				case 27: // yyyy\'年\'M\'月\'
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月" ).format( date );
				}
				case 28: // forMatStr = @"M\'月\'d\'日\'
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				case 29: // forMatStr = @"M\'月\'d\'日\'
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				case 30: // forMatStr = @"M-d-yy";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M-d-yy" ).format( date );
				}
				case 31: // forMatStr = @"yyyy\'年\'M\'月\'d\'日\'
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月d日" ).format( date );
				}
				case 32: // forMatStr = @"h\'时\'mm\'分\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "H时mm分" ).format( date );
				}
				case 33: // forMatStr = @"h\'时\'mm\'分\'';\'ss\'秒\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "H时mm分ss秒" ).format( date );
				}
				case 34: // forMatStr = @"a\'上午\'/\'下午\'h\'时\'mm\'分\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					// The a field prints the default locale's AM/PM marker in front of the hour.
					return new SimpleDateFormat( "ah时mm分" ).format( date );
				}
				case 35: // forMatStr = @"a\'上午\'/\'下午\'h\'时\'mm\'分\'ss\'秒\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "ah时mm分ss秒" ).format( date );
				}
				case 36: // yyyy年M月
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月" ).format( date );
				}
				case 41: // number
				{
					// Rounds and groups with the locale's separator, so 1234567.8 gives
					// "1,234,568" in a US locale.
					return String.format( "%,.0f", contentDouble );
				}
				case 43: // number
				{
					return String.format( "%,.2f", contentDouble );
				}
				case 45: // mm:ss
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "mm:ss" ).format( date );
				}
				case 46: // [h]:mm:ss
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "[h]:mm:ss" ).format( date );
				}
				case 47: // mmss.0
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "mmss.0" ).format( date );
				}
				case 50: // forMatStr = @"yyyy\'年\'M\'月\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月" ).format( date );
				}
				case 51: // forMatStr = @"M\'月\'d\'日\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				case 52: // forMatStr = @"yyyy\'年\'M\'月\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月" ).format( date );
				}
				case 53: // forMatStr = @"M\'月\'d\'日\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				case 54: // forMatStr = @"M\'月\'d\'日\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				case 55: // forMatStr = @"a\'上午\'/\'下午\'h\'时\'mm\'分\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "ah时mm分" ).format( date );
				}
				case 56: // forMatStr = @"a\'上午\'/\'下午\'h\'时\'mm\'分\'ss\'秒\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "ah时mm分ss秒" ).format( date );
				}
				case 57: // forMatStr = @"yyyy\'年\'M\'月\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "yyyy年M月" ).format( date );
				}
				case 58: // forMatStr = @"M\'月\'d\'日\'";
				{
					Date date = dateWithXLSNumber( contentDouble );
					return new SimpleDateFormat( "M月d日" ).format( date );
				}
				default:
				{
					return content;
				}
			}
		}
		return content;
	}

	// 根据Excel的number格式化获取标准的格式化内容
	private static String formatFromXLSNumber( String xlsNumber )
	{
		// Builds a String.format pattern from one number format section; the caller has already
		// removed # signs and split on semicolons.
		String format = ".";
		// A comma anywhere turns on grouping in the pattern.
		if( xlsNumber.indexOf( ',' ) >= 0 )
		{
			format = ",.";
			xlsNumber.replace( ",", "" );
		}
		// "0.00" gives ".2" and the result "%.2f"; ",0.000" gives "%,.3f"; "0", which has no
		// point, gives "%.0f".
		int pos = xlsNumber.indexOf( '.' );
		if( pos >= 0 )
		{
			// The count of digit placeholders after the decimal point sets the precision.
			format += xlsNumber.substring( pos + 1 ).replaceAll( "[^0].*", "" ).length();
		}
		else
		{
			format += '0';
		}
		return "%" + format + "f";
	}

	// 对数字类型进行显示转换
	private static String stringWithString( String content, String formatStr )
	{
		// Empty content or an empty format returns the content untouched.
		if( TextUtils.isEmpty( content ) )
		{
			return content;
		}
		if( TextUtils.isEmpty( formatStr ) )
		{
			return content;
		}
		double contentDouble;
		try
		{
			contentDouble = Double.parseDouble( content );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return content;
		}
		// The locale is read before the F800 and F400 codes are replaced, so a bracketed language
		// code still picks the formatter's locale.
		Locale locale = getLocale( formatStr );
		// A code holding [$-F800] or [$-F400] is replaced whole by a fixed long-date or time
		// pattern, dropping the rest of the code.
		if( formatStr.contains( "[$-F800]" ) )
		{// 日期
			formatStr = "yyyy年M月d日";
		}
		else if( formatStr.contains( "[$-F400]" ) )
		{// 时间
			formatStr = "h:mm:ss";
		}
		// Everything up to the last closing bracket of the first section is removed, so locale and
		// color prefixes do not reach the pattern, and a later section's own tags cut nothing.
		int endIndex = formatStr.indexOf( ';' );
		// "[$-409]h:mm AM/PM" has its last bracket at index 6, which leaves "h:mm AM/PM".
		endIndex = formatStr.lastIndexOf( ']', endIndex < 0 ? formatStr.length() : endIndex );
		if( endIndex > 0 )
		{
			formatStr = formatStr.substring( endIndex + 1 );
		}
		formatStr = formatStr.replace( "#", "" );
		// Any code without a 0 after # removal takes the date and time path.
		if( formatStr.indexOf( '0' ) < 0 )
		{
			Date date = dateWithXLSNumber( contentDouble );
			formatStr = formatStr.replace( "\\", "" );
			formatStr = formatStr.replace( ";@", "" );
			// Without AM/PM the hours are on a 24-hour clock.
			boolean hour12 = formatStr.contains( "AM/PM" ) || formatStr.contains( "上午/下午" );
			formatStr = formatStr.replace( "AM/PM", "a" );
			formatStr = formatStr.replace( "上午/下午", "a" );
			StringBuffer stringBuffer = new StringBuffer();
			char first = 0;
			for( int i = 0; i < formatStr.length(); i++ )
			{
				char c = formatStr.charAt( i );
				// An m becomes month M unless it follows ':' or another m, so "yyyy/m/d h:mm"
				// becomes "yyyy/M/d h:mm".
				if( ( c == 'm' ) && ( first != ':' ) && ( first != 'm' ) )
				{
					c = 'M';
				}
				first = c;
				stringBuffer.append( c );
			}
			formatStr = stringBuffer.toString();
			StringBuffer value = new StringBuffer();
			// Quoted text alternates with pattern text: for yyyy"年"M"月" the even pieces "yyyy" and
			// "M" are formatted and the odd pieces "年" and "月" are copied. Without AM/PM, h
			// becomes H, so 13:05 shows as "13:05" rather than "1:05".
			String [] array = formatStr.split( "\"" );
			for( int i = 0; i < array.length; i++ )
			{
				if( i % 2 == 0 )
				{
					if( !array[ i ].isEmpty() )
					{
						value.append( new SimpleDateFormat( hour12 ? array[ i ] : array[ i ].replace( 'h', 'H' ), locale ).format( date ) );
					}
				}
				else
				{
					value.append( array[ i ] );
				}
			}
			return value.toString();
		}
		// The "_ " padding marker is dropped before the sections are split.
		formatStr = formatStr.replace( "_ ", "" );
		String [] arrayFormat = formatStr.split( ";" );
		// Only the first section is used. A percent sign there scales the value by 100, so "0.0%"
		// becomes "%.1f%%" and 0.256 shows as "25.6%".
		if( arrayFormat[ 0 ].indexOf( '%' ) >= 0 )
		{
			formatStr = arrayFormat[ 0 ].replace( "%", "" );
			formatStr = formatFromXLSNumber( formatStr ) + "%%";
			content = String.format( formatStr, contentDouble * 100 );
		}
		else
		{// 0.00 arrayFormat[0]
			formatStr = formatFromXLSNumber( arrayFormat[ 0 ] );
			// A code such as "#,##0.00" arrives here as ",0.00" and yields "%,.2f", so 1234.5
			// shows as "1,234.50".
			content = String.format( formatStr, contentDouble );
		}
		return content;
	}

	private static Locale getLocale( String formatStr )
	{
		// Reads the code between "[$-" and the next "]", so "[$-804]yyyy" gives "804" and
		// Locale.CHINA. 409 gives Locale.US, 809 gives Locale.ENGLISH, and any other code, or no
		// tag, gives the default locale.
		if( formatStr == null || formatStr.isEmpty() )
		{
			return Locale.getDefault();
		}
		final String start = "[$-";
		int pos = formatStr.indexOf( start );
		String type = "";
		if( pos >= 0 )
		{
			String sub = formatStr.substring( pos );
			pos = sub.indexOf( "]" );
			// An empty code such as "[$-]" leaves type empty and falls back to the default.
			if( pos > start.length() )
			{
				type = sub.substring( start.length(), pos );
			}
		}
		return type.equals( "804" ) ? Locale.CHINA : type.equals( "409" ) ? Locale.US
				: type.equals( "809" ) ? Locale.ENGLISH : Locale.getDefault();
	}

	// Folder that pictures are written to; set once by the constructor.
	protected final String mImagePath;

	// Folder and suffix that turn a part name into its relationship part name, so drawing1.xml
	// becomes _rels/drawing1.xml.rels.
	static private final String RELS_FOLDER = "_rels/";
	static private final String RELS_EXT = ".rels";
}
