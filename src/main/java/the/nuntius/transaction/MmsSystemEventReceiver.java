/*
 * Reacts to system broadcasts for MMS handling. A content-deleted notice goes to the app's PDU
 * loader, a connectivity change may start the transaction service, and boot refreshes
 * notifications and then starts that service. register subscribes a new instance to connectivity
 * changes only and starts the service at once; each path that starts the service does so through
 * wakeUpService.
 */
package the.nuntius.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import the.nuntius.MmsApp;

public class MmsSystemEventReceiver extends BroadcastReceiver {

	private static final String TAG = "MmsSystemEventReceiver";

	/**
	 * Looked up on the first connectivity broadcast, then shared by all instances.
	 */
	private static ConnectivityManager connectivityManager = null;

	/**
	 * Connectivity changes reach only receivers registered at run time, so the process listens
	 * for them here; pending MMS are retried right away.
	 */
	public static void register(Context context) {
		context.registerReceiver(new MmsSystemEventReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		wakeUpService(context);
	}

	public static void wakeUpService(Context context) {
		if (Log.isLoggable("Mms:transaction", Log.VERBOSE)) {
			Log.v(TAG, "wakeUpService: start transaction service ...");
		}

		context.startService(new Intent(context, TransactionService.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Log.isLoggable("Mms:transaction", Log.VERBOSE)) {
			Log.v(TAG, "Intent received: " + intent);
		}

		String action = intent.getAction();

		if (action.equals("android.intent.action.CONTENT_CHANGED")) {
			// The deleted_contents extra is passed to the PDU loader as is; if the extra is
			// absent, that value is null.
			Uri changed = (Uri) intent.getParcelableExtra("deleted_contents");
			
			MmsApp.getInstance().getPduLoader().onContentsDeleted(changed);
			
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (!connectivityManager.getMobileDataEnabled()) {
                if (Log.isLoggable("Mms:transaction", Log.VERBOSE)) {
                    Log.v(TAG, "mobile data turned off, bailing");
                }
                return;
            }

            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
            boolean available = info != null && info.isAvailable();
            boolean isConnected = info != null && info.isConnected();

            if (Log.isLoggable("Mms:transaction", Log.VERBOSE)) {
                Log.v(TAG, "TYPE_MOBILE_MMS available = " + available + ", isConnected = " + isConnected);
            }

            // The service is woken only when the MMS network is available but not connected. A
            // null NetworkInfo counts as neither, so nothing happens in that case.
            if (available && !isConnected) {
            	wakeUpService(context);
            }
            
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			MessageNotifier.updateNotifications(context, -2L);
			wakeUpService(context);
			
		} 
	}
}
