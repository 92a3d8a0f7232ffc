/*
 * Drives the settings page of MainActivity. setUp launches the main screen, opens the drawer and
 * taps its settings item, and shown() lets the main looper run before it fetches the fragment now
 * filling the main layout, so every test starts on that page. Tests reach rows through the
 * fragment's rows map, keyed by preference key plus a suffix, and check each change against the
 * default SharedPreferences. Between them they cover toggles and the rows that depend on them,
 * stored values shown on rows, links and pickers started as intents, relayout after a font size
 * change, reopening the page, the message limit dialog, and resuming after another app became the
 * default SMS app.
 */
package the.nuntius.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import com.evberia.util.AppInfo;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.ui.NewsActivity;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.MessageLimiter;

/** J37: the settings page (drawer -> settings) shows each stored value and changes it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set by setUp before each test. The tests keep this first fragment and compare the fragments
	 * they fetch later against it.
	 */
	MainActivity main;
	SettingsFragment settings;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		main = Host.launch(MainActivity.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// openDrawer is called afresh for each drawer tap in these tests, and shown() follows
		// before any rows are read.
		Host.openDrawer(main).settingItem.performClick();
		settings = shown();
	}

	/**
	 * Lets 500 ms of main-looper time pass, then settles and returns the fragment in the main
	 * layout. It gives null if no fragment is there, and the cast throws if a fragment of another
	 * kind is.
	 */
	SettingsFragment shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.settle();
		return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
	}

	/** The shown value of a row: "_select" on the right or "_2" under the title. */
	String text(String key, String view) {
		// A key and suffix with no such row gives null from the map and a NullPointerException
		// here.
		return ((TextView) settings.rows.get(key + view)).getText().toString();
	}

	View dialogView() {
		// This is the latest dialog the test has seen, not necessarily one still showing; the font
		// list and the limit dialog are both reached through it.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void eachRowShowsItsStoredValueAndChangesIt() {
		// Notifications last: turning them off disables the preview and vibrate rows.
		String[] checks = {"pref_key_preview_content", "pref_key_vibrate", "pref_key_sms_delivery_reports",
				"pref_key_mms_group_mms", "pref_key_mms_delivery_reports", "pref_key_mms_read_reports",
				"pref_key_mms_auto_retrieval", "pref_key_mms_retrieval_during_roaming", "pref_key_enable_notifications"};
		// The stored value (false when absent) must match the box, and one click must flip both
		// the box and the stored value. Reading back with the old value as the default makes a
		// missing write fail the check.
		for (String key : checks) {
			boolean stored = prefs.getBoolean(key, false);
			CheckBox box = (CheckBox) settings.rows.get(key + "_check");
			assertEquals(key, stored, box.isChecked());
			settings.getRow(key).performClick();
			assertEquals(key, !stored, box.isChecked());
			assertEquals(key, !stored, prefs.getBoolean(key, stored));
		}
		// These rows are disabled only once the loop has turned notifications off, which is why
		// that key comes last. A second click turns notifications back on and makes the ringtone
		// row clickable again.
		assertFalse(settings.getRow("pref_key_preview_content").isClickable());
		assertFalse(settings.getRow("pref_key_ringtone").isClickable());
		settings.getRow("pref_key_enable_notifications").performClick();
		assertTrue(settings.getRow("pref_key_ringtone").isClickable());

		// Rows not changed above show the limits 5000 and 300, the app's version name and the
		// silent ringtone label.
		assertEquals("5000", text("pref_key_sms_delete_limit", "_select"));
		assertEquals("300", text("pref_key_mms_delete_limit", "_select"));
		assertEquals(AppInfo.getVersionName(main), text("current_version", "_2"));
		assertEquals(main.getString(R.string.silent_ringtone), text("pref_key_ringtone", "_select"));

		// The ringtone comes back from the system picker.
		ShadowActivity activity = shadowOf(main);
		Host.tap(settings.getView(), "Sound");
		// The Sound row starts the picker for a result. receiveResult hands the picked URI back to
		// main, and the page stores it as a string under pref_key_ringtone.
		Intent picker = activity.getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		activity.receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_NOTIFICATION_URI));
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), prefs.getString("pref_key_ringtone", null));

		Host.tap(settings.getView(), "News");
		assertEquals(NewsActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
		Host.tap(settings.getView(), "Terms of service");
		assertEquals(Uri.parse("http://sms.example/en/terms"), activity.getNextStartedActivity().getData());
		Host.tap(settings.getView(), "Privacy policy");
		assertEquals(Uri.parse("http://sms.example/en/privacy"), activity.getNextStartedActivity().getData());
		Host.tap(settings.getView(), "Contact us");
		// Contact us builds a multi-attachment send intent with the feedback address first and
		// device information in its text.
		Intent mail = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Information"));

		// A larger font lays the page out again.
		float size = ((TextView) settings.rows.get("news_1")).getTextSize();
		Host.tap(settings.getView(), "Font size");
		ListView fonts = (ListView) Host.find(dialogView(), ListView.class).get(0);
		// Picks list position 2 with id 2 in the font dialog. It is stored as 2, and the page is
		// then built again: shown() returns a new fragment whose news row text is larger than
		// before.
		fonts.performItemClick(null, 2, 2);
		assertEquals(2, prefs.getInt("font_size", -1));
		SettingsFragment relaid = shown();
		assertNotSame(settings, relaid);
		assertTrue(((TextView) relaid.rows.get("news_1")).getTextSize() > size);
	}

	/** Settings tapped again while shown, and after a visit to the list, still shows its rows. */
	@Test
	public void settingsTappedAgainStillShowItsRows() {
		// Tapping settings while the page is shown keeps the same fragment instance. After a
		// switch to the messages list, tapping it again brings back that instance too, with its
		// rows still on screen.
		Host.openDrawer(main).settingItem.performClick();
		assertSame(settings, shown());
		assertTrue(settings.getRow("pref_key_vibrate").isShown());
		Host.openDrawer(main).messagesItem.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.openDrawer(main).settingItem.performClick();
		assertSame(settings, shown());
		assertTrue(settings.getRow("pref_key_vibrate").isShown());
	}

	/**
	 * Opens the text message limit dialog, types text into its first edit field and taps OK,
	 * leaving that dialog as the latest one.
	 */
	void enterLimit(String text) {
		Host.tap(settings.getView(), "Text message limit");
		((EditText) Host.find(dialogView(), EditText.class).get(0)).setText(text);
		Host.tap(dialogView(), "OK");
	}

	@Test
	public void limitsOutsideTenToFiveThousandAreRefused() {
		// 5001 is one over the top of the range, so the dialog stays open with the wrong-input
		// message among its text views, and the limit keeps 5000.
		enterLimit("5001");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		boolean refused = false;
		for (View v : Host.find(dialogView(), TextView.class)) {
			refused |= main.getString(R.string.__setting_stroage_limit_wroginput_popup).equals(((TextView) v).getText().toString());
		}
		assertTrue(refused);
		assertEquals(5000, MessageLimiter.getSmsLimiter().getLimit(main));

		// 10, the bottom of the range, is accepted: it is stored in the limiter and shown on the
		// row.
		enterLimit("10");
		assertEquals(10, MessageLimiter.getSmsLimiter().getLimit(main));
		assertEquals("10", text("pref_key_sms_delete_limit", "_select"));

		// Once dismissed, the dialog no longer follows the screen's layout passes.
		Dialog input = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(input.isShowing());
		// Takes the third ScaledRelativeLayout in the dismissed dialog. After a layout pass of the
		// main window, its LayoutParams must be the very same object, not a replacement.
		View root = Host.find(input.getWindow().getDecorView(), ScaledRelativeLayout.class).get(2);
		ViewGroup.LayoutParams params = root.getLayoutParams();
		main.getWindow().getDecorView().requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(params, root.getLayoutParams());
	}

	/** Settings come back after another app took the default SMS role. */
	@Test
	public void settingsResumeAfterAnotherAppBecameTheDefault() {
		// Pauses and resumes main through its Instrumentation, read by reflection, with another
		// package set as the default SMS app in between. The same settings fragment must still be
		// shown with its rows.
		Instrumentation host = ReflectionHelpers.getField(main, "mInstrumentation");
		host.callActivityOnPause(main);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.other");
		host.callActivityOnResume(main);
		assertSame(settings, shown());
		assertTrue(settings.getRow("pref_key_vibrate").isShown());
	}
}
