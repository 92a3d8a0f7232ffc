/*
 * Checks JsonConverter in both directions: a cursor row turned into JSON text and parsed back into
 * ContentValues keeps its values but loses the _id column and any column holding null, and text
 * that is not JSON parses to an empty set.
 */
package the.nuntius.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

	@Test
	public void smsRowSurvivesTheRoundTripWithoutIdOrNullColumns() {
		MatrixCursor row = new MatrixCursor(new String[] {"_id", "address", "date", "body", "subject"});
		row.addRow(new Object[] {7L, "+15551234567", 1700000000123L, "See you at 8", null});
		// toJson reads the cursor's current row, and a new MatrixCursor sits before its first row
		// until moved.
		row.moveToFirst();

		ContentValues values = JsonConverter.fromJson(JsonConverter.toJson(row).toString());

		assertEquals("+15551234567", values.getAsString("address"));
		assertEquals(1700000000123L, (long) values.getAsLong("date"));
		assertEquals("See you at 8", values.getAsString("body"));
		assertFalse(values.containsKey("_id"));
		assertFalse(values.containsKey("subject"));
	}

	@Test
	public void malformedJsonGivesAnEmptySet() {
		assertEquals(0, JsonConverter.fromJson("{not json").size());
	}
}
