/*
 * Hosts a drawing editor around a SketchView, taking the source picture, the save target and the
 * image format from the launching intent. onCreate either hands a capture request to another app's
 * camera or loads the input, resolves the output file, and wires view changes to a menu refresh.
 * Menu actions save directly or through a file chooser, and the chosen file later drives both the
 * share intent and the result given back to the caller. State shared across these steps lives in
 * fields such as output, compressFormat, pickFile and quitAfterSave. finish() is overridden to ask
 * before unsaved work is lost, while forceFinish() skips that check.
 */
package com.talnodor.sketch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.DownSamplebleBitmapDrawable;
import com.talnodor.sketch.intent.OpenMode;
import com.talnodor.sketch.io.FileHelper;
import com.talnodor.sketch.view.SketchView;

import de.sellerix.common.ui.color.ColorSelectorDialog;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.LocalFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import my.talnodor.common.io.FSHelper;
import my.talnodor.common.io.UriHelper;

public class SketchActivity extends SherlockActivity {
	/**
	 * Used when this activity relaunches itself in EDIT mode on a fresh camera shot; its result is
	 * passed straight back to the caller.
	 */
	private static final int REQUEST_CODE_EDIT_THEN_QUIT_SELF = 3;
	protected static final int REQUEST_CODE_PICK_DESTS_FOR_SAVE = 1;
	private static final int REQUEST_CODE_OPEN_CAMERA_FOR_NEW = 2;
	SketchView sketchView;
	/**
	 * File that save writes to; set in configOutput and replaced by the chooser's pick.
	 */
	private File output;
	private Uri input;
	/**
	 * Chosen once in configOutput; it sets both the saved encoding and the MIME type of the share
	 * intent.
	 */
	private Bitmap.CompressFormat compressFormat;

