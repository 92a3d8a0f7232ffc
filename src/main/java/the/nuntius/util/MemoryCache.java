package the.nuntius.util;

import java.lang.ref.SoftReference;

public final class MemoryCache<K, V>
{
    private static <V> V dereference(SoftReference<V> ref)
    {
        return ref != null ? ref.get() : null;
    }

    /**
     * softCache is always null, so every operation below goes to lruCache.
     */
    private final SizeLimitedMap softCache = null;
    private final LruMap lruCache = new LruMap(this);

    /**
     * Values come back through an unchecked cast, so a wrong V type fails only at the caller.
     */
    public final V get(Object key)
    {
        return softCache != null
            ? MemoryCache.dereference((SoftReference<V>)softCache.get(key))
            : (V)lruCache.get(key);
    }

    /**
     * Returns the value previously stored under the key, or null if none.
     */
    public final V put(K key, V value)
    {
        return softCache != null
            ? MemoryCache.dereference((SoftReference<V>)softCache.put(key, new SoftReference<V>(value)))
            : (V)lruCache.put(key, value);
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
            ? MemoryCache.dereference((SoftReference<V>)softCache.remove(key))
            : (V)lruCache.remove(key);
    }
}
