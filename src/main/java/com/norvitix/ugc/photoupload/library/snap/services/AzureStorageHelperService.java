/*
 * Uploads stored photos block by block to Azure Blob Storage from a background IntentService,
 * keeping each task's progress in a database so work can resume from the stored status.
 * onHandleIntent runs passes over all tasks, and processTask dispatches each task by its status to
 * one of the do*Task steps. Each step, on success, calls the next one: start the upload, send
 * blocks, commit the block list, poll for the photo id, then broadcast the result. The static
 * waitingForStatus flag and the retryDelayMillis field link the polling step back to the pass
 * loop. Failures end as either a failed_unresumable status or a stopped queue entry.
 */
package com.norvitix.ugc.photoupload.library.snap.services;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BlockTaskRecord;
import unnamed.CompletionResult;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoggingManager;
import unnamed.PhotoUploadDatabase;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadTask;
import unnamed.RetryResult;
import unnamed.StoragePaths;
import unnamed.StartUploadResult;
import unnamed.UploadStatusResult;

public class AzureStorageHelperService extends IntentService
{
    /**
     * True between onCreate and onDestroy, so other code can tell whether a service instance is
     * alive. It is static, so every instance shares it.
     */
    public static boolean isRunning = false;
    /**
     * Gates the pass loop in onHandleIntent. A pass only runs while this is true, so it must be
     * set before the service is started. doWaitingTaskStatus sets it again to request another pass
     * when a photo id is not ready yet.
     */
    public static boolean waitingForStatus = false;
    /**
     * Built lazily by getDatabase and reused for the life of this service instance.
     */
    private PhotoUploadDatabase database = null;
    /**
     * Built lazily by getUploadManager and reused for the life of this service instance.
     */
    private PhotoUploadManager uploadManager = null;
    /**
     * Delay slept before the next pass. doWaitingTaskStatus writes it from the server's status
     * reply and doFinishedTask resets it to 0. One field serves every task in a pass, so the value
     * written last in that pass is the one slept on.
     */
    public int retryDelayMillis = 0;

    public AzureStorageHelperService()
    {
        // The name passed to super names the IntentService worker thread.
        super("AzureStorageHelperService");
    }

    @Override
    public void onCreate()
    {
        log("Creating");
        isRunning = true;
        super.onCreate();
        log("Created");
    }

    @Override
    public void onDestroy()
    {
        log("Destroying");
        isRunning = false;
        super.onDestroy();
        log("Destroyed");
    }

    /**
     * On first call, builds the database wrapper from the application's database helper and caches
     * it. Throws IllegalStateException if the Application does not implement
     * PhotoUploadManager.Callbacks.
     */
    protected PhotoUploadDatabase getDatabase()
    {
        if (database == null)
        {
            Application app = this.getApplication();

            if (!(app instanceof PhotoUploadManager.Callbacks))
            {
                throw new IllegalStateException("Application is not implement PhotoUploadContract");
            }

            database = PhotoUploadDatabase.create
                    (
                            getApplicationContext(),
                            ((PhotoUploadManager.Callbacks) app).getDatabaseHelper()
                    );
        }

        return database;
    }

    /**
     * Works like getDatabase but also passes the application's proxy. The same Callbacks check
     * applies, so both getters fail the same way if the Application is set up wrong.
     */
    protected PhotoUploadManager getUploadManager()
    {
        if (uploadManager == null)
        {
            Application app = this.getApplication();

            if (!(app instanceof PhotoUploadManager.Callbacks))
            {
                throw new IllegalStateException("Application is not implement PhotoUploadContract");
            }

            uploadManager = PhotoUploadManager.create
                    (
                            getApplicationContext(),
                            ((PhotoUploadManager.Callbacks) app).getDatabaseHelper(),
                            ((PhotoUploadManager.Callbacks) app).getProxy()
                    );
        }

        return uploadManager;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Each pass clears
     * waitingForStatus and scans every task, and the loop repeats only if some task in that pass
     * is still waiting for its photo id. Example: a pass that gets photoId 0 with retryDelayMillis
     * 5000 sets the flag, so the next iteration sleeps 5 seconds and then runs another full pass.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        log("Intent handling start");
        // keep polling while a task is still waiting for its photo id
        while(waitingForStatus)
        {
            log("startAzure Intent handling in loop");
            if(retryDelayMillis > 0)
            {
                try
                {
                    log("startAzure Intent sleep start");
                    Thread.sleep(retryDelayMillis);
                    log("startAzure Intent sleep end");
                } catch (InterruptedException e)
                {
                    // An interrupt only cuts the sleep short; the pass still runs.
                    e.printStackTrace();
                }
            }
            // Cleared before the pass, so only a task that again finds no photo id can keep the
            // loop going.
            waitingForStatus = false;
            processTasks();
        }
        log("Intent handled end");
    }

