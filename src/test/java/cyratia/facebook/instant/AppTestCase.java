package cyratia.facebook.instant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import media.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs each test on a device with the media-store stand-in and a Facebook user of its own on the
 * Graph API stand-in (stubs/graph.py), which the first test starts at surefire's https.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static Process graph;

	Application app;
	String token;

	@Before
	public void setUpDevice() throws Exception {
		if (graph == null) {
			// The stand-in prints a line once it listens, and ends when this JVM closes its input.
			graph = new ProcessBuilder("python3", "stubs/graph.py", System.getProperty("https.proxyPort"), "target/stub/cert.pem", "target/stub/key.pem").redirectError(new File("target/stub/graph.log")).start();
			graph.getInputStream().read();
		}
		Robolectric.setupContentProvider(WatchedMediaStore.class, "media");
		app = RuntimeEnvironment.getApplication();
		// A fresh token per test gives each test its own user, so earlier tests' albums and posts
		// don't show up.
		token = "test-" + System.nanoTime();
	}

	/** The media store, noting the thread and cursor of its last query. */
	public static class WatchedMediaStore extends MediaStoreProvider {
		/**
		 * Volatile because queries may run on a worker thread while the test thread reads these.
		 */
		static volatile Thread reader;
		static volatile Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			reader = Thread.currentThread();
			return cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	/** Writes a PNG of the given size at a path under external storage. */
	PhotoData photo(String path, int width, int height) throws IOException {
		PhotoData photo = new PhotoData();
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Nested paths such as DCIM/Camera need their folders. A folder that already exists is
		// fine.
		file.getParentFile().mkdirs();
		// The pixels are all black, and tests compare only sizes and paths.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		photo.absolutePath = file.getAbsolutePath();
		return photo;
	}

	/** Creates this test's "Instant Upload" album and stores it with the token, as the login does. */
	String signIn() {
		String albumId = FacebookHelper.createAlbum(app, token);
		DataStorage.put(app, "access_token", token);
		DataStorage.put(app, "album_id", albumId);
		return albumId;
	}

	/** Makes the active network a connected one of the given type, or none for -1. */
	void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// -1 leaves no active network, which Helper reports as unavailable.
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 50 ms give the 10 s. Idling the looper runs what worker threads posted to
		// it.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
