// Stand-in for xUtils' LruMemoryCache: a size-bounded map that drops the least recently used entries;
// sizeOf gives an entry's size (1 unless overridden).
package com.lidroid.xutils.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruMemoryCache<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }

    public synchronized V put(K key, V value) {
        V previous = map.put(key, value);
        size += sizeOf(key, value);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            size -= sizeOf(eldest.getKey(), eldest.getValue());
            it.remove();
        }
        return previous;
    }

    /** The value for key, or null. */
    public synchronized V a(K key) {
        return map.get(key);
    }

    /** Removes every entry. */
    public synchronized void a() {
        map.clear();
        size = 0;
    }
}
