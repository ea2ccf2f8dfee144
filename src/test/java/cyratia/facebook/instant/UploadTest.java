/*
 * Tests BackgroundService passes: uploading new camera photos to the stored album, one
 * notification per pass, retrying after a failed upload, and honouring the network and the
 * settings. Two further tests check that the boot broadcast and the new-picture broadcast each
 * lead to a pass that runs off the main thread. A second start of the running service must not
 * begin a second loop.
 */
package cyratia.facebook.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UploadTest extends AppTestCase {

	@Test
	public void passUploadsNewCameraPhotosAndNotifies() throws Exception {
		signIn();
		photo("DCIM/Camera/a.png", 40, 30);
		photo("DCIM/Camera/b.png", 40, 30);

		// The pass finishes before this returns, so its results are checked right away.
		BackgroundService.startService(app);

		assertEquals(2, FacebookHelper.getPhotos(app).size());
		assertEquals(0, MediaHelper.getNewPhotos(app).size());
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		// One notification counts both photos, and tapping it opens ShowPhotosActivity.
		assertEquals("2 photo(s) were uploaded", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ShowPhotosActivity.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// A second pass finds nothing new, so the album keeps two photos.
		BackgroundService.startService(app);
		assertEquals(2, FacebookHelper.getPhotos(app).size());
	}

	@Test
	public void failedUploadIsTriedAgain() throws Exception {
		String albumId = signIn();
		PhotoData photo = photo("DCIM/Camera/a.png", 40, 30);
		// Album id 999 makes the upload fail, so the photo stays marked processing and not
		// uploaded.
		DataStorage.put(app, "album_id", "999");

		BackgroundService.startService(app);
		assertTrue(MediaHelper.isProcessing(app, photo));

		DataStorage.put(app, "album_id", albumId);
		// With the real album id back, the processing photo is uploaded on this pass.
		BackgroundService.startService(app);
		assertEquals(1, FacebookHelper.getPhotos(app).size());
		assertEquals(0, MediaHelper.getNewPhotos(app).size());
	}

	@Test
	public void passWaitsForNetworkSettingAndWifi() throws Exception {
		signIn();
		photo("DCIM/Camera/a.png", 40, 30);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

		// Three passes that must upload nothing: no network, upload turned off, then Wi-Fi only on
		// a mobile network.
		network(-1);
		BackgroundService.startService(app);
		network(ConnectivityManager.TYPE_MOBILE);
		settings.edit().putBoolean("upload_service_setting", false).commit();
		BackgroundService.startService(app);
		settings.edit().putBoolean("upload_service_setting", true).putString("when_to_upload_setting", "1").commit();
		BackgroundService.startService(app);
		assertEquals(1, MediaHelper.getNewPhotos(app).size());

		// A Wi-Fi network meets the Wi-Fi-only setting, so this pass uploads the photo.
		network(ConnectivityManager.TYPE_WIFI);
		BackgroundService.startService(app);
		assertEquals(0, MediaHelper.getNewPhotos(app).size());
	}

	@Test
	public void bootStartsTheService() throws Exception {
		signIn();
		photo("DCIM/Camera/a.png", 40, 30);

		// The broadcast reaches the app's boot receiver only once the main looper runs.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// The intent is resolved through the package manager, so it may name the service either by
		// class or by action.
		assertEquals(BackgroundService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

		// Two start commands on one service check that the second does not begin another loop.
		Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1).startCommand(0, 2);
		until(() -> MediaHelper.getNewPhotos(app).isEmpty());
		assertEquals(1, FacebookHelper.getPhotos(app).size());
		// Only one loop runs, however often the service is started.
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(BackgroundService.class.getName() + "$"))).count());
	}

	@Test
	public void newCameraPictureIsUploaded() throws Exception {
		signIn();
		photo("DCIM/Camera/a.png", 40, 30);

		// Robolectric registers manifest receivers by their actions alone, so the broadcast carries
		// no image type here.
		app.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE"));
		shadowOf(Looper.getMainLooper()).idle();

		// The broadcast starts a pass on a worker thread, and a photo in the album shows that it
		// ran.
		until(() -> FacebookHelper.getPhotos(app).size() == 1);
		// The pass uses the network, which Android forbids on the main thread.
		assertNotSame(Looper.getMainLooper().getThread(), WatchedMediaStore.reader);
	}
}
