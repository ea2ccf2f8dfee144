/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * "media" authority that lists the image files found under external storage, with the columns of
 * MediaStore.Images. Tests and runs register it (Robolectric.setupContentProvider).
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Here the uri, selection, its arguments and the sort order are all ignored, and rows come
	 * folder by folder in sorted file order. The device's media store filters and sorts by those
	 * arguments.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		addImages(cursor, Environment.getExternalStorageDirectory());
		return cursor;
	}

	private static void addImages(MatrixCursor cursor, File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String mimeType = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isDirectory()) {
				addImages(cursor, file);
			} else if (mimeType != null && mimeType.startsWith("image/")) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
				row.add(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
				row.add(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
				row.add(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
				row.add(MediaStore.Images.ImageColumns.DATE_ADDED, file.lastModified() / 1000);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
