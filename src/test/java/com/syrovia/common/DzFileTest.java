/*
 * Tests DzFile's name helpers on paths with dots in both directories and names. Then tests its
 * file operations on a temporary folder: saving and loading text, pattern listing, renaming .tmp
 * files, copying, deleting and unzipping.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DzFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitsNamesAsTheLabelFilesExpect() {
        // The extension keeps its dot, comes from the name part only and is never null.
        assertEquals(".png", DzFile.getExtName("/d.x/a.1.png"));
        // The dot in the directory "d.x" is not taken as an extension.
        assertEquals("", DzFile.getExtName("/d.x/a"));
        assertEquals("", DzFile.getExtName(null));
        assertEquals("Foo", DzClass.getSimpleName("a.b.Foo"));
        assertEquals("/d/", DzFile.getFilePath("/d/a.wdfx"));
        assertEquals("", DzFile.getFilePath("a.wdfx"));
        assertEquals("a.1", DzFile.fileNameWithoutExt("/d/a.1.png"));
        // Only the last extension, ".wdfx", is replaced, and the new one may hold several dots.
        assertEquals("/d/a.1.png", DzFile.fileNameWithNewExt("/d/a.wdfx", ".1.png"));
        // PrintManager: the template id is the bare name without its extension.
        assertEquals("a", DzFile.compFileName("/d/a.wdfx", "", ""));
        assertEquals("/d/", DzFile.getSafePath("/d"));
    }

    @Test
    public void listsCopiesMovesAndDeletes() throws Exception {
        File dir = tmp.newFolder("labels");
        String path = DzFile.getSafePath(dir.getPath());
        // Upper- and lowercase extensions, a name with two dots and a .tmp name exercise both
        // pattern matching and renaming.
        for (String name : new String[] { "b.wdfx", "A.WDFX", "a.1.png", "c.xlsx", "a.txt.tmp" }) {
            assertTrue(DzFile.saveString(path + name, "标签 " + name));
        }
        // A directory whose name matches *.wdfx, which listFiles leaves out.
        new File(path + "d.wdfx").mkdir();
        assertEquals("标签 b.wdfx", DzFile.loadString(path + "b.wdfx"));
        assertNull(DzFile.loadString(path + "none"));

        // The uppercase A.WDFX matches *.wdfx, so matching ignores case.
        assertEquals(Arrays.asList("A.WDFX", "b.wdfx"), DzFile.listFiles(path, "*.wdfx"));
        assertEquals(Arrays.asList("c.xlsx"), DzFile.listFilesWithExtName(path, new String[] { ".xlsx", ".xlsm" }));
        assertEquals(path + "a.1.png", DzFile.getFirstFile(dir.getPath(), "a.*"));

        // DzDirectory renames "a.txt.tmp" to "a.txt" through compFileName and move.
        assertEquals(1, DzDirectory.removeTmpExtNames(path));
        assertTrue(DzFile.exists(path + "a.txt"));

        String local = tmp.newFolder("local").getPath();
        // After the rename, a*.* matches a.1.png, a.txt and A.WDFX. The deletion below leaves only
        // b.wdfx and c.xlsx, which confirms A.WDFX was among the three.
        assertEquals(3, DzFile.copyFiles(path, "a*.*", local));
        // The copy holds the text first written under a.txt.tmp, so the rename kept the content.
        assertEquals("标签 a.txt.tmp", DzFile.loadString(DzFile.getSafePath(local) + "a.txt"));
        assertEquals(3, DzFile.deleteFiles(path, "a*.*"));
        assertEquals(Arrays.asList("b.wdfx", "c.xlsx"), DzFile.listFiles(path, "*"));

        assertFalse(DzFile.delete((String) null));
        // The folder still holds two files and the d.wdfx directory, so delete removes a directory
        // together with its contents.
        assertTrue(DzFile.delete(dir.getPath()));
        assertFalse(dir.exists());
    }

    @Test
    public void unzipsIntoAFolderNamedWithoutSeparator() throws Exception {
        File zip = tmp.newFile("font.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry, a file inside it and a top-level file, so unzipping must create
        // folders as well as files.
        zos.putNextEntry(new ZipEntry("sub/"));
        zos.putNextEntry(new ZipEntry("sub/x.txt"));
        zos.write("x".getBytes("UTF-8"));
        zos.putNextEntry(new ZipEntry("Song.ttf"));
        zos.write("font".getBytes("UTF-8"));
        zos.close();

        String tempPath = tmp.getRoot().getPath() + File.separator + "Song";
        assertTrue(DzFile.unZipFile(zip.getPath(), tempPath));
        String f1 = DzFile.getFirstFile(tempPath, "Song.*");
        // "font" is 4 bytes in UTF-8.
        assertEquals(4, DzFile.size(f1));
        assertEquals("x", DzFile.loadString(tempPath + "/sub/x.txt"));

        String f2 = tmp.getRoot().getPath() + File.separator + DzFile.getFileName(f1);
        assertTrue(DzFile.move(f1, f2));
        assertEquals("font", DzFile.loadString(f2));
        assertTrue(DzFile.delete(tempPath));
        assertFalse(new File(tempPath).exists());
    }
}