    /**
     * Splits the task's image file into block records of blockSize bytes each and stores them in
     * the database. A missing or empty file yields UnresumableException. Any other exception is
     * returned as it is, and processTask treats that as resumable.
     */
    private TaskResult createTaskBlocks(PhotoUploadTask task)
    {
        log("createTaskBlocks start");
        TaskResult result = new TaskResult();

        try
        {
            // Removes old block rows first, so rerunning a waiting task does not leave duplicate
            // or stale blocks.
            getDatabase().deleteTaskBlocks(task.taskId);

            // Same path that doUploadingTask reads, so block counts match the bytes that will be
            // sent.
            File file = new File(StoragePaths.modifyImageDir + task.fileName);
            if (!file.exists())
            {
                log("createTaskBlocks failed: image not found");
                result.error = new UnresumableException();
                return result;
            }

            long size = file.length();
            if (size < 1)
            {
                result.error = new UnresumableException();
                return result;
            }

            // Rounds up so a trailing partial block is counted. Example: a 10,000,000-byte file
            // with a 4,194,304-byte block size gives 2.38, so 3 blocks.
            int blockCount = (int) Math.ceil((double) size / (double) task.blockSize);

            for(int i = 1; i <= blockCount; i++)
            {
                BlockTaskRecord block = new BlockTaskRecord();

                // Ids are numbered from 1 and zero-padded to 12 digits, so 1 becomes
                // "000000000001" and every id of the task has the same length.
                block.blockId = String.format("%012d", i);

                block.taskId = task.taskId;
                // Any status other than finish makes doUploadingTask send the block.
                block.status = task.status;

                getDatabase().insertBlock(block.blockId, task.taskId, block.status);
            }
        } catch (Exception e)
        {
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[CREATEBLOCK]" +e.getMessage());
            log("createTaskBlocks failed: " + e.getMessage());
            result.error = e;
            return result;
        }

        log("createTaskBlocks success");
        result.success = true;
        return result;
    }

    /**
     * First step for a waiting task. It asks the manager to start the upload, records the returned
     * block size, token and url on the task, creates block rows and persists the upload values. It
     * then continues straight into doUploadingTask. An error in any step stops the chain and is
     * returned, and processTask decides whether it is unresumable.
     */
    public TaskResult doWaitingTask(PhotoUploadTask task)
    {
        log("doWaitingTask start");

        TaskResult result = new TaskResult();

        try
        {
            // Announces the task with its current status before any network work begins.
            broadcastStatus(task);

            StartUploadResult upload = getUploadManager().startUpload(task.request, task.fileName);
            if (!upload.success)
            {
                result.error = upload.error;
                return result;
            }

            task.blockSize = upload.blockSize;
            task.photoToken = upload.token;
            task.uploadUrl = upload.url;

            TaskResult blockResult = createTaskBlocks(task);
            if (!blockResult.success)
            {
                result.error = blockResult.error;
                return result;
            }

            // Saves token, url and block size, so a later pass that resumes this task at a later
            // step reads the same values back.
            if (!getDatabase().updateTaskUpload
                    (task.taskId, task.photoToken, task.uploadUrl, task.blockSize))
            {
                result.error = new Exception("failed to update task status 'Uploading' to db");
                return result;
            }

        } catch (Exception e)
        {
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[START]" +e.getMessage());
            log("doWaitingTask failed: " + e.getMessage());
            result.error = e;
            Log.d("SD","Azure Service doWaitingTask Err:"+e.getMessage());
            Log.e("SD","stacktrace",e);
            return result;
        }

        // Called outside the try, so its failures come back through its own TaskResult instead of
        // this method's catch.
        TaskResult doUpload = doUploadingTask(task);
        if(!doUpload.success)
        {
            result.error = doUpload.error;
            return result;
        }
        log("doWaitingTask success");
        result.success = true;

        return result;
    }

