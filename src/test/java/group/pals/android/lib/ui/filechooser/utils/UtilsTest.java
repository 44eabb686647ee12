/*
 * Tests, under Robolectric, two things from the file-chooser Utils: a delete thread that walks a
 * folder tree through an IFileProvider supplied by the caller, and the checks on file names and
 * permissions. The anonymous provider lists a folder by casting the IFile it gets to java.io.File,
 * so it assumes LocalFile inputs.
 */
package group.pals.android.lib.ui.filechooser.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import group.pals.android.lib.ui.filechooser.io.IFile;
import group.pals.android.lib.ui.filechooser.io.LocalFile;
import group.pals.android.lib.ui.filechooser.services.IFileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Wraps each child of the folder in a LocalFile. The cast relies on LocalFile extending File.
     * File.listFiles gives null for a path that is not a folder, so the loop must only get
     * folders.
     */
    private final IFileProvider provider = new IFileProvider() {
        @Override
        public List<IFile> listAllFiles(IFile folder) {
            List<IFile> files = new ArrayList<IFile>();
            for (File file : ((File) folder).listFiles()) {
                files.add(new LocalFile(file));
            }
            return files;
        }
    };

    @Test
    public void deleteThreadDeletesATreeThroughTheCallersProvider() throws Exception {
        File root = Files.createTempDirectory("tree").toFile();
        File deeper = new File(root, "sub/deeper");
        assertTrue(deeper.mkdirs());
        assertTrue(new File(root, "a.png").createNewFile());
        assertTrue(new File(deeper, "b.png").createNewFile());

        // With false the thread is expected to leave the non-empty root in place. The next thread,
        // built with true, is expected to remove the whole tree.
        Thread once = Utils.createDeleteFileThread(new LocalFile(root), provider, false);
        once.start();
        once.join();
        assertTrue(root.exists());

        Thread recursive = Utils.createDeleteFileThread(new LocalFile(root), provider, true);
        // A thread that has only been created is not running yet. Only start runs the deletion,
        // and join waits for it to end before the existence check.
        assertFalse(recursive.isAlive());
        recursive.start();
        recursive.join();
        assertFalse(root.exists());
    }

    @Test
    public void filenamesAndPermissionsAreChecked() {
        assertTrue(Utils.isFilenameValid(" my picture.png "));
        // These are the expected rejects: null, empty and blank names, path separators, and the
        // characters : ? * < >. The literal "a\\\\b" is a, two backslashes, b. The name just
        // above, with its leading and trailing spaces, is accepted.
        for (String invalid : new String[] { null, "", "  ", "a/b", "a\\\\b", "a:b", "a?", "a*", "<a>" }) {
            assertFalse(invalid, Utils.isFilenameValid(invalid));
        }

        Application app = RuntimeEnvironment.getApplication();
        // Grants and denials are set on the Robolectric shadow of the application. havePermissions
        // must pass only when every permission listed is granted, so the single denied CAMERA
        // makes the pair fail.
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertTrue(Utils.havePermissions(app, Manifest.permission.VIBRATE));
        assertFalse(Utils.havePermissions(app, Manifest.permission.VIBRATE, Manifest.permission.CAMERA));
    }
}
