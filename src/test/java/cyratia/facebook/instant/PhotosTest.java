/*
 * Tests the camera photo screen and MediaHelper's tracking of new, processing and uploaded photos.
 * The media-store provider lists every image under external storage, so each test places files by
 * path to choose what counts as a camera photo.
 */
package cyratia.facebook.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PhotosTest extends AppTestCase {

	@Test
	public void showsUpToFifteenCameraPhotos() throws Exception {
		photo("DCIM/Camera/a.png", 40, 30);
		photo("DCIM/Camera/b.png", 40, 30);
		// Pictures/other.png lies outside the camera folder, so the screen shows two photos.
		photo("Pictures/other.png", 40, 30);

		ActivityController<ShowPhotosActivity> screen = Robolectric.buildActivity(ShowPhotosActivity.class).setup();
		final ViewGroup feed = (ViewGroup) screen.get().findViewById(R.id.feed);

		assertEquals(2, feed.getChildCount());
		until(() -> ((ImageView) feed.getChildAt(0)).getDrawable() != null && ((ImageView) feed.getChildAt(1)).getDrawable() != null);
		// A stop and restart must not add the photos a second time.
		screen.pause().stop().restart().resume();
		assertEquals(2, feed.getChildCount());

		// 14 more makes 16 camera photos, one over the 15 the screen shows.
		for (int i = 0; i < 14; i++) {
			photo("DCIM/Camera/c" + i + ".png", 4, 3);
		}
		assertEquals(15, ((ViewGroup) Robolectric.buildActivity(ShowPhotosActivity.class).setup().get().findViewById(R.id.feed)).getChildCount());
	}

	@Test
	public void tracksUploadsByPath() throws Exception {
		PhotoData a = photo("DCIM/a.png", 4, 3);
		// A lower-case dcim folder counts too but Download does not, which gives two new photos.
		photo("dcim/b.png", 4, 3);
		photo("Download/c.png", 4, 3);

		List<PhotoData> photos = MediaHelper.getNewPhotos(app);
		assertEquals(2, photos.size());
		// getNewPhotos must close its cursor once it has read the rows.
		assertTrue(WatchedMediaStore.cursor.isClosed());
		// The date comes from the file's modification time, kept in seconds, so it falls within a
		// minute of now.
		assertTrue(Math.abs(photos.get(0).date.getTime() - System.currentTimeMillis()) < 60000);

		// A photo marked processing still counts as new; only an uploaded one drops out, and
		// initialize marks all the rest as done.
		MediaHelper.setProcessing(app, a);
		assertEquals(2, MediaHelper.getNewPhotos(app).size());
		MediaHelper.setUploaded(app, a);
		assertEquals(1, MediaHelper.getNewPhotos(app).size());
		MediaHelper.initialize(app);
		assertEquals(0, MediaHelper.getNewPhotos(app).size());
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringHelper.md5("abc"));
	}
}
