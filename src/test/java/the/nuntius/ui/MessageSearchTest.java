/*
 * Drives message search end to end under Robolectric. setUp calls Host.setUp and receives four
 * texts from two numbers, three of which hold "lunch" in some letter case, and each test reads
 * that data through the screens. The first test goes from the conversation list to the search
 * screen, types a query, taps the newest hit and expects the conversation to open scrolled to that
 * hit with the match in bold. The second covers a query handed in with the intent, a failed query
 * and a blank query. The third exercises TextViewSnippet directly. The search helper submits a
 * query as the keyboard's search key would, and assertBold checks one exact bold span.
 */
package the.nuntius.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.shadows.ShadowInstrumentation;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
		// Three of the four texts match "lunch": one from the first number and two from the
		// second. The newest match is "No LUNCH today, sorry", and the hit order asserted later
		// follows these timestamps.
		Host.receive("+15551230001", "Lunch at noon?", 1700000000000L);
		Host.receive("+15551230002", "Let's have lunch tomorrow", 1700000100000L);
		Host.receive("+15551230001", "See you there", 1700000200000L);
		Host.receive("+15551230002", "No LUNCH today, sorry", 1700000300000L);
	}

	/** J19: header (or search key) -> search screen -> typed query -> hits of two threads -> the tapped hit opens highlighted and selected. */
	@Test
	public void searchFromTheListHeaderOpensTheHitInItsThread() {
		// Twelve older and twelve newer texts pad the second number's thread, which then holds 26
		// messages. By date they run 12 "early", "Let's have lunch tomorrow", "No LUNCH today,
		// sorry", then 12 "later". So the tapped hit sits at position 13 and is not the newest
		// message.
		for (int i = 0; i < 12; i++) {
			Host.receive("+15551230002", "early " + i, 1690000000000L + i);
			Host.receive("+15551230002", "later " + i, 1710000000000L + i);
		}
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user taps
		MainActivity main = Host.launch(MainActivity.class);
		ListView conversations = (ListView) main.findViewById(android.R.id.list);
		// The header is found by its text, the search hint. The loop keeps the last match; if
		// there is none, header stays null and the click below throws.
		View header = null;
		for (View view : Host.find(conversations, TextView.class)) {
			if (main.getString(R.string.search_hint).equals(((TextView) view).getText().toString())) {
				header = view;
			}
		}
		header.performClick();
		// Only the intent from the header click is kept and later used to build the search screen.
		// The search key path below is checked just for the class it starts.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageSearchActivity.class.getName(), open.getComponent().getClassName());
		main.onSearchRequested();
		assertEquals(MessageSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MessageSearchActivity search = search(open, "lunch");
		// Only rows attached to the list are read, so all three hits must fit on screen. They are
		// expected newest first.
		List<View> rows = rows(search);
		assertEquals(3, rows.size());
		assertEquals("+15551230002", Host.text(rows.get(0), R.id.title));
		assertEquals("No LUNCH today, sorry", Host.text(rows.get(0), R.id.subtitle));
		assertEquals("+15551230002", Host.text(rows.get(1), R.id.title));
		assertEquals("+15551230001", Host.text(rows.get(2), R.id.title));
		assertEquals(View.GONE, search.findViewById(android.R.id.empty).getVisibility());

		rows.get(0).performClick();
		Intent hit = shadowOf(search).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), hit.getComponent().getClassName());
		// The extra holds the query as typed, in lowercase, while the bold span checked below lies
		// on the upper-case "LUNCH" of the message, so highlighting ignores case.
		assertEquals("lunch", hit.getStringExtra("highlight"));

		// The hit intent is used as it is to build the conversation screen, so the screen sees
		// exactly what the search screen sent.
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, hit).setup().visible().get();
		Host.settle();
		ListView history = (ListView) compose.findViewById(R.id.history);
		assertEquals(26, history.getCount());
		// the hit, not the newest message, is brought into view
		assertEquals(13, history.getFirstVisiblePosition());
		// Position 13 is the first visible one, so child 0 is the hit. "LUNCH" starts at index 3
		// of its text and is five letters long.
		TextView body = (TextView) history.getChildAt(0).findViewById(R.id.text_view);
		assertBold((Spanned) body.getText(), "No LUNCH today, sorry".indexOf("LUNCH"), 5);
	}

	/** A query handed in (SearchView submit, suggestion) runs at once; a failed query shows no hits; a blank typed query runs nothing. */
	@Test
	public void noHitShowsTheEmptyStateAndAnEmptyQuerySearchesNothing() {
		// An ACTION_SEARCH intent that carries SearchManager.QUERY runs the query on creation,
		// with nothing typed. None of the stored texts holds "dinner".
		Intent submitted = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dinner");
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class, submitted).setup().visible().get();
		Host.settle();
		assertEquals(0, search.getListAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
		// A failed query hands back no cursor: still no results, and no crash.
		search.queryHandler.onQueryComplete(100, "dinner", null);
		assertEquals(0, search.getListAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());

		// A plain intent and a query of two spaces: no adapter is ever set, so a query of only
		// spaces starts no search.
		search = search(new Intent(), "  ");
		assertNull(search.getListAdapter());
	}

	/** The snippet starts shortly before a far match, and every match, in any case, is bold. */
	@Test
	public void snippetIsTrimmedBeforeAFarMatchAndEveryMatchIsBold() {
		MessageSearchActivity.TextViewSnippet snippet =
				new MessageSearchActivity.TextViewSnippet(RuntimeEnvironment.getApplication());
		// The first match is at index 0, so nothing is trimmed. Both matches get their own span,
		// and the second starts at index 7, right after "Lunch? ".
		snippet.setSnippet("Lunch? lunch!", "LUNCH");
		Spanned text = (Spanned) snippet.getText();
		assertEquals("Lunch? lunch!", text.toString());
		assertEquals(2, text.getSpans(0, text.length(), StyleSpan.class).length);
		assertBold(text, 7, 5);

		// "lunch" starts at index 43 here. The snippet keeps the 17 characters "whole team, then "
		// before it, led by one ellipsis character, so the bold span ends at the end of the text.
		snippet.setSnippet("Meeting tomorrow with the whole team, then lunch", "lunch");
		text = (Spanned) snippet.getText();
		assertEquals("\u2026whole team, then lunch", text.toString());
		assertBold(text, text.length() - 5, 5);
	}

	/**
	 * Builds and shows the search screen for the given intent, types the query into its field and
	 * fires the keyboard's search action, as a user would, before any results are read.
	 */
	private static MessageSearchActivity search(Intent intent, String query) {
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class, intent).setup().visible().get();
		search.searchEdit.setText(query);
		search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
		return search;
	}

	/**
	 * Collects the list's attached child views, which can be fewer than the adapter's items when
	 * they don't all fit.
	 */
	private static List<View> rows(MessageSearchActivity search) {
		ListView list = search.getListView();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/**
	 * Takes the first StyleSpan that overlaps [start, start + length) and requires it to be bold
	 * and to cover exactly that range. For example, start 3 and length 5 cover characters 3 to 7
	 * of "No LUNCH today, sorry".
	 */
	private static void assertBold(Spanned text, int start, int length) {
		StyleSpan[] spans = text.getSpans(start, start + length, StyleSpan.class);
		assertTrue(spans.length > 0);
		assertEquals(Typeface.BOLD, spans[0].getStyle());
		assertEquals(start, text.getSpanStart(spans[0]));
		assertEquals(start + length, text.getSpanEnd(spans[0]));
	}
}
