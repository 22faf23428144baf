/*
 * Reads and writes upload task rows and their block rows through the shared SQLiteOpenHelper. A
 * task is inserted as waiting with a fresh UUID id, then moved on by the update methods, each of
 * which also restamps modified_time. Block rows are keyed by task id plus block id and are deleted
 * together with their task. Reads build PhotoUploadTask and BlockTaskRecord objects from cursors,
 * tasks in creation order and blocks in block id order. allBlocksCompleted combines block statuses
 * with the presence of saved photo data to decide when a task may be completed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The upload tasks and their blocks, in the app database's upload_photo_tasks and
 * upload_photo_blocks tables (created by LocalDataManager).
 */
public class PhotoUploadDatabase {
    /**
     * The shared app database helper; every method asks it for a database, so no connection is
     * held here between calls.
     */
    private final SQLiteOpenHelper helper;

    private PhotoUploadDatabase(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static PhotoUploadDatabase create(Context context, SQLiteOpenHelper helper) {
        return new PhotoUploadDatabase(helper);
    }

    /**
     * Stamps have whole-second resolution, so tasks created in the same second tie on created_time
     * and queryTasks breaks the tie by rowid, which is insertion order.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Adds a task for a photo file of StoragePaths.modifyImageDir, waiting to upload; returns its id.
     */
    public String insertTask(String fileName) {
        String taskId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("created_time", now());
        values.put("modified_time", now());
        // A new task starts waiting with queue_status start and a block size of 0 until
        // updateTaskUpload stores the server's size; session, upload_location and photo_data stay
        // null.
        values.put("status", "waiting");
        values.put("queue_status", "start");
        values.put("image_filename", fileName);
        values.put("block_bytes_length", 0);
        helper.getWritableDatabase().insert("upload_photo_tasks", null, values);
        return taskId;
    }

    private ArrayList<PhotoUploadTask> queryTasks(String selection, String[] args) {
        ArrayList<PhotoUploadTask> tasks = new ArrayList<PhotoUploadTask>();
        // The null projection reads every column, which PhotoUploadTask's constructor needs; rows
        // come back oldest first.
        Cursor c = helper.getReadableDatabase().query("upload_photo_tasks", null, selection, args, null, null, "created_time, rowid");
        while (c.moveToNext()) {
            tasks.add(new PhotoUploadTask(c));
        }
        c.close();
        return tasks;
    }

    public ArrayList<PhotoUploadTask> getAllTasks() {
        return queryTasks(null, null);
    }

    public ArrayList<PhotoUploadTask> getUnfinishedTasks() {
        // Every status except finish counts, including failed_unresumable and tasks whose
        // queue_status is stop.
        return queryTasks("status <> ?", new String[]{"finish"});
    }

    /** Null when there is no such task. */
    public PhotoUploadTask getTask(String taskId) {
        ArrayList<PhotoUploadTask> tasks = queryTasks("task_id = ?", new String[]{taskId});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void deleteTask(String taskId) {
        // Blocks are removed first, so no block rows are left behind for a task id that no longer
        // exists.
        deleteTaskBlocks(taskId);
        helper.getWritableDatabase().delete("upload_photo_tasks", "task_id = ?", new String[]{taskId});
    }

    private boolean updateTask(String taskId, ContentValues values) {
        // Every task update restamps modified_time, so the column tracks the last status, queue,
        // upload or photo data change.
        values.put("modified_time", now());
        return helper.getWritableDatabase().update("upload_photo_tasks", values, "task_id = ?", new String[]{taskId}) > 0;
    }

    public void updateTaskStatus(String taskId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateTask(taskId, values);
    }

    public void updateTaskQueueStatus(String taskId, String queueStatus) {
        ContentValues values = new ContentValues();
        values.put("queue_status", queueStatus);
        updateTask(taskId, values);
    }

    /**
     * Stores where the blocks go and marks the task uploading; false when no row was changed.
     */
    public boolean updateTaskUpload(String taskId, String photoToken, String uploadUrl, int blockSize) {
        ContentValues values = new ContentValues();
        values.put("status", "uploading");
        values.put("session", photoToken);
        values.put("upload_location", uploadUrl);
        values.put("block_bytes_length", blockSize);
        return updateTask(taskId, values);
    }

    public void updateTaskRequest(String taskId, PhotoUploadRequest request) {
        ContentValues values = new ContentValues();
        values.put("photo_data", request.toJson());
        updateTask(taskId, values);
    }

    public void deleteTaskBlocks(String taskId) {
        helper.getWritableDatabase().delete("upload_photo_blocks", "task_id = ?", new String[]{taskId});
    }

    public void insertBlock(String blockId, String taskId, String status) {
        ContentValues values = new ContentValues();
        values.put("block_id", blockId);
        values.put("task_id", taskId);
        values.put("status", status);
        helper.getWritableDatabase().insert("upload_photo_blocks", null, values);
    }

    /** The task's blocks in block id order, which is the order of their bytes in the file. */
    public ArrayList<BlockTaskRecord> getBlocks(String taskId) {
        ArrayList<BlockTaskRecord> blocks = new ArrayList<BlockTaskRecord>();
        Cursor c = helper.getReadableDatabase().query("upload_photo_blocks", null, "task_id = ?", new String[]{taskId}, null, null, "block_id");
        while (c.moveToNext()) {
            blocks.add(new BlockTaskRecord(c));
        }
        c.close();
        return blocks;
    }

    public void updateBlockStatus(String taskId, String blockId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches one block by task id and block id together; an unknown pair changes nothing and
        // is not reported.
        helper.getWritableDatabase().update("upload_photo_blocks", values, "task_id = ? AND block_id = ?", new String[]{taskId, blockId});
    }

    /**
     * Whether the task can be completed: it has blocks, all of them are uploaded ("finish"), and
     * its photo data was saved (the compose screen may still be open after the blocks are done).
     */
    public boolean allBlocksCompleted(String taskId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Summing the comparison adds 1 per finished block, so one row gives both the total and
        // the finished count; for example, 5 blocks with 4 finished gives 5 and 4, so the task is
        // not yet complete.
        Cursor c = db.rawQuery("SELECT COUNT(*), SUM(status = 'finish') FROM upload_photo_blocks WHERE task_id = ?", new String[]{taskId});
        c.moveToFirst();
        // The count > 0 test keeps a task with no block rows from counting as done.
        boolean blocksDone = c.getInt(0) > 0 && c.getInt(0) == c.getInt(1);
        c.close();
        // In this class, only updateTaskRequest writes photo_data, so this waits for the compose
        // screen's save even when every block is finished.
        return blocksDone && DatabaseUtils.queryNumEntries(db, "upload_photo_tasks", "task_id = ? AND photo_data IS NOT NULL", new String[]{taskId}) > 0;
    }
}
