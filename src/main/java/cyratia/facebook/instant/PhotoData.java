/*
 * Mutable holder for one gallery image, filled by MediaHelper.getPhotos.
 */
package cyratia.facebook.instant;

import java.util.Date;

public class PhotoData {

	public Date date;
	public String bucketDisplayName, displayName, absolutePath;

}