    /**
     * Sends each unfinished block of the file with apiPutBlock. Exactly blockSize bytes are read
     * or skipped per block, so the file position stays in step only if getBlocks returns blocks in
     * file order. A 201 marks the block finish. A 403 fetches a fresh upload url from the manager,
     * saves it and retries that block once. Any other code stops the loop with an error, including
     * the 400 that apiPutBlock returns on an exception. Finished blocks are counted without being
     * sent, so a resumed task sends only what is left.
     */
    public TaskResult doUploadingTask(PhotoUploadTask task)
    {
        log("doUploadingTask start");

        TaskResult result = new TaskResult();

        File file = new File(StoragePaths.modifyImageDir + task.fileName);

        try
        {
            // One buffer is reused for every block; copyOf below trims each send to the bytes
            // actually read.
            byte[] buffer = new byte[task.blockSize];
            RandomAccessFile raf = new RandomAccessFile(file,"r");

            int completed = 0;
            ArrayList<BlockTaskRecord> blocks = getDatabase().getBlocks(task.taskId);

            for (BlockTaskRecord block : blocks)
            {
                // Compared case-insensitively against the "finish" value written by
                // updateBlockStatus below.
                if (block.status.compareToIgnoreCase("finish") == 0)
                {
                    // skip over the data of the already uploaded block
                    raf.seek(raf.getFilePointer() + task.blockSize);
                    completed++;
                }
                else
                {
                    // the last block is usually shorter: only the bytes read are sent
                    int read = raf.read(buffer, 0, task.blockSize);
                    block.data = java.util.Arrays.copyOf(buffer, read);

                    int response = apiPutBlock(task, block);
                    if (response == 201)
                    {
                        getDatabase().updateBlockStatus(task.taskId, block.blockId, "finish");
                        completed++;
                    }
                    else if(response == 403)
                    {
                        RetryResult retry = getUploadManager().retryBlock(task);
                        if(!retry.success)
                        {
                            result.error = new Exception("Block failed to retry taskId:" + task.taskId);
                            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[BLOCK02]" +result.error.getMessage());
                            break;
                        }
                        task.uploadUrl = retry.url;
                        // Persisted so later blocks and later passes use the refreshed url.
                        getDatabase().updateTaskUpload(task.taskId, task.photoToken, task.uploadUrl, task.blockSize);

                        response = apiPutBlock(task, block);
                        if(response == 201)
                        {
                            getDatabase().updateBlockStatus(task.taskId, block.blockId, "finish");
                            completed++;
                        }
                        else
                        {
                            result.error = new Exception("Block failed to upload after retry taskId:" + task.taskId);
                            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[BLOCK01]" +result.error.getMessage());
                            break;
                        }
                    }
                    else
                    {
                        result.error = new Exception("Block failed to upload taskId:" + task.taskId);
                        LoggingManager.getInstance(getApplicationContext()).errorLog.write("[BLOCK03]" +result.error.getMessage());
                        break;
                    }
                }
            }
            // Closed before the error check, so the file is also released after a loop break.
            raf.close();
            if (result.error != null)
            {
                return result;
            }

            // Equals the block count whenever the loop ended without an error, since each
            // unfinished block either finishes or breaks with an error.
            if (completed == blocks.size())
            {
                try
                {
                    // The status written depends on allBlocksCompleted. Either way, the chain goes
                    // on to doBlockCompletedTask below.
                    if(getDatabase().allBlocksCompleted(task.taskId))
                        getDatabase().updateTaskStatus(task.taskId, "block_complete");
                    else
                        getDatabase().updateTaskStatus(task.taskId, "image_complete_wating_photodata");
                }
                catch (Exception e)
                {
                    LoggingManager.getInstance(getApplicationContext()).errorLog.write("[BLOCK]" + e.getMessage());
                    result.error = e;
                    return result;
                }
            }
        } catch (Exception e)
        {
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[UPLOADING]" + e.getMessage());
            result.error = e;
            Log.d("SD","Azure Service doUploadingTask Err:"+e.getMessage());
            Log.e("SD","stacktrace",e);
            return result;
        }

        // Runs after the try, so the block list commit uses the task's uploadUrl, which may have
        // been refreshed.
        TaskResult doBlockComplete = doBlockCompletedTask(task);
        if(!doBlockComplete.success)
        {
            result.error = doBlockComplete.error;
            return result;
        }
        log("doUploadingTask success");
        result.success = true;

        return result;
    }

