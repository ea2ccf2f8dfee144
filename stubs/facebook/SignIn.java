/*
 * Stand-in for Facebook's sign-in, which can't be had here: it signs in at once, without a dialog,
 * and hands back an access token that the Graph API stand-in (stubs/graph.py) accepts.
 */
package facebook;

import android.app.Activity;

public class SignIn {

	public static String signIn(Activity activity, String appId) {
		return "user-of-" + appId;
	}
}
