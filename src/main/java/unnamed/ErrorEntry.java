/*
 * Groups records under one key, which stays null until setKey is called; records are kept in the
 * order they are added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of an ErrorCollection filed under one key.
 */
public class ErrorEntry {
    private String key;
    private final List<BaseRecord> records = new ArrayList<BaseRecord>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addRecord(BaseRecord record) {
        records.add(record);
    }
}
