/*
 * Holds one block task row. The Cursor constructor reads the block id, task id and status by
 * column name, and leaves data and attempts at their defaults.
 */
package unnamed;

import android.database.Cursor;
import android.util.Base64;

public class BlockTaskRecord {
    public String blockId;
    public String taskId;
    public String status;
    public byte[] data;
    public int attempts = 0;

    public BlockTaskRecord() {}

    public BlockTaskRecord(Cursor cursor) {
        blockId = cursor.getString(cursor.getColumnIndex("block_id"));
        taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        status = cursor.getString(cursor.getColumnIndex("status"));
    }

    public String getEncodedBlockId() {
        // Base64.DEFAULT ends the output with a newline, and trim removes it.
        return Base64.encodeToString(blockId.getBytes(), Base64.DEFAULT).trim();
    }
}
