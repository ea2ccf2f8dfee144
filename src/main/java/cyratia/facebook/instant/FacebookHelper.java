/*
 * Talks to the Facebook Graph API. It finds or creates the album named "Instant Upload", uploads a
 * local image file to an album through Helper.sendFileToServer, and reads an album's photos with
 * an FQL query. On failure, getAlbumId and createAlbum return null, uploadPhoto throws
 * UploadException, and getPhotos lets the client's exceptions propagate. Only getPhotos reads the
 * token and album id from DataStorage itself.
 */
package cyratia.facebook.instant;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.restfb.Connection;
import com.restfb.DefaultFacebookClient;
import com.restfb.Facebook;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.types.Album;
import com.restfb.types.FacebookType;

import java.util.ArrayList;
import java.util.List;

public class FacebookHelper {

	public static void uploadPhoto(Context context, String accessToken, String albumId, PhotoData photo) throws UploadException {
		try {
			String result = Helper.sendFileToServer(photo.absolutePath, "https://graph.facebook.com/" + albumId.toString() + "/photos?access_token=" + accessToken);
			// The upload succeeds only when the response text is exactly "true". Any other text,
			// or any exception (including one from a null album id), becomes an UploadException
			// with no message.
			if (!result.equals("true"))
				throw new UploadException();
		} catch (Exception e) {
			throw new UploadException();
		}
	}

	public static String getAlbumId(Context context, String accessToken) {
		try {
			FacebookClient facebookClient = new DefaultFacebookClient(accessToken);

			Connection<Album> myAlbums = facebookClient.fetchConnection("me/albums", Album.class);

			// Iterating the connection walks every page and returns the first album whose name
			// matches exactly. If none matches or a call fails, the method returns null.
			for (List<Album> myAlbumsPage : myAlbums) {
				for (Album album : myAlbumsPage) {
					if (album.getName().equals("Instant Upload")) {
						return album.getId();
					}
				}
			}
		} catch (Exception e) {
			Log.e("FacebookHelper - getAlbumId", String.valueOf(e.getMessage()));
		}

		return null;
	}

	public static String createAlbum(Context context, String accessToken) {
		FacebookClient facebookClient = new DefaultFacebookClient(accessToken);

		String id = null;

		try {
			FacebookType publishAlbumResponse = facebookClient.publish("me/albums", FacebookType.class, Parameter.with("name", "Instant Upload"), Parameter.with("privacy", "{'value':'CUSTOM','friends':'SOME_FRIENDS'}"));
			id = publishAlbumResponse.getId();
		} catch (Exception e) {
			Log.e("FacebookHelper - createAlbum", String.valueOf(e.getMessage()));
		}

		return id;
	}
	
	public static List<FqlPhoto> getPhotos(Context context) {
		FacebookClient facebookClient = new DefaultFacebookClient(DataStorage.get(context, "access_token"));
		
		String albumId = DataStorage.get(context, "album_id");
		
		String query = "select src_big, pid, src_big_width, src_big_height from photo where album_object_id="+ albumId + " order by created desc";
		
		// Each row comes back as a JSON object string, which Gson decodes into FqlPhoto by
		// matching field names to the selected columns.
		List<String> rows = facebookClient.executeQuery(query, String.class);
		
		Gson gson = new Gson();
		List<FqlPhoto> photos = new ArrayList<FqlPhoto>();
		
		for (String photo : rows) {
			FqlPhoto p = gson.fromJson(photo, FqlPhoto.class);
			photos.add(p);
		}
		
		return photos;
	}
	
	public class FqlPhoto {
	    @Facebook
	    public String src_big, pid;
	    @Facebook
	    public Integer src_big_height;
	    @Facebook
	    public Integer src_big_width;
	}

}
