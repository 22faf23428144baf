/*
 * Access order is on, so get and put both count as a use, and the eldest entry is the least
 * recently used.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most capacity entries, dropping the least recently used first. */
public class LruCache extends LinkedHashMap<Object, Object> {
    private int capacity;

    public LruCache(int capacity) {
        super(capacity + 2, 0.75f, true);
        this.capacity = capacity;
    }

    /**
     * Walks from the least recently used entry, removing entries until the size fits. Example: 5
     * entries resized to 3 drops the two oldest.
     */
    public void resize(int capacity) {
        this.capacity = capacity;
        Iterator<Object> it = keySet().iterator();
        while (size() > capacity && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > capacity;
    }
}
