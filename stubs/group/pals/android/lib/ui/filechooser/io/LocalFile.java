/*
 * Stand-in for group.pals' android-filechooser library, which no registry serves: a local file
 * that can be passed in an Intent.
 */
package group.pals.android.lib.ui.filechooser.io;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LocalFile extends File implements IFile, Parcelable {
	private static final long serialVersionUID = 1L;

	public LocalFile(File file) {
		super(file.getPath());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getPath());
	}

	public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
		@Override
		public LocalFile createFromParcel(Parcel source) {
			return new LocalFile(new File(source.readString()));
		}

		@Override
		public LocalFile[] newArray(int size) {
			return new LocalFile[size];
		}
	};
}
