/*
 * Holds the application id string as one shared constant.
 */
package cyratia.facebook.instant;

public class Enums {
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
}
