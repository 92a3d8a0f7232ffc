/*
 * Checks the two launch paths of MainActivity. On first run the launch starts
 * IntroDynamicActivity, whose pages scroll in bands and whose start bar finishes it only on the
 * last page, after which launches start nothing. On later runs the list shows one row per
 * conversation, newest first. Both tests reset the message store through Host.setUp.
 */
package the.nuntius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import the.nuntius.ui.ConversationItem;
import the.nuntius.ui.panel.PagedScrollView;
import the.nuntius.ui.screen.IntroView;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	/** J2, first run: the intro opens over the list and its start button on the last page ends it for good. */
	@Test
	public void firstRunShowsTheIntroUntilItsLastPageIsStarted() {
		Activity main = Host.launch(MainActivity.class);
		// First run: launching the list immediately starts the intro activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroDynamicActivity.class.getName(), next.getComponent().getClassName());

		// Robolectric does not start the next activity itself, so it is built from the recorded
		// intent.
		Activity intro = Robolectric.buildActivity(IntroDynamicActivity.class, next).setup().visible().get();
		IntroView introView = (IntroView) Host.find(intro.getWindow().getDecorView(), IntroView.class).get(0);
		// On the first page the start bar does not finish the intro.
		introView.startBar.performClick();
		assertFalse(intro.isFinishing());

		// A fling settles where it ends, not once its offset passes the scroller's height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The second PagedScrollView in the tree is the one that pages.
		PagedScrollView scroller = (PagedScrollView) Host.find(introView, PagedScrollView.class).get(1);
		int width = introView.getWidth();
		scroller.fling(4000);
		scroller.scrollTo(width, 0);
		scroller.scrollTo(width * 2, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After a fling and jumps to page 2, the scroller stays at width*2 once the fling is over.
		assertEquals(width * 2, scroller.getScrollX());
		scroller.scrollTo(width * 2 + 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Just past width*2 it snaps to (int)(width*3*3.8f/12); with width 480 that is 5472/12 =
		// 456.
		assertEquals((int) (width * 3 * 3.8f / 12), scroller.getScrollX());

		// The handset keeps its size into the next band, where it turns to its right edge: its picture is redrawn.
		EdgeMatchImageView handset = (EdgeMatchImageView) Host.find(introView, EdgeMatchImageView.class).get(0);
		// 72% and 76% of three widths; with width 480 these are 1036 and 1094.
		scroller.scrollTo(width * 3 * 72 / 100, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scroller.scrollTo(width * 3 * 76 / 100, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The bitmap width matching the view's width shows the picture was redrawn at the view's
		// size.
		assertEquals(handset.getWidth(), ((BitmapDrawable) handset.getDrawable()).getBitmap().getWidth());

		for (View pager : Host.find(introView, HorizontalScrollView.class)) {
			// Every horizontal pager is moved to page 3 so getCurrentPage reads the last page.
			pager.scrollTo(introView.getWidth() * 3, 0);
		}
		assertEquals(3, introView.getCurrentPage());
		introView.startBar.performClick();
		assertTrue(intro.isFinishing());

		// With the intro finished, a new launch starts no other activity.
		assertNull(shadowOf(Host.launch(MainActivity.class)).getNextStartedActivity());
	}

	/** J2, later runs: one row per conversation, newest first, with number, snippet and date. */
	@Test
	public void laterLaunchListsTheConversationsNewestFirst() {
		// Marks the install as not first, so no intro is started.
		AppPreferences.putBoolean("first_install_time", false);
		Host.receive("+15551230001", "Hello from Alice", 1700000000000L);
		Host.receive("+15551230002", "Meeting moved to 3pm", 1700000600000L);

		Activity main = Host.launch(MainActivity.class);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<View> rows = Host.find(list, ConversationItem.class);
		assertEquals(2, rows.size());
		// The later message, at 1700000600000, comes first.
		assertEquals("+15551230002", Host.text(rows.get(0), R.id.from));
		assertEquals("Meeting moved to 3pm", Host.text(rows.get(0), R.id.snipper));
		assertFalse(Host.text(rows.get(0), R.id.date).isEmpty());
		assertEquals("+15551230001", Host.text(rows.get(1), R.id.from));
	}
}