    /**
     * Commits the uploaded blocks with apiPutBlockList and records the outcome. On 201 the status
     * becomes task_complete or image_complete_wating_photodata, depending on allBlocksCompleted.
     * On 403 the url is refreshed and saved and the commit is retried once. Any other code fails,
     * including the 400 sentinel. If allBlocksCompleted is true the chain moves on to
     * doCompletedTask. Otherwise it returns success and the task rests in
     * image_complete_wating_photodata, which processTask does no work for.
     */
    public TaskResult doBlockCompletedTask(PhotoUploadTask task)
    {
        log("doBlockCompletedTask start");

        TaskResult result = new TaskResult();

        int response = apiPutBlockList(task);
        if(response == 201)
        {
            try
            {
                if(getDatabase().allBlocksCompleted(task.taskId))
                {
                    getDatabase().updateTaskStatus(task.taskId, "task_complete");
                }
                else
                {
                    getDatabase().updateTaskStatus(task.taskId, "image_complete_wating_photodata");
                }
            }
            catch (Exception e)
            {
                result.error = e;
                return result;
            }
        }
        else if(response == 403)
        {
            RetryResult retry = getUploadManager().retryBlock(task);
            if(!retry.success)
            {
                result.error = new Exception("BlockList failed to retry taskId:" + task.taskId);
                return result;
            }
            task.uploadUrl = retry.url;
            getDatabase().updateTaskUpload(task.taskId, task.photoToken, task.uploadUrl, task.blockSize);

            // The status is written before the retried commit, so it stays as written even if the
            // retry fails.
            if(getDatabase().allBlocksCompleted(task.taskId))
            {
                getDatabase().updateTaskStatus(task.taskId, "block_complete");
            }
            else
            {
                getDatabase().updateTaskStatus(task.taskId, "image_complete_wating_photodata");
            }

            response = apiPutBlockList(task);
            if(response != 201) {
                result.error = new Exception("BlockList failed to upload after retry taskId:" + task.taskId);
                return result;
            }
        }
        else
        {
            result.error = new Exception("BlockList failed to upload taskId:" + task.taskId);
            return result;
        }

        if (getDatabase().allBlocksCompleted(task.taskId))
        {
            TaskResult doCompleted = doCompletedTask(task);
            if (!doCompleted.success)
            {
                result.error = doCompleted.error;
                LoggingManager.getInstance(getApplicationContext()).errorLog.write("[BLOCK_COMPELTE]" +result.error.getMessage());
                return result;
            }
            log("doBlockCompletedTask success");
            result.success = true;
        }
        else
        {
            log("doBlockCompletedTask success 01");
            result.success = true;
        }

        return result;
    }

    /**
     * Tells the upload manager the upload is complete, marks the task waiting_task_status and
     * polls at once with doWaitingTaskStatus. An error from completeUpload is logged and returned
     * before the status changes.
     */
    public TaskResult doCompletedTask(PhotoUploadTask task)
    {
        log("doCompletedTask start");

        TaskResult result = new TaskResult();

        CompletionResult complete = getUploadManager().completeUpload(task, true);
        if(!complete.success)
        {
            result.error = complete.error;
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[COMPELTE]" +result.error.getMessage());
            return result;
        }

        getDatabase().updateTaskStatus(task.taskId, "waiting_task_status");

        return doWaitingTaskStatus(task);
    }

