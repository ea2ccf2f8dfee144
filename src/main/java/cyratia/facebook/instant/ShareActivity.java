/*
 * Shows the photo named by the "source" extra, sized from the "width" and "height" extras. The
 * share button posts the typed message to the user's feed through restfb, with that same source as
 * the picture, on a worker thread. Once the publish returns, it finishes the activity on the UI
 * thread.
 */
package cyratia.facebook.instant;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.restfb.DefaultFacebookClient;
import com.restfb.Parameter;
import com.restfb.types.FacebookType;

/**
 * Shows one album photo with a message field; the share button posts both to the user's feed.
 */
public class ShareActivity extends Activity {

	/**
	 * Made on the UI thread, so finish is posted back there after the worker's publish.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// One string feeds both the image view and the picture parameter of the post.
		final String source = getIntent().getStringExtra("source");

		ManagedImageView image = (ManagedImageView) findViewById(R.id.image);
		image.setImage(Uri.parse(source));
		image.setLayoutParams(MediaHelper.fillLinearWidth(this, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0)));

		final EditText message = (EditText) findViewById(R.id.message);

		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts, since views are
				// touched only there.
				final String text = message.getText().toString();

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							new DefaultFacebookClient(DataStorage.get(ShareActivity.this, "access_token")).publish("me/feed", FacebookType.class, Parameter.with("message", text), Parameter.with("picture", source));

							handler.post(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						} catch (Exception e) {
							// On failure the activity stays open, and a log line is the only
							// trace.
							Log.e("ShareActivity", String.valueOf(e.getMessage()));
						}
					}
				}).start();
			}
		});
	}
}
