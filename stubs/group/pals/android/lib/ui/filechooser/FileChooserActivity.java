/*
 * Stand-in for group.pals' android-filechooser library, which no registry serves: the save dialog
 * that SketchActivity opens, built in code. It shows the root folder and a file name field; save
 * returns the file in that folder, BACK cancels.
 */
package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import group.pals.android.lib.ui.filechooser.io.LocalFile;
import group.pals.android.lib.ui.filechooser.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class FileChooserActivity extends Activity {
	public static final String _Rootpath = FileChooserActivity.class.getName() + ".rootpath";
	public static final String _SaveDialog = FileChooserActivity.class.getName() + ".save_dialog";
	public static final String _DefaultFilename = FileChooserActivity.class.getName()
			+ ".default_filename";
	public static final String _Results = FileChooserActivity.class.getName() + ".results";

	private LocalFile root;
	private EditText filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = getIntent().getParcelableExtra(_Rootpath);

		TextView folder = new TextView(this);
		folder.setText(root.getAbsolutePath());
		filename = new EditText(this);
		filename.setText(getIntent().getStringExtra(_DefaultFilename));
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(folder);
		layout.addView(filename);
		layout.addView(save);
		setContentView(layout);
	}

	private void save() {
		String name = filename.getText().toString();
		if (!Utils.isFilenameValid(name)) {
			Toast.makeText(this, "Invalid file name", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<LocalFile> results = new ArrayList<LocalFile>();
		results.add(new LocalFile(new File(root, name.trim())));
		setResult(RESULT_OK, new Intent().putExtra(_Results, results));
		finish();
	}
}
