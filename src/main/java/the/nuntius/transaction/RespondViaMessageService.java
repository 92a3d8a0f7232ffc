package the.nuntius.transaction;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Sends the quick reply the phone app offers for a rejected call: the text is queued as an SMS
 * to the caller and sent like every queued message.
 */
public class RespondViaMessageService extends IntentService {

	public RespondViaMessageService() {
		super("RespondViaMessageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(intent.getAction())
				|| intent.getData() == null) return;
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// sms:, smsto:, mms: or mmsto: followed by the number
		String address = Uri.decode(intent.getData().getSchemeSpecificPart()).replaceFirst("^//", "");
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(address)) return;

		// The reply is stored in the queued box under the caller's thread, so it is sent the same
		// way as every other queued message.
		Telephony.Sms.addMessageToUri(getContentResolver(), Uri.parse("content://sms/queued"), address, text, null,
				System.currentTimeMillis(), true, false, Telephony.Threads.getOrCreateThreadId(this, address));
		// This broadcast makes SmsReceiverService send everything queued, which now includes this
		// reply.
		sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_INACTIVE, null, this, SmsReceiver.class));
	}
}
