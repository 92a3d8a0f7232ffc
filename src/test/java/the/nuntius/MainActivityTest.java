package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import the.nuntius.stub.MessageStoreProvider;
import the.nuntius.ui.ConversationItem;
import the.nuntius.ui.screen.IntroView;
import the.nuntius.util.CountryManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms");
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** J2, first run: the intro opens over the list and its start button on the last page ends it for good. */
	@Test
	public void firstRunShowsTheIntroUntilItsLastPageIsStarted() {
		Activity main = launch(MainActivity.class);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroDynamicActivity.class.getName(), next.getComponent().getClassName());

		Activity intro = Robolectric.buildActivity(IntroDynamicActivity.class, next).setup().visible().get();
		IntroView introView = (IntroView) find(intro.getWindow().getDecorView(), IntroView.class).get(0);
		introView.startBar.performClick();
		assertFalse(intro.isFinishing());

		for (View pager : find(introView, HorizontalScrollView.class)) {
			pager.scrollTo(introView.getWidth() * 3, 0);
		}
		assertEquals(3, introView.getCurrentPage());
		introView.startBar.performClick();
		assertTrue(intro.isFinishing());

		assertNull(shadowOf(launch(MainActivity.class)).getNextStartedActivity());
	}

	/** J2, later runs: one row per conversation, newest first, with number, snippet and date. */
	@Test
	public void laterLaunchListsTheConversationsNewestFirst() {
		CountryManager.putBoolean("first_install_time", false);
		receive("+15551230001", "Hello from Alice", 1700000000000L);
		receive("+15551230002", "Meeting moved to 3pm", 1700000600000L);

		Activity main = launch(MainActivity.class);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<View> rows = find(list, ConversationItem.class);
		assertEquals(2, rows.size());
		assertEquals("+15551230002", text(rows.get(0), R.id.from));
		assertEquals("Meeting moved to 3pm", text(rows.get(0), R.id.snipper));
		assertFalse(text(rows.get(0), R.id.date).isEmpty());
		assertEquals("+15551230001", text(rows.get(1), R.id.from));
	}

	@Test
	public void withNoMessagesTheEmptyPanelShows() {
		CountryManager.putBoolean("first_install_time", false);
		Activity main = launch(MainActivity.class);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertTrue(find(list, ConversationItem.class).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_panel).getVisibility());
	}

	static Activity launch(Class<? extends Activity> cls) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		return activity;
	}

	/** Lets the app's background queries finish and their results reach the main thread. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void receive(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put(Telephony.Sms.ADDRESS, address);
		values.put(Telephony.Sms.BODY, body);
		values.put(Telephony.Sms.DATE, date);
		values.put(Telephony.Sms.READ, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<View> find(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
