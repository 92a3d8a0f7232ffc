/*
 * Sends every SMS broadcast on to the receiver service as privileged, so SMS_DELIVER intents are
 * kept.
 */
package the.nuntius.transaction;

import android.content.Context;
import android.content.Intent;

public class PrivilegedSmsReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startSmsReceiverService(context, intent, true);
	}

}
