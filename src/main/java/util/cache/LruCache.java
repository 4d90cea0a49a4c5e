/*
 * Size-bounded cache over an access-ordered LinkedHashMap, so iteration starts at the least
 * recently used entry. put adds sizeOf for the new value and subtracts it for a replaced one, then
 * evicts from the front until size is within maxSize, reporting each eviction through
 * entryRemoved. Subclasses override sizeOf to weight entries and entryRemoved to react to
 * removals.
 */
package util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    private final LinkedHashMap<T, Y> map = new LinkedHashMap<>(100, 0.75f, true);
    private final int initialMaxSize;

    private int size = 0;
    private int maxSize;

    public LruCache(int size) {
        initialMaxSize = size;
        maxSize = size;
    }

    private void trimToMaxSize() {
        trimToSize(maxSize);
    }

    protected int sizeOf(Y item) {
        return 1;
    }

    public void evictAll() {
        trimToSize(0);
    }

    protected void entryRemoved(T key, Y oldValue) {
        // blank implementation
    }

    public int size() {
        return size;
    }

    public Y get(T key) {
        return map.get(key);
    }

    public Y put(T key, Y item) {
        Y result;

        // A value as large as the whole cache is never stored and goes straight to entryRemoved;
        // e.g. with max 10 and sizeOf 10, nothing is cached.
        if (sizeOf(item) >= maxSize) {
            entryRemoved(key, item);
            result = null;
        } else {
            result = map.put(key, item);
            if (item != null) {
                size += sizeOf(item);
            }

            if (result != null) {
                size -= sizeOf(result);
            }
            trimToMaxSize();
        }
        return result;
    }


    protected void trimToSize(int size) {
        while (this.size > size) {
            Map.Entry<T, Y> last = map.entrySet().iterator().next();
            final Y value = last.getValue();
            this.size -= sizeOf(value);
            final T key = last.getKey();
            map.remove(key);
            entryRemoved(key, value);
        }
    }

    public Y remove(T key) {
        final Y value = map.remove(key);
        if (value != null) {
            size -= sizeOf(value);
        }
        return value;
    }
}