    /**
     * Asks the manager for the upload status; a failed call or a failed status returns an error. A
     * photoId below 1 means the id is not ready: it sets waitingForStatus and retryDelayMillis and
     * returns success, leaving the task in waiting_task_status for the next pass. When an id is
     * present, it is stored in the task request, the task is marked finish, the id is broadcast
     * and doFinishedTask runs.
     */
    public TaskResult doWaitingTaskStatus(PhotoUploadTask task)
    {
        TaskResult result = new TaskResult();

        UploadStatusResult uploadStatus = getUploadManager().getUploadStatus(task);
        if(!uploadStatus.success)
        {
            log("doCompletedTask : apiUploadStatus failed");
            result.error = uploadStatus.error;
            return result;
        }

        if(uploadStatus.failed)
        {
            log("doCompletedTask : apiUploadStatus result.Status is failed");
            result.error = new Exception("Upload Status is failed");
            return result;
        }

        if(uploadStatus.photoId < 1)
        {
            waitingForStatus = true;
            // Returning success keeps processTask from stopping or failing the task while it
            // waits.
            result.success = true;
            retryDelayMillis = uploadStatus.retryDelayMillis;
            return result;
        }

        try
        {
            task.request.photoId = String.valueOf(uploadStatus.photoId);
            getDatabase().updateTaskRequest(task.taskId, task.request);
            getDatabase().updateTaskStatus(task.taskId, "finish");
            // The in-memory status is set too, because broadcastStatus reads the task object, not
            // the database.
            task.status = "finish";

            // Only this broadcast carries the snap_photo_id extra.
            broadcastStatus(task,String.valueOf(uploadStatus.photoId));
        }
        catch (Exception e)
        {
            result.error = e;
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[FINISH01]" +result.error.getMessage());
            return result;
        }
        TaskResult doFinished = doFinishedTask(task);
        if(!doFinished.success)
        {
            result.error = doFinished.error;
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[FINISH02]" +result.error.getMessage());
            return result;
        }

        log("doCompletedTask success");
        result.success = true;
        return result;
    }

    /**
     * Final step: clears the poll delay and broadcasts the task's finish status again, without a
     * photo id.
     */
    public TaskResult doFinishedTask(PhotoUploadTask task)
    {
        log("doFinishedTask start");

        TaskResult result = new TaskResult();

        retryDelayMillis = 0;

        broadcastStatus(task);

        log("doFinishedTask success");
        result.success = true;

        return result;
    }

    /**
     * Returns success with no other action, so processTask reports no error for a task already
     * marked failed_unresumable.
     */
    public TaskResult doFailedTask(PhotoUploadTask task)
    {
        log("doFailedTask start");

        TaskResult result = new TaskResult();

        log("doFailedTask success");
        result.success = true;

        return result;
    }

    /**
     * One pass: loads every task and hands each one to processTask in list order. Each task's
     * result is handled inside processTask.
     */
    private void processTasks()
    {
        log("startAzure start");

        ArrayList<PhotoUploadTask> tasks = getDatabase().getAllTasks();

        for (PhotoUploadTask task : tasks)
        {
            // Tasks whose queue status is stop, set by an earlier non-unresumable failure, and
            // finished tasks are left out of this pass.
            if (task.queueStatus.equalsIgnoreCase("stop") || task.status.equalsIgnoreCase("finish"))
            {
                continue;
            }
            processTask(task);
        }

        log("startAzure finish");
    }

