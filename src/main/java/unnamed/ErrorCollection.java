/*
 * Collects error entries in the order they were added, and add accepts repeated keys; getEntries
 * returns the live list, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Error entries, each holding the records of one key.
 */
public class ErrorCollection {
    private final List<ErrorEntry> entries = new ArrayList<ErrorEntry>();

    public int size() {
        return entries.size();
    }

    public List<ErrorEntry> getEntries() {
        return entries;
    }

    public void add(ErrorEntry entry) {
        entries.add(entry);
    }
}
