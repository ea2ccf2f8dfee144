package cyratia.facebook.instant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import facebook.SignIn;

/**
 * The start: signs in to Facebook, finds or creates the "Instant Upload" album, stores the token
 * and album id, marks the photos already on the phone as done, starts the upload service and
 * opens the album.
 */
public class LoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(SignIn.signIn(LoginActivity.this, Enums.APP_ID));
			}
		});

		findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
			}
		});
	}

	/**
	 * An existing album is reused, and one is created only when none is found. If both give null,
	 * nothing is stored and no screen opens.
	 */
	void login(final String accessToken) {
		// The album calls go to the network, so they run on a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String albumId = FacebookHelper.getAlbumId(LoginActivity.this, accessToken);
				if (albumId == null) {
					albumId = FacebookHelper.createAlbum(LoginActivity.this, accessToken);
				}
				if (albumId == null) {
					Log.e("LoginActivity", "No album");
					return;
				}

				// The service reads these two values, so they are stored before it starts.
				DataStorage.put(LoginActivity.this, "access_token", accessToken);
				DataStorage.put(LoginActivity.this, "album_id", albumId);

				// Photos already on the phone are marked done here, so the service uploads only
				// later ones.
				MediaHelper.initialize(LoginActivity.this);

				startService(new Intent(LoginActivity.this, BackgroundService.class));
				startActivity(new Intent(LoginActivity.this, AlbumActivity.class));
			}
		}).start();
	}
}