    /**
     * Dispatches by stored status, so a task resumes at the step it reached. The statuses waiting,
     * uploading, block_complete, task_complete and waiting_task_status enter the chain at the
     * matching do*Task method. image_complete_wating_photodata counts as success with no work.
     * After that, failures are sorted: an UnresumableException or a null error marks the task
     * failed_unresumable, and any other error sets its queue status to stop, so processTasks skips
     * it from then on.
     */
    private void processTask(PhotoUploadTask task)
    {
        log("startAzure task start: " + task.taskId + " status: " + task.status);
        LoggingManager.getInstance(getApplicationContext()).errorLog.write("[uploadTask]" +
                "[TaskID:" + task.taskId +
                "][ Status:" + task.status + "]");

        TaskResult result = null;
        if (task.status.equalsIgnoreCase("waiting"))
        {
            log("startAzure task STATUS_WAITING: " + task.taskId);
            result = doWaitingTask(task);
        }
        else if (task.status.equalsIgnoreCase("uploading"))
        {
            log("startAzure task STATUS_UPLOADING: " + task.taskId);
            result = doUploadingTask(task);
        }
        else if (task.status.equalsIgnoreCase("block_complete"))
        {
            log("startAzure task STATUS_BLOCKS_COMPLETE: " + task.taskId);
            result = doBlockCompletedTask(task);
        }
        else if (task.status.equalsIgnoreCase("task_complete"))
        {
            log("startAzure task STATUS_TASK_COMPLETE: " + task.taskId);
            result = doCompletedTask(task);
        }
        else if (task.status.equalsIgnoreCase("waiting_task_status"))
        {
            log("startAzure task STATUS_WATING_PHOTO_ID: " + task.taskId);
            result = doWaitingTaskStatus(task);
        }
        else if(task.status.equalsIgnoreCase("image_complete_wating_photodata"))
        {
            log("startAzure task STATUS_TASK_PHOTO_COMPLETE_WATING_PHOTODATA: "  + task.taskId);
            result = new TaskResult();
            result.success = true;
        }

        // This is a separate if, so "ELSE" is logged for every status other than
        // failed_unresumable, including the ones handled above.
        if(task.status.equalsIgnoreCase("failed_unresumable"))
        {
            log("startAzure task STATUS_FAILED_UNRESUMABLE: " + task.taskId);
            result = doFailedTask(task);
        }
        else
        {
            log("startAzure task ELSE: " + task.taskId);
        }

        if (!result.success)
        {
            if (result.error != null)
            {
                LoggingManager.getInstance(getApplicationContext()).errorLog.write("[GERROR01]" +result.error.getMessage());
                log("startAzure task failed: " + result.error.getMessage());

                if (result.error instanceof UnresumableException)
                {
                    log("startAzure task failed UNRESUMABLE: " + result.error.getLocalizedMessage());
                    Log.e("SD","startAzure task failed:",result.error);

                    try
                    {
                        getDatabase().updateTaskStatus(task.taskId, "failed_unresumable");
                        broadcastStatus(task);
                    }
                    catch (Exception e)
                    {
                        LoggingManager.getInstance(getApplicationContext()).errorLog.write("[GERROR03]" +result.error.getMessage());
                        result.error = e;
                    }
                }
                else
                {
                    log("startAzure task failed: " + result.error.getLocalizedMessage());
                    Log.e("SD","startAzure task failed:",result.error);
                    getDatabase().updateTaskQueueStatus(task.taskId,"stop");
                    broadcastStatus(task);
                }
            }
            else
            {
                // A failure with no exception has no known cause, so it is treated as unresumable.
                log("startAzure task failed UNRESUMABLE: null exception");
                try
                {
                    getDatabase().updateTaskStatus(task.taskId, "failed_unresumable");
                    broadcastStatus(task);
                } catch (Exception e)
                {
                    LoggingManager.getInstance(getApplicationContext()).errorLog.write("[GERROR04]" +e.getMessage());
                    result.error = e;
                }
            }
        }
        else
        {
            log("startAzure task success: " + task.taskId);
        }
    }

    /**
     * Uploads one block with an HTTP PUT to the upload url plus comp=block and the URL-encoded
     * block id, and returns the status code; 201 means the block was stored. Any exception is
     * logged and turned into 400, so callers handle it like any other failed status.
     */
    private int apiPutBlock(PhotoUploadTask task, BlockTaskRecord block)
    {
        log("apiPutBlock start" + " taskId:" + task.taskId + " blockId:" + block.blockId);

        try
        {
            long startAt = System.currentTimeMillis();

            // Parameters are appended with &, so task.uploadUrl must already carry a query string.
            // timeout=90 asks the storage service to end the operation after 90 seconds.
            String url =
                    task.uploadUrl +
                            "&comp=block" +
                            "&blockid=" + URLEncoder.encode(block.getEncodedBlockId(), "UTF-8") +
                            "&timeout=90";

            // A new client is built per call; nothing is shared between block uploads.
            OkHttpClient httpClient = new OkHttpClient();

            RequestBody requestData = RequestBody.create
                    (
                            PhotoUploadManager.blobMediaType,
                            block.data
                    );

            // x-ms-version selects the Storage REST API version that the request is written for.
            Request request = new Request.Builder()
                    .addHeader("x-ms-version", "2013-08-15")
                    .addHeader("x-ms-client-request-id", block.getEncodedBlockId())
                    .addHeader("Connection", "Keep-Alive")
                    .url(url)
                    .put(requestData)
                    .build();

            Response response = httpClient.newCall(request).execute();

            int statusCode = response.code();
            // Reads the whole body so it can be logged together with the call.
            String content = response.body().string();

            LoggingManager.getInstance(getApplicationContext()).logApiCall(startAt, request, response, content, "", "PUTBLOCK");

            log("apiPutBlock finish : " + statusCode);
            return statusCode;
        }
        catch(Exception e)
        {
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[PUTBLOCK]" +e.getMessage());
            log("apiPutBlock failed : " + e.getMessage());
        }

        return 400;
    }

