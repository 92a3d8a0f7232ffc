/*
 * Checks that process start runs MmsApp.onCreate fully. The test inspects the application
 * Robolectric created: the init flag, the PDU loader, the download manager, and the crash handler
 * set as the default. It also checks two stored preference values, a broadcast of the
 * inactive-message action to SmsReceiver, and an MmsSystemEventReceiver registered for
 * connectivity changes.
 */
package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.evberia.developmode.CrashReportHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import the.nuntius.transaction.MmsSystemEventReceiver;
import the.nuntius.transaction.SmsReceiver;
import the.nuntius.util.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MmsAppTest {

	/** J1: the process start runs MmsApp.onCreate to its end with the app's real parts. */
	@Test
	public void processStartBuildsTheAppParts() {
		// Robolectric creates the manifest's application before the test, so onCreate has already
		// run.
		MmsApp app = (MmsApp) RuntimeEnvironment.getApplication();

		assertTrue(MmsApp.initialized);
		assertNotNull(app.getPduLoader());
		assertNotNull(DownloadManager.getInstance());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The false and 0 defaults make missing keys fail.
		assertTrue(prefs.getBoolean("pref_key_enable_notifications", false));
		assertEquals(5000, prefs.getInt("pref_key_sms_delete_limit", 0));

		boolean resend = false;
		// Any broadcast matching both the action and the SmsReceiver component counts.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			resend |= "the.nuntius.transaction.SEND_INACTIVE_MESSAGE".equals(sent.getAction())
					&& SmsReceiver.class.getName().equals(sent.getComponent().getClassName());
		}
		assertTrue(resend);

		boolean connectivity = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			connectivity |= wrapper.getBroadcastReceiver() instanceof MmsSystemEventReceiver
					&& wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(connectivity);
	}
}