	private ShareActionProvider shareActionProvider;
	private File fileForShare;
	/**
	 * Kept in the saved instance state so that recreating the activity while the camera is open
	 * does not launch the camera a second time.
	 */
	private boolean cameraOpened = false;
	/**
	 * Remembered across the chooser round trip, so the save() that follows the pick still knows
	 * whether to return a result and quit.
	 */
	private boolean quitAfterSave = false;
	/**
	 * Target URI the caller passed with EXTRA_OUTPUT; used as the photo's location when the camera
	 * returns no data URI.
	 */
	private Uri camExtraOutput;
	/**
	 * True when the user must pick a destination before the first save; cleared once a file has
	 * been chosen.
	 */
	private boolean pickFile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			cameraOpened = savedInstanceState.getBoolean("cameraOpened",
					false);
			camExtraOutput = savedInstanceState.getParcelable("camExtraOutput");
		}
		
		// A capture request is forwarded to a camera app, but the editor UI is still built below;
		// when the camera returns, an EDIT instance of this activity does the actual editing.
		if (getIntent().getAction().equals(
				MediaStore.ACTION_IMAGE_CAPTURE)
				&& !cameraOpened) {
			startCameraActivity();
		}

		// Called before the layout is inflated, so the new view starts from the default sampling.
		DownSamplebleBitmapDrawable.resetGlobalSampleSize();
		setContentView(R.layout.main);
		findViews();
		configInput();
		loadInput();
		configOutput();
		listenToSketchViewChange();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("cameraOpened", cameraOpened);
		outState.putParcelable("camExtraOutput", camExtraOutput);
		super.onSaveInstanceState(outState);
	}

	private void startCameraActivity() {
		Intent camIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The caller's output URI is forwarded so the camera writes the photo straight to where
		// the caller wants it.
		camExtraOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (camExtraOutput != null) {
			camIntent.putExtra(MediaStore.EXTRA_OUTPUT, camExtraOutput);
		}

		// Pick another app's camera, preferring a system one
		String cameraPackage = null;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(camIntent, 0);
		// The last non-self app seen is kept, unless a system app comes first, which stops the
		// loop. For example, with [this app, A, system B, C] the loop skips this app, keeps A,
		// then keeps B and stops, so B opens; with no system app, C would open.
		for (ResolveInfo info : infos) {
			String packageName = info.activityInfo.packageName;
			if (packageName.equals(this.getPackageName())) {
				continue;
			}
			cameraPackage = packageName;
			// An app that cannot be looked up stays as the current candidate and the loop goes on.
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(
						packageName, 0);
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					break;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (cameraPackage == null) {
			Toast.makeText(this, R.string.noCameraApp, Toast.LENGTH_SHORT)
					.show();
		} else {
			camIntent.setPackage(cameraPackage);
			startActivityForResult(camIntent,
					REQUEST_CODE_OPEN_CAMERA_FOR_NEW);
			cameraOpened = true;
		}
	}

	private void configInput() {
		String action = getIntent().getAction();
		// PICK has no input, so sketchView.load receives null.
		if (action.equals(Intent.ACTION_PICK)) {
			input = null;
		} else if (action.equals(Intent.ACTION_SEND)) {
			// Only a single stream is supported for SEND
			input = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		} else {
			input = getIntent().getData();
		}
	}

	/**
	 * A picture that cannot be read ends the activity at once, bypassing the unsaved-work prompt.
	 */
	private void loadInput() {
		try {
			sketchView.load(input);
		} catch (IOException e) {
			Toast.makeText(this, R.string.openError, Toast.LENGTH_LONG).show();
			forceFinish();
		}
	}

	private void configOutput() {
		Uri startingUri = null;
		// The caller's EXTRA_OUTPUT takes priority over the input URI, both for the save target
		// and for choosing the format.
		Uri outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (outputUri != null) {
			startingUri = outputUri;
		} else if (input != null) {
			startingUri = input;
		}
		compressFormat = getCompressFormat(startingUri, getIntent().getType());

		if (startingUri != null) {
			try {
				output = UriHelper.imageUriToFile(this, startingUri);
			} catch (URISyntaxException e) {
				Toast.makeText(this, R.string.wrongRequestUri,
						Toast.LENGTH_LONG).show();
				forceFinish();
				return;
			}
			// A target that resolves into this app's private data directory is refused, so a
			// caller's URI cannot make the editor write over its own files.
			if (output != null && isInsideAppDataDir(output)) {
				output = null;
				Toast.makeText(this, R.string.wrongRequestUri,
						Toast.LENGTH_LONG).show();
				forceFinish();
				return;
			}
		}

		OpenMode openMode = getOpenMode();
		// With no usable target, a new file name is made whose extension matches compressFormat.
		// GET_CONTENT saves straight to the share file, since that file is what gets returned to
		// the caller.
		if (output == null) {
			String ext;
			if (compressFormat == Bitmap.CompressFormat.JPEG) {
				ext = ".jpg";
			} else {
				ext = ".png";
			}
			if (openMode == OpenMode.GET_CONTENT) {
				output = FileHelper.getFileForShare(getResources(), ext);
			} else {
				output = FileHelper.getUntitledFile(getResources(), ext);
			}
			setFileForShare(FileHelper.getFileForShare(getResources(), ext));
		} else {
			setFileForShare(output);
		}

		// In these modes the first save opens the file chooser instead of writing to output
		// directly.
		pickFile = openMode == OpenMode.MAIN
				|| openMode == OpenMode.SEND
				|| openMode == OpenMode.VIEW;
	}

	private boolean isInsideAppDataDir(File file) {
		try {
			// Canonical paths resolve links and ".." parts before comparing. The separator is
			// added so that a sibling such as "/data/data/app2" does not match "/data/data/app".
			// Paths that cannot be resolved count as inside and are therefore refused.
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	private Bitmap.CompressFormat getCompressFormat(Uri uri, String type) {
		// An explicit MIME type wins. Otherwise the file extension decides, so with no type and a
		// file named "a.jpe" the result is JPEG. Anything unrecognised falls back to PNG.
		if (type != null) {
			if (type.equals("image/jpeg")) {
				return Bitmap.CompressFormat.JPEG;
			} else if (type.equals("image/png")) {
				return Bitmap.CompressFormat.PNG;
			}
		}
		if (uri != null) {
			try {
				File f = UriHelper.imageUriToFile(this, uri);
				String name = f.getName();
				String extension = FSHelper.getExtension(name);

				if (extension.equals(".png")) {
					return Bitmap.CompressFormat.PNG;
				} else if (extension
						.equals(".jpeg")
						|| extension.equals(".jpg") || extension.equals(".jpe")
						|| extension.equals(".jfif")) {
					return Bitmap.CompressFormat.JPEG;
				}
			} catch (URISyntaxException e) {
			}
		}

		return Bitmap.CompressFormat.PNG;
	}

	private void listenToSketchViewChange() {
		// Each change in save, undo or redo state rebuilds the options menu, so
		// onCreateOptionsMenu can set the matching enabled state and titles again.
		sketchView.setObserver(new SketchView.SketchObserver() {

			@Override
			public void onSaveStatusChanged(boolean saved) {
				invalidateOptionsMenu();
			}

			@Override
			public void onUndoableChanged(boolean undoable) {
				invalidateOptionsMenu();
			}

			@Override
			public void onRedoableChanged(boolean redoable) {
				invalidateOptionsMenu();
			}

		});
	}

	private void findViews() {
		sketchView = (SketchView) findViewById(R.id.sketchView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The shared items come first; the mode-specific file actions are then added from the menu
		// chosen by the switch below.
		inflater.inflate(R.menu.handraw_general, menu);
		int menuRes = 0;
		OpenMode openMode = getOpenMode();
		switch (openMode) {
		case MAIN:
			menuRes = R.menu.handraw_file_menu_action_main;
			break;
		case EDIT:
			menuRes = R.menu.handraw_file_menu_action_edit;
			break;
		case VIEW:
			menuRes = R.menu.handraw_file_menu_action_view;
			break;
		case GET_CONTENT:
			menuRes = R.menu.handraw_file_menu_action_get_content;
			break;
		case SEND:
			menuRes = R.menu.handraw_file_menu_action_send;
			break;
		}
		inflater.inflate(menuRes, menu);

		modifySaveItem(menu);
		modifyUndoRedoItem(menu);
        // Obtain the ShareActionProvider
        MenuItem shareItem = menu.findItem(R.id.share);
        shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null) {
        	// The picture is written to fileForShare when a share target is picked; the listener
        	// returns true only when that write failed.
        	shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
				
				@Override
				public boolean onShareTargetSelected(
						ShareActionProvider source, Intent intent) {
					return !saveForShare();
				}
			});
        	// The provider exists only after the menu is inflated, so the intent built earlier
        	// through setFileForShare is applied here.
        	refreshShareIntent();
        }

		return true;
	}
	
	private void refreshShareIntent() {
		// Set the share intent
		if (shareActionProvider != null) {
			String mime;
			if (compressFormat == Bitmap.CompressFormat.PNG) {
				mime = "image/png";
			} else {
				mime = "image/jpeg";
			}
			Uri file = Uri.fromFile(fileForShare);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(mime);
			intent.putExtra(Intent.EXTRA_STREAM, file);
			String appName = getString(R.string.app_name);
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			intent.putExtra(Intent.EXTRA_TEXT, "#" + appName + "#");	// tag
			shareActionProvider.setShareIntent(intent);
		}
	}
	
	private void setFileForShare(File fileForShare) {
		this.fileForShare = fileForShare;
		refreshShareIntent();
	}

	private void modifyUndoRedoItem(Menu menu) {
		// Undo and redo are enabled only when the view reports at least one step. Items missing
		// from the current mode's menu are skipped.
		boolean undoable = sketchView.getMaxUndo() > 0;
		MenuItem undoItem = menu.findItem(R.id.undo);
		if (undoItem != null) {
			undoItem.setEnabled(undoable);
		}
		
		boolean redoable = sketchView.getMaxRedo() > 0;
		MenuItem redoItem = menu.findItem(R.id.redo);
		if (redoItem != null) {
			redoItem.setEnabled(redoable);
		}
	}

	private void modifySaveItem(Menu menu) {
		boolean saved = sketchView.saved();
		MenuItem saveItem = menu.findItem(R.id.save);
		if (saveItem != null) {
			// Once the sketch is saved, the save item is disabled and its title changes to the
			// "saved" text.
			saveItem.setEnabled(!saved);
			saveItem.setTitle(saved ? R.string.saved : R.string.save);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both go through the overridden finish(), which asks first when the sketch has unsaved
		// changes.
		case R.id.exit:
		case R.id.cancel:
			finish();
			break;

		case R.id.done:
			save(true);
			break;

		case R.id.save:
			save(false);
			break;

		case R.id.undo:
			sketchView.undo();
			break;

		case R.id.redo:
			sketchView.redo();
			break;

		case R.id.backgroundColor:
			ColorSelectorDialog d = new ColorSelectorDialog(this,
					new ColorSelectorDialog.OnColorChangedListener() {

						@Override
						public void colorChanged(int color) {
							sketchView.setPictureBackground(color);
							sketchView.invalidate();
						}
					}, sketchView.getPictureBackgroundSetting());
			d.setCancelable(true);
			d.setTitle(R.string.backgroundColor);
			d.show();
			break;

		}
		// The superclass result is returned for every item, including the ones handled here.
		return super.onOptionsItemSelected(item);
	}

	private boolean saveForShare() {
		boolean successful = true;
		try {
			sketchView.saveForShare(fileForShare, compressFormat);
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, R.string.shareErrorDueToOOM, Toast.LENGTH_LONG)
					.show();
			successful = false;
		} catch (IOException e) {
			Toast.makeText(this, R.string.shareErrorDueToIOException,
					Toast.LENGTH_LONG).show();
			successful = false;
		}
		return successful;
	}

	private OpenMode getOpenMode() {
		return OpenMode.fromIntentAction(getIntent().getAction());
	}

	private void save(boolean quitAfterSave) {
		// Stored for the follow-up save() that runs after the chooser returns.
		this.quitAfterSave = quitAfterSave;
		boolean saved = determineDestsAndSave();
		// When the chooser was opened, determineDestsAndSave returns false, so the quit happens
		// later, from onActivityResult.
		if (quitAfterSave && saved) {
			putIntoIntentAndFinish();
		}
	}

	private void save() {
		save(quitAfterSave);
	}

	private boolean determineDestsAndSave() {
		boolean saveSucceeded = false;
		if (!pickFile) {
			saveSucceeded = saveAtPreparedDests();
		} else {
			startPickDestActivity();
		}
		return saveSucceeded;
	}

	private void startPickDestActivity() {
		Intent intent = new Intent(this, FileChooserActivity.class);
		// The chooser opens in save mode at the folder of the current output file, with its name
		// suggested.
		intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(
				output.getParentFile()));
		intent.putExtra(FileChooserActivity._SaveDialog, true);
		intent.putExtra(FileChooserActivity._DefaultFilename, output.getName());
		startActivityForResult(intent,
				REQUEST_CODE_PICK_DESTS_FOR_SAVE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_DESTS_FOR_SAVE:
			if (resultCode == RESULT_OK && data != null) {
				List<LocalFile> files = (List<LocalFile>) data
						.getSerializableExtra(FileChooserActivity._Results);
				// Only the first chosen file is used. Clearing pickFile makes save() write there
				// directly instead of opening the chooser again.
				if (files.size() > 0) {
					output = files.get(0);
					setFileForShare(output);
					pickFile = false;
					save();
				}
			}
			break;
		case REQUEST_CODE_OPEN_CAMERA_FOR_NEW:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				Uri uri = null;
				// The camera's returned URI is used first, then the caller's EXTRA_OUTPUT. With
				// neither, or on cancel, the activity ends.
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else if (camExtraOutput != null) {
					uri = camExtraOutput;
				}
				if (uri != null) {
					intent.setDataAndType(uri, "image/*");
					intent.setAction(Intent.ACTION_EDIT);
					intent.setPackage(getPackageName());
					startActivityForResult(intent,
							REQUEST_CODE_EDIT_THEN_QUIT_SELF);
					// Leaves the switch so the forceFinish below is skipped while the editor
					// instance is running.
					break;
				}
			}
			forceFinish();
			break;
		case REQUEST_CODE_EDIT_THEN_QUIT_SELF:
			// The edit instance's result, including a cancel, becomes this activity's result.
			setResult(resultCode, data);
			forceFinish();
		default:
			break;
		}
	}

	private boolean saveAtPreparedDests() {
		try {
			// The parent folders are created first, so a new untitled path can be written to. The
			// gallery scan runs only after the write succeeds.
			prepareSaveFolders();
			sketchView.save(output, compressFormat);
			requestGalleryRefresh();
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, R.string.saveErrorDueToOOM, Toast.LENGTH_LONG)
					.show();
			return false;
		} catch (IOException e) {
			Toast.makeText(this, R.string.saveErrorDueToIOException,
					Toast.LENGTH_LONG).show();
			return false;
		} catch (Throwable e) {
			Toast.makeText(this, R.string.saveError, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void requestGalleryRefresh() {
		MediaScannerConnection.scanFile(this,
				new String[] { output.toString() }, null, null);
	}

	private void prepareSaveFolders() {
		File parent = output.getParentFile();
		parent.mkdirs();
	}

	public void putIntoIntentAndFinish() {
		Intent intent = new Intent();
		Uri uri;
		// GET_CONTENT callers receive a content URI for the saved image; every other mode receives
		// a file URI.
		if (getOpenMode() == OpenMode.GET_CONTENT) {
			uri = UriHelper.getImageContentUri(this, output);
		} else {
			uri = Uri.fromFile(output);
		}
		intent.setData(uri);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		// The tool settings are handed to the view each time the activity leaves the foreground.
		sketchView.saveToolBox();
		super.onPause();
	}

	@Override
	public void finish() {
		// Closes only when the view reports no unsaved work; otherwise the user chooses save,
		// discard or cancel.
		if (sketchView.saved()) {
			super.finish();
		} else {
			askSaveOrQuit();
		}
	}
	
	/**
	 * Closes without the unsaved-work check. Used for errors, the camera hand-off and discarding.
	 */
	public void forceFinish() {
		super.finish();
	}
	
	private void askSaveOrQuit() {
		new AlertDialog.Builder(this)
				.setCancelable(true)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves and then quits, but only if the save succeeds or after the chooser
						// returns with a file.
						save(true);
					}
				})
				.setNegativeButton(R.string.exitWithoutSave,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								forceFinish();
							}
						}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					// Cancel only closes the dialog and keeps the editor open.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
