/*
 * LinkedHashMap in insertion order that drops its oldest entry whenever a put leaves size above
 * maxSize.
 */
package the.nuntius.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class SizeLimitedMap<K, V> extends LinkedHashMap<K, V>
{
    private int maxSize;

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > maxSize;
    }
}
