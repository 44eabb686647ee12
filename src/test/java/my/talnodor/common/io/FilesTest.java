/*
 * Tests the file helpers on real temporary folders: parsing names and extensions, finding an
 * unused name, listing and deleting trees recursively, choosing a picture format and down-sampling
 * a picture in place, and where the app puts untitled and shared files. Files are made with
 * java.nio temp folders and the Sketches test helpers.
 */
package my.talnodor.common.io;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talnodor.sketch.Sketches;
import com.talnodor.sketch.io.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.Arrays;

import my.talnodor.common.graphics.PictureFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    @Test
    public void namesExtensionsAndUniqueNames() throws Exception {
        // With false, getFileName drops only the last extension, and getExtension keeps the dot. A
        // dot in a folder name such as /d.x is not taken as an extension, so the result is "".
        assertEquals("a.tar", FSHelper.getFileName("/d/a.tar.gz", false));
        assertEquals(".gz", FSHelper.getExtension("/d/a.tar.gz"));
        assertEquals("", FSHelper.getExtension("/d.x/a"));
        // The suffix goes between the base name and the extension.
        assertEquals("/d/a_1.png", FSHelper.anotherFileName("/d/a.png", "_1"));
        // Containment works by whole path segment: /a/bc is not inside /a/b, and a trailing slash
        // on the parent still matches.
        assertFalse(FSHelper.recursiveInside("/a/bc", "/a/b"));
        assertTrue(FSHelper.recursiveInside("/a/b/c", "/a/b/"));

        File folder = Files.createTempDirectory("names").toFile();
        // With the folder empty, the plain name comes back. Once u.png and u1.png exist, the
        // counter moves on to u2.png.
        assertEquals(new File(folder, "u.png").getPath(), FSHelper.getNoneExistFileName(folder, "u", ".png"));
        assertTrue(new File(folder, "u.png").createNewFile());
        assertTrue(new File(folder, "u1.png").createNewFile());
        assertEquals(new File(folder, "u2.png").getPath(), FSHelper.getNoneExistFileName(folder, "u", ".png"));
    }

    @Test
    public void recursiveListingPutsNestedFilesFirstAndDeleteDirRemovesTheTree() throws Exception {
        File root = Files.createTempDirectory("list").toFile();
        File deeper = new File(root, "sub/deeper");
        assertTrue(deeper.mkdirs());
        File a = new File(root, "a.png");
        File c = new File(deeper, "c.png");
        assertTrue(a.createNewFile());
        assertTrue(c.createNewFile());

        // The nested c.png comes before a.png, and the folders themselves are not listed.
        assertEquals(Arrays.asList(c, a), Arrays.asList(FSHelper.recursiveListFiles(root, null)));
        FileFilter notSub = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().equals("sub");
            }
        };
        // The filter also cuts off folders: rejecting sub leaves out everything under it.
        assertEquals(Arrays.asList(a), Arrays.asList(FSHelper.recursiveListFiles(root, notSub)));
        // A plain file has no entries, so the result is an empty array.
        assertEquals(0, FSHelper.recursiveListFiles(a, null).length);
        // deleteDir is expected to remove the whole non-empty tree and return true.
        assertTrue(FSHelper.deleteDir(root));
        assertFalse(root.exists());
    }

    @Test
    public void pictureFormatFromNameAndDownSampleInPlace() throws Exception {
        // The format follows the extension regardless of case. The extension jpe gives PNG, not
        // JPEG.
        assertEquals(Bitmap.CompressFormat.JPEG, PictureFileUtil.getCompressFormat(new File("x.JPEG")));
        assertEquals(Bitmap.CompressFormat.PNG, PictureFileUtil.getCompressFormat(new File("x.jpe")));

        File file = Sketches.png(Files.createTempFile("down", ".png").toFile(), 40, 20, Color.RED);
        // A factor of 1 leaves the 40x20 picture as it is. A factor of 2 rewrites the file at
        // 20x10, and the solid red stays red.
        PictureFileUtil.downSample(file, 1);
        assertEquals(40, Sketches.decode(file).getWidth());
        PictureFileUtil.downSample(file, 2);
        Bitmap small = Sketches.decode(file);
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());
        assertEquals(Color.RED, small.getPixel(5, 5));
    }

    @Test
    public void untitledAndShareFilesLiveInTheAppsFolder() throws Exception {
        // Both files are expected in the handraw folder of the external storage that Sketches sets
        // up. The untitled name has an optional number and the file does not exist yet. Share
        // files go into the .share subfolder and need a number.
        File handraw = new File(Sketches.useOneExternalStorage(), "handraw");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        File untitled = FileHelper.getUntitledFile(res, ".png");
        assertEquals(handraw, untitled.getParentFile());
        assertTrue(untitled.getName().matches("Untitled\\d*\\.png"));
        assertFalse(untitled.exists());

        File share = FileHelper.getFileForShare(res, ".jpg");
        assertEquals(new File(handraw, ".share"), share.getParentFile());
        assertTrue(share.getName().matches("Sketch\\d+\\.jpg"));
    }
}
