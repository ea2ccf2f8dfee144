/*
 * On receiving its broadcast, requests a service by the action string
 * "cyratia.facebook.instant.BackgroundService", restricted to this app's own package.
 */
package cyratia.facebook.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent bootintent) {
		
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("cyratia.facebook.instant.BackgroundService");
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
		
	}

}
