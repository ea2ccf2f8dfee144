/*
 * Lists the device's camera images from MediaStore and tracks each one's upload state in
 * DataStorage under the MD5 of its path: absent, "running" or "ok". getNewPhotos returns the
 * images not yet marked "ok", BackgroundService marks them through setProcessing and setUploaded,
 * and initialize marks every current image as "ok". The remaining methods size image views to the
 * screen width while keeping a photo's aspect ratio.
 */
package cyratia.facebook.instant;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaHelper {

	public static List<PhotoData> getPhotos(Context context) {
		final String[] projection = { MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA, };
		// With no selection or sort order, every external image comes back in the provider's
		// default order.
		final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

		List<PhotoData> photos = new ArrayList<PhotoData>();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
			if (mimeType != null) {
				if (mimeType.startsWith("image/")) {
					try {
						// A failure while reading this row, such as a null DATA path, drops only
						// this row.
						PhotoData photo = new PhotoData();
						// DATE_ADDED is stored in seconds, Date expects milliseconds.
						photo.date = new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000);
						photo.bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
						photo.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

						photo.absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						String lowerPath = photo.absolutePath.toLowerCase();
						
						if (photo.absolutePath.contains("/DCIM/") || photo.absolutePath.contains("/Dcim/") || lowerPath.contains("/dcim/") || lowerPath.contains("/dc\u0131m/")) {
							photos.add(photo);
						}

					} catch (Exception e) {
					}
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		return photos;
	}

	public static List<PhotoData> getNewPhotos(Context context) {

		List<PhotoData> photos = getPhotos(context);
		List<PhotoData> newPhotos = new ArrayList<PhotoData>();

		for (PhotoData photo : photos) {
			// Stays empty if hashing fails, so the image then counts as new.
			String uploaded = "";
			try {
				String hashed = StringHelper.md5(photo.absolutePath);
				uploaded = DataStorage.get(context, hashed);
			} catch (Exception e) {
			}

			// Both an absent mark and "running" count as new, so an interrupted upload is retried.
			if (uploaded == null || !uploaded.equals("ok")) {
				newPhotos.add(photo);
			}
		}

		return newPhotos;
	}

	public static void setUploaded(Context context, PhotoData photo) {
		String hashed = StringHelper.md5(photo.absolutePath);
		DataStorage.put(context, hashed, "ok");
	}

	public static void setProcessing(Context context, PhotoData photo) {
		String hashed = StringHelper.md5(photo.absolutePath);
		DataStorage.put(context, hashed, "running");
	}

	public static void setNull(Context context, PhotoData photo) {
		String hashed = StringHelper.md5(photo.absolutePath);
		DataStorage.remove(context, hashed);
	}

	public static boolean isProcessing(Context context, PhotoData photo) {
		try {
			String hashed = StringHelper.md5(photo.absolutePath);
			String result = DataStorage.get(context, hashed);
			if (result != null && result.equals("running")) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * After this runs, only images added later, or moved to a new path, count as new.
	 */
	public static void initialize(Context context) {
		List<PhotoData> photos = getPhotos(context);
		for (PhotoData photo : photos) {
			String hashed = StringHelper.md5(photo.absolutePath);
			DataStorage.put(context, hashed, "ok");
		}
	}

	public static float convertToPixels(Context context, int dps) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int pixels = (int) (dps * scale + 0.5f);

		return pixels;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static RelativeLayout.LayoutParams fillWidth(Context context, float originalWidth, float originalHeight) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// The height keeps the aspect ratio: a screen width of 1080 with an original of 1440x960
		// gives 1080*960/1440 = 720.
		return new RelativeLayout.LayoutParams(width, (int) (width * originalHeight / originalWidth));

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static LinearLayout.LayoutParams fillLinearWidth(Context context, float originalWidth, float originalHeight) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		return new LinearLayout.LayoutParams(width, (int) (width * originalHeight / originalWidth));

	}
}
