package cyratia.facebook.instant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Runs an upload pass when the camera broadcast arrives, then stops the broadcast reaching
 * lower-priority receivers.
 */
public class CameraReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i("CameraReceiver", "Yes Started");
		// The pass uses the network, which may not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BackgroundService.startService(context);
			}
		}).start();
		System.out.println("YESS");
		abortBroadcast();
		
	}

}
