/*
 * Runs the upload pass, which stops unless the network, the upload preference and, when required,
 * WiFi allow it. The pass lists camera images not yet marked uploaded, uploads each to the stored
 * Facebook album, marks it, and then posts one notification for the batch. Per-image state lives
 * in DataStorage under a hash of the path, so passes started by the loop thread and by other
 * callers share it. Once started, the service reruns the pass every 30 seconds on a single
 * background thread.
 */
package cyratia.facebook.instant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.TimerTask;

public class BackgroundService extends Service {

	private LogTask mLogTask;

	/**
	 * Set once and never cleared, so repeated start requests reuse the one loop thread.
	 */
	private boolean mLooping;

	/**
	 * Does network I/O and must run off the main thread, as its callers here do.
	 */
	public static void startService(Context context) {

		Log.i("Service", "Started");

		if (!Helper.isNetworkAvailable(context)) {
			Log.i("Service", "Network not available");
			return;
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean uploadServiceSetting = sharedPrefs.getBoolean("upload_service_setting", true);

		if (!uploadServiceSetting) {
			Log.i("Service", "Upload Not Active");
			return;
		}

		String whenToUpload = sharedPrefs.getString("when_to_upload_setting", "0");

		// Any value other than "0" requires a WiFi connection
		if (!whenToUpload.equals("0") && !Helper.isWifiConnection(context)) {
			Log.i("Service", "Wifi is not active");
			return;
		}

		try {
			List<PhotoData> photos = MediaHelper.getNewPhotos(context);

			for (PhotoData photo : photos) {
				Log.i("Service", "Started Uploading");

				// A failed upload leaves the mark at running, which getNewPhotos treats as not
				// uploaded, so the next pass retries the image.
				MediaHelper.setProcessing(context, photo);

				try {
					// A missing album id makes uploadPhoto throw inside its own try; that surfaces
					// here as an UploadException and is only logged.
					FacebookHelper.uploadPhoto(context, DataStorage.get(context, "access_token"), DataStorage.get(context, "album_id"), photo);
					MediaHelper.setUploaded(context, photo);
				} catch (UploadException e) {
					Log.e("UploadException", String.valueOf(e.getMessage()));
				}

				Log.i("Service", "Finished Uploading");
			}

			// Counts every new image found in this pass, whether or not its upload succeeded.
			if (photos.size() != 0) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				int icon = R.drawable.icon_small;
				CharSequence tickerText = "Your new photos are on Facebook";
				long when = System.currentTimeMillis();

				Notification notification = new Notification(icon, tickerText, when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Random rnd = new Random();

				notification.number += Math.abs(rnd.nextInt());

				Intent intent = new Intent(context, ShowPhotosActivity.class);

				// Paths are joined with a trailing separator; for example, two images give
				// "/a.jpg|/b.jpg|".
				String photoUris = "";
				for (PhotoData photo : photos) {
					photoUris += photo.absolutePath + '|';
				}

				intent.putExtra("photoUris", photoUris);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras with the latest list.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(photos.size() + " photo(s) were uploaded").setContentText("Look at \"Instant Upload\" album to share").setContentIntent(pendingIntent).setShowWhen(true).build();

				// The fixed id 0 makes each batch notification replace the previous one.
				notificationManager.notify(0, notification);
			}

		} catch (Exception e) {
			Log.e("Service", String.valueOf(e.getMessage()));
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startid) {

		super.onStart(intent, startid);

		Log.i("Service", "started");

		if (mLooping) {
			return;
		}
		mLooping = true;

		// Repeats the scan every 30 seconds for as long as the process lives, in one loop however
		// often the service is started; an interrupt only logs and the loop goes on.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					BackgroundService.startService(BackgroundService.this);

					try {
						Thread.sleep(30000L);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Service", "ddestroyed");
	}

	private class LogTask extends TimerTask {

		@Override
		public void run() {
			BackgroundService.startService(BackgroundService.this);
		}
	}
}
