/*
 * Each time the activity starts, it clears its feed and shows the first 15 or fewer camera images
 * from MediaHelper.getPhotos as 100x100 pixel views.
 */
package cyratia.facebook.instant;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class ShowPhotosActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photos);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ViewGroup feed = (ViewGroup) findViewById(R.id.feed);
		feed.removeAllViews();

		List<PhotoData> photos = MediaHelper.getPhotos(this);

		String uris = "";

		for (int i = 0; i < 15 && i < photos.size(); i++) {
			PhotoData photo = photos.get(i);
			uris += photo.absolutePath + '|';
		}

		// Splitting "a|b|" drops the trailing empty piece. With no images, the string is empty and
		// the split yields one empty entry, which the length check below skips.
		String[] urisString = uris.split("\\|");

		for (String path : urisString) {

			if (path.length() == 0) {
				continue;
			}

			ManagedImageView image = new ManagedImageView(this);
			image.setPadding(0, 0, 0, 10);
			image.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			image.setVisibility(View.VISIBLE);

			image.setImage(Uri.parse(path));
			feed.addView(image);
		}

	}

}
