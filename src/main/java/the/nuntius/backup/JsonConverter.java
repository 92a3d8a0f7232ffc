/*
 * Converts between database rows and JSON text for backup and restore. toJson turns the columns of
 * a cursor's current row into JSON properties, and fromJson turns such text back into
 * ContentValues ready for a provider insert. Both leave out the "_id" column, so a row's own id
 * never travels through the JSON. Neither throws on a JSON error: the error is printed and
 * whatever was built so far is returned.
 */
package the.nuntius.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
    private static final String TAG = JsonConverter.class.getSimpleName();

    /**
     * Copies every top-level property except "_id" into ContentValues, keeping strings and numbers
     * only; JSON nulls, booleans, nested objects and arrays match no branch and are dropped.
     * org.json returns an integral number as Integer or Long depending on its size, so both
     * branches are needed. If the text does not parse, an empty set is returned rather than null.
     */
    public static ContentValues fromJson(String pduStr) {
        ContentValues values = new ContentValues();
        try {
            JSONObject jsonObject = new JSONObject(pduStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.equals(key, "_id")) {
                    Object obj = jsonObject.get(key);
                    if (obj instanceof String) {
                        values.put(key, (String) obj);
                    } else if (obj instanceof Double) {
                        values.put(key, (Double) obj);
                    } else if (obj instanceof Float) {
                        values.put(key, (Float) obj);
                    } else if (obj instanceof Long) {
                        values.put(key, (Long) obj);
                    } else if (obj instanceof Integer) {
                        values.put(key, (Integer) obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Reads only the row the cursor is already positioned on, so the caller must move it first.
     * Integer columns become Long, float columns Double and text String. If put throws, for
     * example on a NaN or infinite double, the object built so far is returned with the remaining
     * columns missing.
     */
    public static JSONObject toJson(Cursor cursor) {
        JSONObject sms = null;
        try {
            sms = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                if (!TextUtils.equals(columnName, "_id")) {
                    Object value = null;
                    // Null and blob columns are stored as null.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            value = Long.valueOf(cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            value = Double.valueOf(cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            value = cursor.getString(i);
                            break;
                    }
                    sms.put(columnName, value);
                }
            }
            return sms;
        } catch (JSONException e) {
            e.printStackTrace();
            return sms;
        }
    }
}
