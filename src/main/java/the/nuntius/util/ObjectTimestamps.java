/*
 * Process-wide map from object to timestamp, with every method synchronized on the class. Entries
 * keep their keys strongly reachable until removeTimestamp is called.
 */
package the.nuntius.util;

import java.util.HashMap;

public final class ObjectTimestamps
{
    private static final HashMap<Object, Long> timestamps = new HashMap<>();

    public static synchronized long getTimestamp(Object obj)
    {
        Long ts = timestamps.get(obj);
        // -1 signals that no timestamp was recorded for the object.
        return ts != null ? ts : -1;
    }

    public static synchronized void setTimestamp(Object obj, long timestamp)
    {
        timestamps.put(obj, Long.valueOf(timestamp));
    }

    public static synchronized void removeTimestamp(Object obj)
    {
        timestamps.remove(obj);
    }
}
