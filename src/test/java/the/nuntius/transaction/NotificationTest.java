/*
 * Checks how settings in the default shared preferences shape the new-message notification, using
 * SmsReceiveTest's helpers to broadcast a delivered SMS and to read the notification posted under
 * MessageNotifier.NOTIFICATION_ID. Each setting is written before the delivery it should affect,
 * and one test also opens the sender's thread to see the notification removed.
 */
package the.nuntius.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static the.nuntius.transaction.SmsReceiveTest.BOB;
import static the.nuntius.transaction.SmsReceiveTest.deliver;
import static the.nuntius.transaction.SmsReceiveTest.notification;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.nuntius.Host;
import the.nuntius.R;
import the.nuntius.ui.ComposeMessageActivity;
import the.nuntius.util.AppPreferences;

/** The new-message notification as the settings shape it, and cleared when the thread is read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Parsed and compared with the notification's sound Uri at the ringtone check.
	 */
	static final String RINGTONE = "content://media/internal/audio/media/7";

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** J36: two messages make one notification with the chosen ringtone and vibration; reading the thread clears it. */
	@Test
	public void oneNotificationPerSettingsClearedWhenTheThreadIsOpened() {
		prefs.edit().putString("pref_key_ringtone", RINGTONE).putBoolean("pref_key_vibrate", true).commit();
		deliver(BOB, "first");
		deliver(BOB, "second");

		Notification n = notification();
		// Two deliveries from one sender update a single notification whose number counts both.
		assertEquals(2, n.number);
		assertEquals(BOB, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the count string formatted with 2, a space, then the latest body.
		assertEquals(app.getString(R.string.notification_count, 2) + " second",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Uri.parse(RINGTONE), n.sound);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);

		// Opens the thread that BOB's messages were filed under.
		Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, SmsReceiveTest.thread(BOB), 0)).setup();
		Host.settle();
		// Null here means opening the thread removed the notification posted under that id.
		assertNull(notification());
	}

	/** Preview off hides the text, silently by default; notifications off post none. */
	@Test
	public void previewOffHidesTheTextAndNotificationsOffPostNone() {
		prefs.edit().putBoolean("pref_key_preview_content", false).commit();
		deliver(BOB, "private words");
		Notification n = notification();
		assertEquals(app.getString(R.string.new_message), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No ringtone or vibrate setting was written in this test, so sound is null and the
		// vibrate bit is clear.
		assertNull(n.sound);
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);

		prefs.edit().putBoolean("pref_key_enable_notifications", false).commit();
		deliver(BOB, "more words");
		// The notification from the first delivery is gone as well, so with notifications off none
		// stays posted under this id.
		assertNull(notification());
	}
}
