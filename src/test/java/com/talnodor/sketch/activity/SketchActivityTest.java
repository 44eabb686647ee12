/*
 * Tests SketchActivity end to end under Robolectric. Each test starts it from an intent shaped
 * like a launcher, viewer, editor, picker, sharer or camera request. It then drives the activity
 * with touches, menu clicks, dialogs and the file chooser, and checks the picture, written files,
 * result intents and toasts. setUp gives each test its own picture folder inside the one external
 * storage that all tests share, and tests that need content: URIs register FakeMediaStore first.
 * saveThroughChooser and choose read the activity's next started activity, so they must follow the
 * click that started the chooser.
 */
package com.talnodor.sketch.activity;

import static com.talnodor.sketch.Sketches.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.talnodor.sketch.FakeMediaStore;
import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.BitmapActivePicture;
import com.talnodor.sketch.view.SketchView;

import my.talnodor.common.io.UriHelper;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MenuItem;

import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.tool.ToolBox;

import de.sellerix.common.ui.color.ColorSelectorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes drawing and bitmap compression produce real pixels and bytes, which
 * colorAt, decode and the byte checks below read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActivityTest {
    /**
     * A folder per test for input pictures; the external storage behind it persists across tests,
     * so the nanoTime suffix keeps one test's files apart from another's.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = new File(useOneExternalStorage(), "pictures" + System.nanoTime());
        folder.mkdirs();
    }

    @Test
    public void launcherShowsBlankPageToolBoxAndMenu() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        SketchView view = sketchView(activity);

        RectF page = new RectF();
        view.getRootActivePicture().computeBounds(page);
        // A blank page is exactly as large as the view and starts at its origin.
        assertEquals(new RectF(0, 0, view.getWidth(), view.getHeight()), page);
        assertTrue(layer(view).getChildren().isEmpty());
        assertEquals(Color.WHITE, colorAt(view, 10, 10));
        // The tool box's bottom, in its parent's coordinates, must equal the sketch view's height.
        assertEquals(view.getHeight(), toolBoxView(activity).getBottom());
        // assertSame: the quick tool button must show the very Drawable of the selected tool's
        // icon, not an equal copy.
        assertSame(toolBoxView(activity).getToolBox().getSelected().getIconDrawable(),
                ((android.widget.ImageView) activity.findViewById(R.id.fastToolView)).getDrawable());

        MenuBuilder menu = menu(activity);
        // The count and the id list must change together when a menu item is added or removed.
        assertEquals(6, menu.size());
        for (int id : new int[] { R.id.undo, R.id.redo, R.id.backgroundColor, R.id.share,
                R.id.save, R.id.exit }) {
            assertNotNull(menu.findItem(id));
        }
    }

    @Test
    public void viewedImageFillsTheLayerAndThePageFitsIt() throws Exception {
        File image = png(new File(folder, "wide.png"), 640, 100, Color.RED);
        SketchView view = sketchView(start(intent(Intent.ACTION_VIEW, image, "image/png")));

        assertTrue(layer(view).get(0) instanceof BitmapActivePicture);
        RectF page = new RectF();
        view.getRootActivePicture().computeBounds(page);
        // Zoomed to the view's width, centred.
        assertEquals(view.getWidth(), page.width(), 1);
        // The expected 50 is 100 × width / 640 for a view 320 pixels wide; the delta of 1 allows
        // for rounding.
        assertEquals(50, page.height(), 1);
        assertEquals(view.getHeight() / 2, page.centerY(), 1);
        assertEquals(Color.RED, colorAt(view, page.centerX(), page.centerY()));
    }

    @Test
    public void sentStreamIsOpened() throws Exception {
        File image = png(new File(folder, "sent.png"), 30, 20, Color.BLUE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        SketchView view = sketchView(start(send));

        RectF page = new RectF();
        view.getRootActivePicture().computeBounds(page);
        // Both rects start at 0, 0, so only the size is compared: a sent 30 by 20 image keeps its
        // own size, unlike the wide viewed one.
        assertEquals(new RectF(0, 0, 30, 20), new RectF(0, 0, page.width(), page.height()));
        assertEquals(Color.BLUE, colorAt(view, page.centerX(), page.centerY()));
    }

    @Test
    public void missingFileGivesEmptyPageAndUnreadableOneShowsOpenError() throws Exception {
        Activity missing = start(intent(Intent.ACTION_EDIT, new File(folder, "none.png"), null));
        // A missing file is not an error: the page starts empty, the activity stays and no toast
        // is shown.
        assertTrue(layer(sketchView(missing)).getChildren().isEmpty());
        assertFalse(missing.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        // A file that opens, but whose reading fails.
        File broken = new File(folder, "broken.png");
        // The shadow resolver hands back this stream for the file URI, so opening succeeds
        // although no such file exists, and the first read throws.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                Uri.fromFile(broken), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("read error");
                    }
                });
        Activity unreadable = start(intent(Intent.ACTION_VIEW, broken, null));
        // That read failure must surface as the openError toast and leave the layer empty.
        assertEquals(unreadable.getString(R.string.openError), ShadowToast.getTextOfLatestToast());
        assertTrue(layer(sketchView(unreadable)).getChildren().isEmpty());
    }

    @Test
    public void undoAndRedoAreEnabledOnlyWhenThereIsSomethingToUndoOrRedo() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        SketchView view = sketchView(activity);
        // menu() rebuilds the menu through onCreateOptionsMenu after each change, so the enabled
        // states are checked as that method sets them.
        assertFalse(menu(activity).findItem(R.id.undo).isEnabled());

        // No tool is selected first, so the stroke uses the default tool; it still adds exactly
        // one child to the layer.
        stroke(view, 50, 50, 100, 60);
        assertEquals(1, layer(view).getChildren().size());
        MenuBuilder menu = menu(activity);
        assertTrue(menu.findItem(R.id.undo).isEnabled());
        assertFalse(menu.findItem(R.id.redo).isEnabled());

        // Undo removes the stroke and enables redo; redo then puts the one child back.
        shadowOf(activity).clickMenuItem(R.id.undo);
        assertTrue(layer(view).getChildren().isEmpty());
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.undo).isEnabled());
        assertTrue(menu.findItem(R.id.redo).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.redo);
        assertEquals(1, layer(view).getChildren().size());
    }

    /** Saves through the file chooser, as a user of MAIN, VIEW or SEND does. */
    private File saveThroughChooser(SketchActivity activity, File expectedRoot, String expectedName,
            String name) {
        shadowOf(activity).clickMenuItem(R.id.save);
        // Peeking leaves the chooser intent queued, so choose below can still take it.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(expectedRoot, pick.getParcelableExtra(FileChooserActivity._Rootpath));
        assertEquals(expectedName, pick.getStringExtra(FileChooserActivity._DefaultFilename));
        return choose(activity, name);
    }

    /** Types the name into the file chooser that the activity started, and saves. */
    private File choose(SketchActivity activity, String name) {
        // Unlike the peek in saveThroughChooser, this removes the intent, so a later check of
        // started activities does not see it again.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), pick.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick).setup().get();
        View root = chooser.findViewById(android.R.id.content);
        // find walks the views depth first; the test relies on the first EditText being the name
        // field and the first Button being the save button.
        find(root, EditText.class).setText(name);
        find(root, Button.class).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are delivered to the activity as if the chooser had
        // returned, and idling lets the resulting save run before the file is checked.
        shadowOf(activity).receiveResult(pick, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        idle();
        // The expected path is the chooser's root folder joined with the typed name.
        return new File((File) pick.getParcelableExtra(FileChooserActivity._Rootpath), name);
    }

    @Test
    public void savingInMainModeWritesTheChosenPngAndShowsSaved() throws Exception {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        SketchView view = sketchView(activity);
        // Pen is selected so that the stroke comes out dark, as the pixel check below expects.
        select(activity, "Pen");
        stroke(view, 20, 30, 120, 30);

        // Nothing is ever saved under the untitled name itself, so it is free.
        File saved = saveThroughChooser(activity, new File(useOneExternalStorage(), "handraw"),
                "Untitled.png", "mine" + System.nanoTime() + ".png");

        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format.
        byte[] magic = new byte[4];
        FileInputStream in = new FileInputStream(saved);
        in.read(magic);
        in.close();
        assertEquals("PNG", new String(magic, 1, 3, "US-ASCII"));
        // Pixel (70, 30) lies on the stroke from (20, 30) to (120, 30); view and bitmap
        // coordinates agree because a blank page matches the view, as the launcher test checks.
        assertTrue(isDark(decode(saved).getPixel(70, 30)));
        // (70, 80) is 50 pixels below the stroke, so it keeps the white background.
        assertEquals(Color.WHITE, decode(saved).getPixel(70, 80));
        MenuBuilder menu = menu(activity);
        // After a save, the save item shows the saved title and is disabled.
        assertEquals(activity.getString(R.string.saved), menu.findItem(R.id.save).getTitle());
        assertFalse(menu.findItem(R.id.save).isEnabled());
        // The written path must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
    }

    @Test
    public void savingAViewedJpegWritesJpegWhereTheChooserPoints() throws Exception {
        // The content is PNG but the name ends in .jpg; the JPEG check below shows that the copy's
        // format follows the name rather than the bytes read.
        File image = png(new File(folder, "photo.jpg"), 40, 40, Color.GREEN);
        SketchActivity activity = start(intent(Intent.ACTION_VIEW, image, null));
        // The stroke only gives the picture a change to save; where it lands is not checked.
        stroke(sketchView(activity), 150, 200, 160, 200);

        // The chooser opens in the viewed file's folder and offers its name.
        File saved = saveThroughChooser(activity, folder, "photo.jpg", "copy.jpg");
        FileInputStream in = new FileInputStream(saved);
        // 0xFF then 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void editSavesToTheInputInItsFormatAndDoneReturnsItsFileUri() throws Exception {
        File image = png(new File(folder, "edit.jpeg"), 200, 100, Color.WHITE);
        SketchActivity activity = start(intent(Intent.ACTION_EDIT, image, null));
        SketchView view = sketchView(activity);
        select(activity, "Pen");
        RectF page = new RectF();
        view.getRootActivePicture().computeBounds(page);
        // The stroke crosses the 200 by 100 image along y 50 in page coordinates; the check at
        // (100, 50) assumes the page is shown unscaled.
        stroke(view, page.left + 10, page.top + 50, page.left + 190, page.top + 50);

        shadowOf(activity).clickMenuItem(R.id.save);
        // EDIT saves straight back to the input file: neither the chooser nor any other activity
        // is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        FileInputStream in = new FileInputStream(image);
        // The file was written as PNG, so a first byte of 0xFF shows that the save used JPEG, as
        // the .jpeg name says.
        assertEquals(0xFF, in.read());
        in.close();
        assertTrue(isDark(decode(image).getPixel(100, 50)));

        // done finishes with RESULT_OK and the input's own file URI.
        shadowOf(activity).clickMenuItem(R.id.done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(image), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void getContentAndPickStartBlankAndDoneReturnsAContentUriOfTheSavedFile() throws Exception {
        // Registering under MediaStore.AUTHORITY makes content: URIs of the images table resolve
        // through FakeMediaStore, both for the activity and for imageUriToFile below.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        File image = png(new File(folder, "ignored.png"), 40, 40, Color.RED);
        // PICK ignores the intent's data: the page starts empty although the image exists.
        assertTrue(layer(sketchView(start(intent(Intent.ACTION_PICK, image, "image/*"))))
                .getChildren().isEmpty());

        SketchActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        SketchView view = sketchView(activity);
        select(activity, "Pen");
        stroke(view, 20, 30, 120, 30);
        // With GET_CONTENT and no EXTRA_OUTPUT, done saves the picture itself and returns a
        // content: URI.
        shadowOf(activity).clickMenuItem(R.id.done);

        assertTrue(activity.isFinishing());
        Uri result = shadowOf(activity).getResultIntent().getData();
        assertEquals("content", result.getScheme());
        // imageUriToFile reads the DATA column of the FakeMediaStore row back into a path, so the
        // pixel check reads the file that was written.
        File saved = UriHelper.imageUriToFile(activity, result);
        assertTrue(isDark(decode(saved).getPixel(70, 30)));
    }

    @Test
    public void backgroundColourIsPickedConfirmedOrCancelledAndKeptForLaterSketches() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        SketchView view = sketchView(activity);

        shadowOf(activity).clickMenuItem(R.id.backgroundColor);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorSelectorDialog);
        // pickColor drags the red bar to its right end and the green and blue bars to their left,
        // which gives pure red.
        pickColor(dialog.getWindow().getDecorView(), 255, 0, 0);
        dialog.findViewById(R.id.confirm).performClick();
        idle();
        // Confirm closes the dialog and applies the colour to the background at once.
        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, colorAt(view, 10, 10));

        shadowOf(activity).clickMenuItem(R.id.backgroundColor);
        idle();
        dialog = ShadowDialog.getLatestDialog();
        pickColor(dialog.getWindow().getDecorView(), 0, 0, 255);
        // Cancel closes the dialog and drops the blue choice, so the background stays red.
        dialog.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, colorAt(view, 10, 10));

        // A second activity starts red too, so the confirmed colour outlives the activity that set
        // it.
        assertEquals(Color.RED, colorAt(sketchView(start(new Intent(Intent.ACTION_MAIN))), 10, 10));
    }

    /**
     * Installs a package with one activity that answers IMAGE_CAPTURE; system sets FLAG_SYSTEM,
     * which the capture tests use to see which camera gets chosen.
     */
    private static void installCamera(String packageName, boolean system) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages.installPackage(info);
        // The activity is named after the package with a .Camera suffix, so each call adds a
        // distinct component.
        ComponentName camera = new ComponentName(packageName, packageName + ".Camera");
        packages.addActivityIfNotPresent(camera);
        packages.addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Test
    public void captureStartsASystemCameraThenEditsThePhotoAndPassesThatResultBack() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // With two cameras installed, the one flagged as system must be chosen.
        installCamera("org.example.camera", false);
        installCamera("com.android.camera", true);
        Uri photo = Uri.fromFile(new File(folder, "photo.jpg"));
        SketchActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photo));

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.android.camera", camera.getPackage());
        // The platform hands the camera the photo's content URI.
        assertEquals(new File(photo.getPath()), UriHelper.imageUriToFile(activity,
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

        // A camera that wrote to EXTRA_OUTPUT may return an intent with no data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // After the camera's result, the activity starts an EDIT of the photo in its own package.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(photo, edit.getData());
        assertEquals(activity.getPackageName(), edit.getPackage());

        // An intent holding the photo URI models what that editor returns.
        Intent edited = new Intent().setData(photo);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, edited);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // assertSame: the editor's result intent is passed on as this activity's result without
        // being copied.
        assertSame(edited, shadowOf(activity).getResultIntent());
    }

    @Test
    public void captureWithoutCameraSaysSoAndACancelledCaptureFinishes() {
        SketchActivity noCamera = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // With no camera installed, the activity shows noCameraApp and starts nothing.
        assertEquals(noCamera.getString(R.string.noCameraApp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noCamera).getNextStartedActivity());

        installCamera("org.example.camera", false);
        SketchActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A non-system camera is used when it is the only one.
        assertEquals("org.example.camera", camera.getPackage());
        // A cancelled capture with a null result intent finishes the activity.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharingWritesTheShareFileBeforeTheTargetGetsIt() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        select(activity, "Pen");
        stroke(sketchView(activity), 20, 30, 120, 30);
        MenuItem share = menu(activity).findItem(R.id.share);
        // onPrepareSubMenu fills the share submenu with the targets; item 0 is then run as if
        // tapped.
        share.getActionProvider().onPrepareSubMenu(share.getSubMenu());
        share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        // The file is decoded as soon as the intent is seen, so the stroke must already be in it
        // by the time a target would receive it.
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(isDark(decode(file).getPixel(70, 30)));
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSaveExitOrCancel() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The stroke leaves unsaved changes, which makes exit ask first.
        stroke(sketchView(activity), 20, 30, 120, 30);

        shadowOf(activity).clickMenuItem(R.id.exit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.exitWithoutSave),
                ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(activity.getString(R.string.cancel), ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertFalse(activity.isFinishing());
        // Leaving without saving finishes the activity once the posted work has run.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingFromTheLeaveQuestionQuitsOnceTheChosenFileIsWritten() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        stroke(sketchView(activity), 20, 30, 120, 30);
        shadowOf(activity).clickMenuItem(R.id.exit);
        // Cancel only closes the question; the activity stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.exit);
        // Save starts the file chooser instead of finishing at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // choose delivers the chooser's result; only after the file is written does the activity
        // finish.
        File saved = choose(activity, "quit" + System.nanoTime() + ".png");
        assertTrue(saved.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outputInsideTheAppDataFolderOrAUriNamingNoFileIsRefused() {
        // A refused request finishes in onCreate, so the activity goes no further.
        File inside = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "x.png");
        // An output file under the app's private data folder is refused; only create() is driven,
        // so the finish and the toast must both come from onCreate.
        SketchActivity privateOutput = Robolectric.buildActivity(SketchActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(inside))).create().get();
        assertTrue(privateOutput.isFinishing());
        assertEquals(privateOutput.getString(R.string.wrongRequestUri), ShadowToast.getTextOfLatestToast());

        // Resetting the toasts keeps the second check from passing on the first toast.
        ShadowToast.reset();
        // An http URI names no file and is refused the same way.
        SketchActivity noFile = Robolectric.buildActivity(SketchActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.parse("http://example.org/x.png"))).create().get();
        assertTrue(noFile.isFinishing());
        assertEquals(noFile.getString(R.string.wrongRequestUri), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolBoxIsKeptAcrossRuns() {
        ActivityController<SketchActivity> first = Robolectric.buildActivity(SketchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // select returns the chosen tool, so its size and colour can be set directly.
        Tool pen = select(first.get(), "Pen");
        pen.setSize(12);
        pen.setColor(Color.BLUE);
        ToolBox before = toolBoxView(first.get()).getToolBox();
        // Only pause runs, not destroy, so the tool box must already be stored by the time the
        // activity pauses.
        first.pause();

        ToolBox after = toolBoxView(start(new Intent(Intent.ACTION_MAIN))).getToolBox();
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getProvider(), after.get(i).getProvider());
        }
        // The selected tool, its size and its colour carry over too.
        assertEquals("Pen", after.getSelected().getProvider().getInternalName());
        assertEquals(12, after.getSelected().getSize(), 0);
        assertEquals(Color.BLUE, after.getSelected().getColor());
    }

    @Test
    public void saveFormatFollowsTheMimeTypeBeforeTheExtensionAndFallsBackToPng() throws Exception {
        File typed = png(new File(folder, "typed.png"), 20, 20, Color.WHITE);
        // image/jpeg wins over the .png name, so saving writes JPEG.
        SketchActivity activity = start(intent(Intent.ACTION_EDIT, typed, "image/jpeg"));
        shadowOf(activity).clickMenuItem(R.id.save);
        FileInputStream in = new FileInputStream(typed);
        assertEquals(0xFF, in.read());
        in.close();

        // Now a JPEG under a name that says neither: saved back as PNG.
        File other = new File(folder, "other.bmp");
        // The file, now JPEG, gets a name that implies neither format; renameTo must succeed, or
        // the second half would test a missing file.
        assertTrue(typed.renameTo(other));
        activity = start(intent(Intent.ACTION_EDIT, other, "image/*"));
        shadowOf(activity).clickMenuItem(R.id.save);
        in = new FileInputStream(other);
        // 0x89 is the first byte of a PNG file.
        assertEquals(0x89, in.read());
        in.close();
    }

    @Test
    public void fileChooserRefusesAnInvalidNameAndReturnsTheChosenFile() {
        SketchActivity activity = start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(R.id.save);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick).setup().get();
        View root = chooser.findViewById(android.R.id.content);
        EditText name = find(root, EditText.class);
        // The chooser offers Untitled.png as the default name.
        assertEquals("Untitled.png", name.getText().toString());

        // A blank name and a name with a path separator are both rejected, so the chooser stays
        // open.
        for (String invalid : new String[] { " ", "a/b.png" }) {
            name.setText(invalid);
            find(root, Button.class).performClick();
            assertFalse(chooser.isFinishing());
        }
        name.setText("fine.png");
        find(root, Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        File folder = pick.getParcelableExtra(FileChooserActivity._Rootpath);
        // The result holds exactly one File: the root folder joined with the name.
        assertEquals(java.util.Arrays.asList(new File(folder, "fine.png")),
                shadowOf(chooser).getResultIntent().getSerializableExtra(FileChooserActivity._Results));
    }
}
