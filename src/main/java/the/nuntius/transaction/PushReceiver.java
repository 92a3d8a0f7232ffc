package the.nuntius.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives MMS notifications pushed over WAP (WAP_PUSH_DELIVER, for the default SMS app) and
 * hands them to TransactionService, which stores and fetches them.
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * The intent keeps its action and extras, so TransactionService still sees WAP_PUSH_DELIVER
	 * and can read the data extra.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, TransactionService.class);
		context.startService(intent);
	}
}
