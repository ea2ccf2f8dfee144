package cyratia.facebook.instant;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the upload settings that BackgroundService reads from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys defined there, upload_service_setting and when_to_upload_setting, are the ones
		// BackgroundService reads.
		addPreferencesFromResource(R.xml.preferences);
	}
}
