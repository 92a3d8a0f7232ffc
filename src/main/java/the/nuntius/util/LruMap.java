/*
 * LinkedHashMap kept in access order that holds at most 16 entries, evicting the least recently
 * used entry when an insertion pushes size past the limit.
 */
package the.nuntius.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap<K, V> extends LinkedHashMap<K, V>
{
    final MemoryCache owner;

    private final int maxEntries;

    public LruMap(MemoryCache cache)
    {
        // The true flag selects access order, so get moves an entry to the tail and the head is
        // always the least recently used.
        super(8, 0.75f, true);

        owner = cache;
        maxEntries = 16;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > maxEntries;
    }
}
