/*
 * Tests sign-in end to end and the settings screen. The login button must create the album, store
 * the token and album id, start the service and the album screen, and mark photos already on the
 * phone as done. The settings defaults are checked, then a changed value is shown to alter what a
 * service pass does.
 */
package cyratia.facebook.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.restfb.DefaultFacebookClient;
import com.restfb.types.Album;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTestCase {

	@Test
	public void loginSetsUpAlbumAndService() throws Exception {
		// old.png exists before login, so MediaHelper.initialize during login must keep it from
		// being uploaded.
		photo("DCIM/Camera/old.png", 40, 30);
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final ShadowActivity screen = shadowOf(activity);

		activity.findViewById(R.id.login_button).performClick();
		// Login runs on a worker thread that starts AlbumActivity last, so its arrival means the
		// stores and the service start are done.
		until(() -> screen.peekNextStartedActivity() != null);
		assertEquals(AlbumActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		String albumId = DataStorage.get(app, "album_id");
		List<Album> albums = new DefaultFacebookClient(DataStorage.get(app, "access_token")).fetchConnection("me/albums", Album.class).getData();
		assertEquals(1, albums.size());
		assertEquals("Instant Upload", albums.get(0).getName());
		assertEquals(albumId, albums.get(0).getId());

		photo("DCIM/Camera/new.png", 20, 50);
		// The next line reads the album at once, so this pass finishes before startService
		// returns. Only new.png goes up, and its height of 50 tells it apart from old.png at 30.
		BackgroundService.startService(app);
		assertEquals(1, FacebookHelper.getPhotos(app).size());
		assertEquals(50, (int) FacebookHelper.getPhotos(app).get(0).src_big_height);

		// With the stored id gone, a second login must find the existing album instead of making a
		// second one.
		DataStorage.remove(app, "album_id");
		activity.findViewById(R.id.login_button).performClick();
		until(() -> screen.peekNextStartedActivity() != null);
		assertEquals(albumId, DataStorage.get(app, "album_id"));
	}

	@Test
	public void settingsScreenEditsWhatTheServiceReads() throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference upload = (CheckBoxPreference) settings.findPreference("upload_service_setting");
		ListPreference when = (ListPreference) settings.findPreference("when_to_upload_setting");
		assertTrue(upload.isChecked());
		assertEquals("0", when.getValue());
		// The second entry is Wi-Fi only, so value "1" selects it, as the pass below relies on.
		assertEquals("WiFi only", when.getEntries()[1]);

		when.setValue("1");
		signIn();
		photo("DCIM/Camera/a.png", 40, 30);
		network(ConnectivityManager.TYPE_MOBILE);
		BackgroundService.startService(app);
		// On a mobile network with Wi-Fi only chosen, the pass uploads nothing and the photo is
		// still new.
		assertEquals(1, MediaHelper.getNewPhotos(app).size());
	}
}
