/*
 * Shows the stored album's photos as a vertical feed. A worker thread fetches the photo list over
 * the network, then posts one task per photo to the main thread. Each task inflates a feed item,
 * sizes its image to the screen width, and wires its share button to open ShareActivity with the
 * photo's URL and size. The Handler field links the two threads.
 */
package cyratia.facebook.instant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AlbumActivity extends Activity {

	/**
	 * Created while the activity is constructed on the main thread, so tasks posted to it run
	 * there, where views may be touched.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_feed);

		loadImages();
	}

	void loadImages() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewGroup feed = (ViewGroup) findViewById(R.id.feed_list);

		// The fetch does network I/O, which must stay off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<FacebookHelper.FqlPhoto> photos;
				try {
					photos = FacebookHelper.getPhotos(AlbumActivity.this);
				} catch (Exception e) {
					// Offline or signed out: the feed stays empty.
					Log.e("AlbumActivity", String.valueOf(e.getMessage()));
					return;
				}

				for (final FacebookHelper.FqlPhoto photo : photos) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							// Inflated without a parent, so the item gets addView's default layout
							// params when it is added to the feed.
							View item = inflater.inflate(R.layout.feed_top_item, null);

							String photoUrl = photo.src_big;
							ManagedImageView image = (ManagedImageView) item.findViewById(R.id.image);

							image.setImage(Uri.parse(photoUrl));

							// convertToPixels scales the photo's size by the screen density; only the
							// ratio matters to fillWidth.
							float width = MediaHelper.convertToPixels(AlbumActivity.this, photo.src_big_width);
							float height = MediaHelper.convertToPixels(AlbumActivity.this, photo.src_big_height);

							// Example: a 720x480 photo at density 2 becomes 1440x960; on a
							// 1080-pixel-wide screen the image is laid out at 1080x720.
							image.setLayoutParams(MediaHelper.fillWidth(AlbumActivity.this, width, height));
							TextView share = (TextView) item.findViewById(R.id.share_button);
							share.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(AlbumActivity.this, ShareActivity.class);
									intent.putExtra("source", photo.src_big);
									intent.putExtra("width", photo.src_big_width);
									intent.putExtra("height", photo.src_big_height);
									startActivity(intent);
								}
							});

							feed.addView(item);
						}
					});
				}
			}
		}).start();
	}

}
