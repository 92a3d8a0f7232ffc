/*
 * Drives the developer options dialog opened from the settings drawer and checks each action's
 * effect: country and language overrides, the preference listing, the database viewer, and Clear
 * Data with its restart. setUp gives the run its own database helper and a provider with no thread
 * attributes, and pick chooses an entry from a list dialog.
 */
package the.nuntius.developmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evberia.developmode.DevShowPreferenceDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.provider.DbProvider;
import the.nuntius.provider.MsgDbHelper;
import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.util.CountryHelper;
import the.nuntius.util.AppPreferences;

/** J42: the developer preferences from settings: overrides, viewers, clear data and restart. */
@RunWith(RobolectricTestRunner.class)
public class DevPreferenceDialogTest {

	/**
	 * Captured when the test object is made, so tearDown can restore the JVM-wide default that the
	 * Language pick replaces.
	 */
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		Host.setUp();
		// Gives the preference listing and Clear Data a known key; both are checked near the end
		// of the test.
		AppPreferences.putBoolean("first_install_time", false);
		// the app's database helper is a singleton of the JVM, not of the test's process: give this one its own
		ReflectionHelpers.setStaticField(MsgDbHelper.class, "instance", null);
		Robolectric.setupContentProvider(DbProvider.class, "the.nuntius");
		// A null selection deletes every thread attribute row, so the provider starts without any.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ThreadAttributeColumns.CONTENT_URI, null, null);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/**
	 * Taps the row whose text is row, then clicks entry in the list dialog that opens; entry must
	 * be one of that dialog's items, since its index is looked up among them.
	 */
	static void pick(String row, String entry, View dialog) {
		Host.tap(dialog, row);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(entry));
		Host.settle();
	}

	@Test
	public void developerOptionsFromSettings() {
		MainActivity main = Host.launch(MainActivity.class);
		Host.openDrawer(main).settingItem.performClick();
		// Advances the main looper by 500 ms so delayed work posted by the settings click runs
		// before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.settle();
		Host.tap(main.getWindow().getDecorView(), "Developer options");
		Dialog dev = ShadowDialog.getLatestDialog();
		assertTrue(dev instanceof DevPreferenceDialog);
		View root = dev.getWindow().getDecorView();

		// A row's text joins its title and summary with a newline, so the label must match both.
		pick("Country\ndefault", "tw", root);
		assertEquals("tw", CountryHelper.getCountryCode());
		pick("Language\ndefault", "ko", root);
		assertEquals("ko", Locale.getDefault().getLanguage());
		// The new language must reach both the JVM default and the application resources'
		// configuration.
		assertEquals("ko", main.getApplicationContext().getResources().getConfiguration().locale.getLanguage());

		Host.tap(root, "Show Preferences");
		Dialog prefs = ShadowDialog.getLatestDialog();
		assertTrue(prefs instanceof DevShowPreferenceDialog);
		String listed = ((TextView) Host.find(prefs.getWindow().getDecorView(), TextView.class).get(1)).getText().toString();
		assertTrue(listed, listed.contains("first_install_time = false"));
		prefs.dismiss();

		Host.tap(root, "Lookup Database");
		// The button only records a start intent; the result activity is built from that intent
		// here, and the HTML its WebView loaded is checked for a table.
		Intent db = shadowOf(main).getNextStartedActivity();
		DbResultActivity result = Robolectric.buildActivity(DbResultActivity.class, db).setup().get();
		String html = shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<table"));

		Host.tap(root, "Clear Data");
		assertFalse(dev.isShowing());
		assertFalse(AppPreferences.contains("first_install_time"));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// Masking checks that the clear-task flag is set while letting other flags be present.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
