/*
 * Generic in-memory cache that routes get, put, remove and clear to one of two backing maps.
 * softCache is final and initialized to null, so every call goes to the 16-entry LRU map; the
 * soft-reference branch would unwrap values and yield null for collected ones.
 */
package the.nuntius.util;

import java.lang.ref.SoftReference;

public final class MemoryCache<K, V>
{
    /**
     * Returns null for a missing reference as well as for one whose referent was cleared.
     */
    private static <V> V dereference(SoftReference<V> ref)
    {
        return ref != null ? ref.get() : null;
    }

    private final SizeLimitedMap<K, SoftReference<V>> softCache = null;
    private final LruMap<K, V> lruCache = new LruMap<K, V>(this);

    public final V get(Object key)
    {
        return softCache != null
            ? MemoryCache.dereference(softCache.get(key))
            : lruCache.get(key);
    }

    /**
     * Returns the value previously stored under the key, or null if there was none.
     */
    public final V put(K key, V value)
    {
        return softCache != null
            ? MemoryCache.dereference(softCache.put(key, new SoftReference<V>(value)))
            : lruCache.put(key, value);
    }

    public final void clear()
    {
        if(softCache != null)
        {
            softCache.clear();
        }
        else
        {
            lruCache.clear();
        }
    }

    public final V remove(K key)
    {
        return softCache != null
            ? MemoryCache.dereference(softCache.remove(key))
            : lruCache.remove(key);
    }
}
