/*
 * Tests the album feed, the share screen and album lookup against the Graph API server that
 * AppTestCase starts. Photos are uploaded directly with FacebookHelper, and Robolectric builds the
 * activities. until() turns the main looper while worker threads load images and call the network.
 * Each test has its own token, so it sees only its own albums and posts.
 */
package cyratia.facebook.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.restfb.DefaultFacebookClient;
import com.restfb.Parameter;
import com.restfb.types.FacebookType;
import com.restfb.types.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AlbumTest extends AppTestCase {

	@Test
	public void feedShowsAlbumNewestFirstWithShareButtons() throws Exception {
		String albumId = signIn();
		// b is uploaded second and is 20 by 50, so it is the newest and stands in portrait.
		FacebookHelper.uploadPhoto(app, token, albumId, photo("a.png", 40, 30));
		FacebookHelper.uploadPhoto(app, token, albumId, photo("b.png", 20, 50));

		Activity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		final ViewGroup feed = (ViewGroup) activity.findViewById(R.id.feed_list);
		// Waits for both rows and both images, because the images load on worker threads.
		until(() -> feed.getChildCount() == 2 && loaded(feed.getChildAt(0)) && loaded(feed.getChildAt(1)));

		View newest = feed.getChildAt(0).findViewById(R.id.image);
		// The newest photo is 20 wide and 50 tall, so its laid-out height exceeds its width.
		assertTrue(newest.getLayoutParams().height > newest.getLayoutParams().width);

		feed.getChildAt(0).findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The clicked row is the first one, so it must carry b's source and its 20 by 50 size.
		assertEquals(FacebookHelper.getPhotos(app).get(0).src_big, share.getStringExtra("source"));
		assertEquals(20, share.getIntExtra("width", 0));
		assertEquals(50, share.getIntExtra("height", 0));
	}

	private static boolean loaded(View item) {
		return ((ImageView) item.findViewById(R.id.image)).getDrawable() != null;
	}

	@Test
	public void feedWithoutSignInStaysEmpty() throws Exception {
		// Without a stored token, the feed's worker must neither crash nor add rows. A default
		// handler catches any exception thrown off the main thread, and the wait ends at either a
		// crash or an AlbumActivity log line.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		Activity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		until(() -> crash[0] != null || !ShadowLog.getLogsForTag("AlbumActivity").isEmpty());
		// The old handler is restored before the asserts, so a failing assert does not leave it
		// replaced.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.feed_list)).getChildCount());
	}

	@Test
	public void sharePostsMessageWithPhoto() throws Exception {
		String albumId = signIn();
		FacebookHelper.uploadPhoto(app, token, albumId, photo("a.png", 40, 30));
		String source = FacebookHelper.getPhotos(app).get(0).src_big;

		final Activity activity = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("source", source).putExtra("width", 40).putExtra("height", 30)).setup().get();
		// The decor view finds the image view by id, so this waits until the photo has loaded.
		until(() -> loaded(activity.getWindow().getDecorView()));
		((EditText) activity.findViewById(R.id.message)).setText("Look at this");
		activity.findViewById(R.id.share_button).performClick();
		// finish runs only after publish succeeds, so isFinishing shows that the post is done.
		until(activity::isFinishing);

		// This token's user has no other posts, so index 0 is the one just shared.
		Post post = new DefaultFacebookClient(token).fetchConnection("me/feed", Post.class).getData().get(0);
		assertEquals("Look at this", post.getMessage());
		assertEquals(source, post.getPicture());
	}

	@Test
	public void findsOrCreatesTheAlbum() {
		new DefaultFacebookClient(token).publish("me/albums", FacebookType.class, Parameter.with("name", "Holidays"));
		// An album with another name is not matched, so the lookup goes by album name.
		assertNull(FacebookHelper.getAlbumId(app, token));

		String albumId = FacebookHelper.createAlbum(app, token);
		assertNotNull(albumId);
		assertEquals(albumId, FacebookHelper.getAlbumId(app, token));
		// An empty token finds no album and gives null instead of throwing.
		assertNull(FacebookHelper.getAlbumId(app, ""));
	}
}