    /**
     * Commits the blob by PUTting an XML list of every block id of the task to the upload url with
     * comp=blocklist. Ids appear in the order getBlocks returns them. Returns the status code, or
     * 400 on an exception.
     */
    private int apiPutBlockList(PhotoUploadTask task)
    {
        log("apiPutBlockList start");

        try
        {
            long startAt = System.currentTimeMillis();

            MediaType mime = MediaType.parse("application/xml; charset=utf-8");

            StringBuilder request = new StringBuilder();
            request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            request.append("<BlockList>");

            ArrayList<BlockTaskRecord> blocks = getDatabase().getBlocks(task.taskId);
            for (BlockTaskRecord block : blocks)
            {
                // Latest tells the service to use the newest uploaded version of each listed
                // block.
                request.append("<Latest>" + block.getEncodedBlockId() + "</Latest>");
            }

            request.append("</BlockList>");

            log("Block list XML : " + request.toString());

            RequestBody requestData = RequestBody.create
                    (
                            mime,
                            request.toString()
                    );

            // Like apiPutBlock, this relies on uploadUrl already having a query string.
            String uploadUrl = task.uploadUrl + "&comp=blocklist&timeout=90";

            // perform the HTTP PUT request
            OkHttpClient httpClient = new OkHttpClient();

            Request httpRequest = new Request.Builder()
                    .addHeader("x-ms-version", "2013-08-15")
                    .addHeader("x-ms-client-request-id", "image/jpeg")
                    .addHeader("Connection", task.taskId)
                    .put(requestData)
                    .url(uploadUrl)
                    .build();

            Response response = httpClient.newCall(httpRequest).execute();

            int statusCode = response.code();
            String content = response.body().string();

            // The XML body is passed to the logger along with the request and response.
            LoggingManager.getInstance(getApplicationContext()).logApiCall(startAt, httpRequest, response, content, request.toString(), "PUTBLOCKLIST");

            log("apiPutBlockList finish : " + statusCode);
            return statusCode;
        }
        catch (Exception e)
        {
            LoggingManager.getInstance(getApplicationContext()).errorLog.write("[PUTBLOCKLIST]" +e.getMessage());
            log("apiPutBlockList failed : " + e.getMessage());
        }

        return 400;
    }

    /**
     * Writes each message both to logcat under tag SD and to PhotoUploadManager's log.
     */
    private static void log(String message)
    {
        Log.d("SD", "Azure Service : " + message);
        PhotoUploadManager.log("Azure Service : " + message);
    }

    private void broadcastStatus(PhotoUploadTask task)
    {
        this.broadcastStatus(task, null);
    }

    /**
     * Sends a local broadcast with action snap.photo.upload.status.receiver. It carries the task
     * id, status and queue status read from the in-memory task, plus snap_photo_id when one is
     * given. Local broadcasts reach only receivers inside this app's process.
     */
    private void broadcastStatus(PhotoUploadTask task, String photoId)
    {
        Intent intent = new Intent();
        intent.setAction("snap.photo.upload.status.receiver");
        intent.putExtra("task_id", task.taskId);
        intent.putExtra("status", task.status);
		
		if(photoId != null)
			intent.putExtra("snap_photo_id", photoId);

        intent.putExtra("queue_status",task.queueStatus);

        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Outcome of one step. success stays false unless set, and error may be null on failure, which
     * processTask treats as unresumable.
     */
    public static class TaskResult
    {
        public boolean success = false;
        public Exception error = null;
    }

    /**
     * Marks failures that a retry cannot fix, such as a missing or empty image file; processTask
     * turns it into the failed_unresumable status.
     */
    public static class UnresumableException extends Exception
    {
        private static final long serialVersionUID = 4640879624795004348L;
    }
}
