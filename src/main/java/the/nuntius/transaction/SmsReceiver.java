/*
 * Hands SMS broadcasts to SmsReceiverService while holding a shared partial wake lock.
 * releaseWakeLockIfDone drops that lock once the service's newest start request is the one
 * finishing.
 */
package the.nuntius.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Telephony;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsReceiver instance = null;
    
	/**
	 * Created once and not reference counted, so a single release undoes any number of acquire
	 * calls.
	 */
	static PowerManager.WakeLock wakeLock = null;

    static final Object lock = new Object();

    public static SmsReceiver getInstance() {
        if (instance == null) {
            instance = new SmsReceiver();
        }
        
        return instance;
    }

    /**
     * stopSelfResult returns true only when serviceId is the newest start id, so the lock stays
     * held while later starts are still pending.
     */
    public static void releaseWakeLockIfDone(Service service, int serviceId) {
        synchronized (lock) {
            if (wakeLock != null && service.stopSelfResult(serviceId)) {
                wakeLock.release();
            }
        }
    }

    /** 非特权接收器忽略SMS_DELIVER广播 */
    protected final void startSmsReceiverService(Context context, Intent intent, boolean privileged) {
        if (!privileged && intent.getAction().equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
            return;
        }

        intent.setClass(context, SmsReceiverService.class);
        // Passes the broadcast's result code to the service under the "result" extra.
        intent.putExtra("result", getResultCode());
        
        // Acquiring and startService run under the same lock that releaseWakeLockIfDone takes, so
        // a release check cannot fall between acquiring the lock and queuing the new start.
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
                wakeLock.setReferenceCounted(false);
            }
            
            wakeLock.acquire();
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        startSmsReceiverService(context, intent, false);
    }
}
