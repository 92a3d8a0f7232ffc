/*
 * Stores three SMS, then asks SuggestionsProvider through its search suggestion URI, the way the
 * search framework would. The test checks that the prefix "lun" gives each distinct matching word
 * once, and that each row carries the word as its search query and action.
 */
package the.nuntius;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsProviderTest {

	@Before
	public void setUp() {
		Host.setUp();
		Host.receive("+15551230001", "Lunch? at noon", 1700000000000L);
		// The spaces, punctuation and the repeated "(lunch)" show that words are trimmed and
		// matched without regard to case. So "lun" yields only "Lunch" and "lunchbox", and
		// "dinner" does not match at all.
		Host.receive("+15551230002", "  lunchbox ready, (lunch)  later ", 1700000100000L);
		Host.receive("+15551230002", "dinner", 1700000200000L);
	}

	/** The search framework asks as searchable.xml says: one row per distinct matching word, each running a search. */
	@Test
	public void suggestionsAreTheDistinctMatchingWords() {
		Cursor cursor = suggest("lun");
		List<String> words = new ArrayList<String>();
		while (cursor.moveToNext()) {
			words.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			assertEquals(words.get(words.size() - 1),
					cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			assertEquals(Intent.ACTION_SEARCH,
					cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
			// Each row's _id equals its cursor position, so the ids run 0 and 1.
			assertEquals(cursor.getPosition(), cursor.getLong(cursor.getColumnIndex("_id")));
		}
		assertEquals(2, words.size());
		assertEquals("Lunch", words.get(0));
		assertEquals("lunchbox", words.get(1));

		// A word with no match returns an empty cursor rather than null.
		assertEquals(0, suggest("breakfast").getCount());
	}

	private static Cursor suggest(String query) {
		// The query is sent both in the path and as the only selection argument, with a one-space
		// selection.
		Uri uri = Uri.parse("content://the.nuntius.SuggestionsProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + query);
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ", new String[]{query}, null);
	}
}
