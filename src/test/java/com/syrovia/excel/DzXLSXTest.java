/*
 * Builds small .xlsx files by hand as zip archives and loads them with DzXLSX.loadFile into a
 * temporary folder. It then checks the text the first sheet gives for styled cells, and the
 * picture a drawing anchors beside a chart. load writes the workbook, its relationship, a style
 * table and the sheet, and adds a drawing with one image only when a drawing is given.
 */
package com.syrovia.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A data file's cells show as their number, date and time formats say; a chart in its drawing leaves the rest. */
@RunWith(RobolectricTestRunner.class)
public class DzXLSXTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Cells of column A, each with its style index (see the styles below) and value. */
    private DzExcel.DzSheet load(String drawing, String... styleAndValue) throws Exception {
        // Values are read two at a time, so an odd count would index past the end. The pair at
        // index i goes to cell A(i / 2 + 1); for example, index 4 goes to A3.
        String rows = "";
        for (int i = 0; i < styleAndValue.length; i += 2)
            rows += "<row><c r=\"A" + (i / 2 + 1) + "\" s=\"" + styleAndValue[i] + "\"><v>" + styleAndValue[i + 1] + "</v></c></row>";
        File file = temp.newFile("data.xlsx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/></Relationships>");
            put(zip, "xl/workbook.xml", "<workbook><sheets><sheet name=\"Sheet1\" sheetId=\"1\" id=\"rId1\"/></sheets></workbook>");
            // Style index s picks an xf in cellXfs by order. Styles 0 to 4 use the standard
            // built-in number formats 0 to 4, style 5 uses built-in 22, and styles 6 to 8 use the
            // custom formats 164 to 166 defined just above.
            put(zip, "xl/styles.xml", "<styleSheet><numFmts><numFmt numFmtId=\"164\" formatCode=\"0.00;[Red]-0.0\"/>"
                    + "<numFmt numFmtId=\"165\" formatCode=\"0.0_)\"/><numFmt numFmtId=\"166\" formatCode=\"h:mm\"/></numFmts><cellXfs>"
                    + "<xf numFmtId=\"0\"/><xf numFmtId=\"1\"/><xf numFmtId=\"2\"/><xf numFmtId=\"3\"/><xf numFmtId=\"4\"/>"
                    + "<xf numFmtId=\"22\"/><xf numFmtId=\"164\"/><xf numFmtId=\"165\"/><xf numFmtId=\"166\"/></cellXfs></styleSheet>");
            // The drawing element's id matches the sheet's rels entry, which points to
            // drawing1.xml; that drawing's own rels point rId1 at the image.
            put(zip, "xl/worksheets/sheet1.xml", "<worksheet><sheetData>" + rows + "</sheetData>" + (drawing == null ? "" : "<drawing id=\"rId1\"/>") + "</worksheet>");
            if (drawing != null) {
                put(zip, "xl/worksheets/_rels/sheet1.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"../drawings/drawing1.xml\"/></Relationships>");
                put(zip, "xl/drawings/_rels/drawing1.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"../media/image1.png\"/></Relationships>");
                put(zip, "xl/drawings/drawing1.xml", "<wsDr>" + drawing + "</wsDr>");
                put(zip, "xl/media/image1.png", "png");
            }
        }
        // Images are written into their own folder under the temporary root.
        DzExcel excel = DzXLSX.loadFile(file.getPath(), temp.newFolder("images").getPath());
        assertNotNull(excel);
        return excel.getFirstSheet();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Test
    public void cellsShowAsTheirFormatsSay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is fixed for the date-time cell and restored in finally, so later tests
        // see the machine's own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            DzExcel.DzSheet sheet = load(null, "0", "Value", "1", "12.9", "2", "3.996", "3", "-123456", "4", "999.996",
                    "5", "45000.645833333336", "6", "2.5", "7", "3.14159", "8", "0.6458333333333334");
            // Built-in 1 rounds 12.9 to 13, 2 shows 3.996 to two places as 4.00, 3 groups -123456
            // with commas, and 4 rounds 999.996 to 1,000.00. Format 164's first section gives
            // 2.50, 165 gives 3.1 with no visible padding, and 166 reads 0.6458333 of a day, 15.5
            // hours, as 15:30.
            String[] shown = {"13", "4.00", "-123,456", "1,000.00", "3/15/23 15:30", "2.50", "3.1", "15:30"};
            // getText(i + 1, 1) reads the values written from A2 on, so the text cell in A1 is
            // never compared.
            for (int i = 0; i < shown.length; i++) assertEquals(shown[i], sheet.getText(i + 1, 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void chartInTheDrawingLeavesThePictureAndTheTexts() throws Exception {
        DzExcel.DzSheet sheet = load("<twoCellAnchor><from><col>1</col><row>0</row></from><graphicFrame/></twoCellAnchor>"
                + "<twoCellAnchor><from><col>1</col><row>1</row></from><pic><blipFill><blip embed=\"rId1\"/></blipFill></pic></twoCellAnchor>",
                "0", "Name", "0", "Apple");
        // The chart anchor comes first in the drawing; the text and the picture after it must
        // still load.
        assertEquals("Apple", sheet.getText(1, 1));
        // The picture anchored at drawing column 1, row 1 is reported at getImage(1, 2), under the
        // file name it had in the archive.
        assertEquals("image1.png", sheet.getImage(1, 2));
    }
}
