/*
 * Loads a photo into this view without blocking the UI thread. A worker thread opens and decodes
 * the stream. The bitmap then goes back through a Handler made on the thread that built the view,
 * and that thread sets it.
 */
package cyratia.facebook.instant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its photo, a local path or an http(s) URL, off the UI thread.
 */
public class ManagedImageView extends ImageView {

	private Handler handler = new Handler();

	public ManagedImageView(Context context) {
		super(context);
	}

	public ManagedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final Uri uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A Uri with no scheme, such as a bare path from the media store, is read as a
					// local file; any other Uri is opened as a URL.
					InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();

					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Failures are only logged and the view keeps its earlier image.
					// String.valueOf turns a null message into the text "null" instead of crashing
					// the log call.
					Log.e("ManagedImageView", String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
}
