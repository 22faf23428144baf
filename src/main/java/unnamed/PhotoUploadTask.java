/*
 * Copies one upload_photo_tasks cursor row into public fields, one per column, and parses the
 * stored photo JSON into a PhotoUploadRequest.
 */
package unnamed;

import android.database.Cursor;

/**
 * One row of upload_photo_tasks: a photo file on its way to the server. status is the upload stage
 * (waiting, uploading, block_complete, image_complete_wating_photodata, task_complete,
 * waiting_task_status, finish, failed_unresumable); queueStatus is "start", or "stop" after a
 * failure until the user retries.
 */
public class PhotoUploadTask {
    public String taskId;
    public String createdTime;
    public String status;
    public String queueStatus;
    public String fileName;
    public String photoToken;
    public String uploadUrl;
    public int blockSize;
    /** The photo data; empty until the compose screen saved it. */
    public PhotoUploadRequest request;

    /**
     * Reads the cursor's current row by column name, so the query must include every one of these
     * columns; PhotoUploadDatabase queries with a null projection, which returns them all.
     */
    public PhotoUploadTask(Cursor c) {
        taskId = c.getString(c.getColumnIndex("task_id"));
        createdTime = c.getString(c.getColumnIndex("created_time"));
        status = c.getString(c.getColumnIndex("status"));
        queueStatus = c.getString(c.getColumnIndex("queue_status"));
        fileName = c.getString(c.getColumnIndex("image_filename"));
        // session holds the token stored by updateTaskUpload and, like upload_location, is null
        // until then; block_bytes_length reads 0 before that point.
        photoToken = c.getString(c.getColumnIndex("session"));
        uploadUrl = c.getString(c.getColumnIndex("upload_location"));
        blockSize = c.getInt(c.getColumnIndex("block_bytes_length"));
        request = PhotoUploadRequest.fromJson(c.getString(c.getColumnIndex("photo_data")));
    }
}
