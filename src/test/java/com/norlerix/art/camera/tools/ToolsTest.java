/*
 * Tests the static helpers in sasTools and sasFiles: text matching and extraction, number and size
 * formatting, path handling, and file copy, move, scan and delete. The file tests run inside a
 * JUnit temporary folder, which is removed after each test.
 */
package com.norlerix.art.camera.tools;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textHelpersMatchAndExtract() {
        // Matching ignores case, and an empty search string never matches.
        assertTrue(sasTools.isStringExists("Selfie Stick", "STICK"));
        assertFalse(sasTools.isStringExists("Selfie", ""));
        assertEquals("b", sasTools.extractTextValue("a (b) c"));
        assertEquals("", sasTools.extractTextValue("a b c"));
        // A ")" before the first "(" is skipped, so the text comes from the first full pair of
        // brackets.
        assertEquals("b", sasTools.extractTextValue("a) (b) c"));
        assertEquals(" mid ", sasTools.extractTextEx("Start mid END", "start", "end"));
        // The markers ignore case. An end marker that only appears before the start marker gives
        // "".
        assertEquals("", sasTools.extractTextEx("end start", "start", "end"));
        assertEquals("value", sasTools.checkMarkerExtractValue("key: value", "key:", "def"));
        assertEquals("def", sasTools.checkMarkerExtractValue("other", "key:", "def"));
        assertEquals(0, sasTools.strToInt("x"));
    }

    @Test
    public void numbersAreFormatted() {
        for (int i = 0; i < 200; i++) {
            int n = sasTools.getRandomNumber(1, 3);
            assertTrue(n >= 1 && n <= 3);
        }
        // 5 bytes give "40 Bits" (5 x 8), and 20480 bytes give "20 Kb" (20480 / 1024).
        assertEquals("40 Bits", sasTools.sizeFormat(5));
        assertEquals("20 Kb", sasTools.sizeFormat(20480));
        // sasFiles.sizeFormat keeps 10240 in bytes, where sasTools would show Kb. 3221225472 is 3
        // x 1024^3, which gives "3 Gb".
        assertEquals("10240 Bytes", sasFiles.sizeFormat(10240));
        assertEquals("3 Gb", sasFiles.sizeFormat(3221225472L));
        // The ratio is reduced by the common divisor: 1920:1080 divided by 120 gives 16:9. A zero
        // height gives "Unknown".
        assertEquals("16:9", sasTools.getAspectRatio(1920, 1080));
        assertEquals("4:3", sasTools.getAspectRatio(640, 480));
        assertEquals("1:1", sasTools.getAspectRatio(500, 500));
        assertEquals("Unknown", sasTools.getAspectRatio(500, 0));
        // 1920 x 1080 is 2073600 pixels, shown with one decimal. 640 x 480 is 307200 pixels, shown
        // with two. String.format keeps the default locale's decimal sign.
        assertEquals(String.format("%.1f", 2.1), sasTools.formatMegaPixels(1920, 1080));
        assertEquals(String.format("%.2f", 0.31), sasTools.formatMegaPixels(640, 480));
        assertEquals("Full HD", sasTools.getResolutionTitle(1920, 1080));
        // A portrait size gets no name.
        assertEquals("", sasTools.getResolutionTitle(1080, 1920));
    }

    @Test
    public void pathsAreSplitAndJoined() {
        assertEquals("c.txt", sasFiles.extractFileName("a/b/c.txt"));
        assertEquals("a/b/", sasFiles.extractFilePath("a/b/c.txt"));
        assertEquals("gz", sasFiles.extractFileExt("photo.tar.gz"));
        assertEquals("", sasFiles.extractFileExt("photo"));
        assertEquals("/a/", sasFiles.asPath("/a"));
        assertEquals("/a/", sasFiles.asPath("/a/"));
        assertEquals("/a/b/", sasFiles.applySubfolder("/a", "b"));
        assertEquals("/a/", sasFiles.folderParent("/a/b/"));
        // Extension matching ignores case and accepts a list with or without spaces.
        assertTrue(sasFiles.googFileExt("JPG", "png, jpg"));
        assertFalse(sasFiles.googFileExt("gif", "png,jpg"));
    }

    @Test
    public void storageRootsAreListedEvenWhereARootCannotBeListed() throws Exception {
        String roots = sasFiles.getSDCardsList();
        assertTrue(roots.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath()));
    }

    @Test
    public void filesAreCopiedMovedScannedAndDeleted() throws Exception {
        String dir = folder.getRoot().getPath();
        String a = dir + "/a.jpg";
        assertTrue(sasFiles.textSaveToFile(a, "one\ntwo"));
        // The saved text comes back with the line break dropped.
        assertEquals("onetwo", sasFiles.textLoadFromFile(a));
        assertTrue(sasFiles.fileCopy(a, dir + "/b.JPG"));
        assertTrue(sasFiles.fileMove(a, dir + "/c.png"));
        assertFalse(sasFiles.fileExists(a));
        assertFalse(sasFiles.fileCopy(a, dir + "/d.jpg"));
        assertTrue(new File(dir, "sub").mkdir());
        sasFiles.textSaveToFile(dir + "/e.txt", "");

        ArrayList<String> list = new ArrayList<>();
        // Only b.JPG and c.png match "jpg,png". Case is ignored, and the subfolder and e.txt are
        // skipped.
        assertEquals(2, sasFiles.scanFilesEx(list, dir, "jpg,png", true));
        assertEquals("[" + dir + "/b.JPG, " + dir + "/c.png]", list.toString());
        // Three files in the folder: b.JPG, c.png and e.txt. The subfolder does not count.
        assertEquals(3, sasFiles.scanFiles(list, dir));
        assertEquals(1, new sasFiles().scanFolders(list, dir));
        assertEquals(0, sasFiles.scanFiles(list, dir + "/none"));
        // A file in place of a folder lists nothing.
        assertEquals(0, sasFiles.scanFiles(list, dir + "/e.txt"));
        assertEquals(0, sasFiles.scanFilesEx(list, dir + "/e.txt", "txt", true));
        assertEquals(0, new sasFiles().scanFolders(list, dir + "/e.txt"));

        assertTrue(sasFiles.fileDelete(dir + "/b.JPG"));
        assertFalse(sasFiles.fileDelete(dir + "/b.JPG"));
        // Creating a folder that already exists returns false.
        assertFalse(sasFiles.folderCreate(dir + "/sub"));
        assertTrue(sasFiles.folderDelete(dir + "/sub"));
    }
}
