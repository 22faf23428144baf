/*
 * Runs the client side of photo uploads: it wraps PhotoUploadDatabase for task state and makes the
 * upload API calls that the background service drives. startUpload obtains a token, block URL and
 * block size for a file, retryBlock renews the URL, completeUpload sends the photo data saved in
 * the task row, and getUploadStatus polls the outcome. Each returns a result object whose success
 * flag stays false when the call fails, instead of throwing. Every call goes through call, which
 * authenticates with the current access token, logs the exchange and turns non-2xx replies into
 * exceptions.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;

/**
 * Photo uploads: the task store, the server's upload calls (start, renew the block URL, complete
 * with the photo data, status) and the background upload service.
 */
public class PhotoUploadManager {
    public static final MediaType blobMediaType = MediaType.parse("application/octet-stream");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * What the Application supplies to uploads: the app database and the network proxy.
     */
    public interface Callbacks {
        SQLiteOpenHelper getDatabaseHelper();

        Proxy getProxy();
    }

    private final Context context;
    private final PhotoUploadDatabase database;
    private final Proxy proxy;

    private PhotoUploadManager(Context context, SQLiteOpenHelper helper, Proxy proxy) {
        // Keeps the application context, so an Activity passed in is not held for the manager's
        // lifetime.
        this.context = context.getApplicationContext();
        this.database = PhotoUploadDatabase.create(context, helper);
        this.proxy = proxy;
    }

    public static PhotoUploadManager create(Context context, SQLiteOpenHelper helper, Proxy proxy) {
        return new PhotoUploadManager(context, helper, proxy);
    }

    public PhotoUploadDatabase getDatabase() {
        return database;
    }

    public void saveRequest(String taskId, PhotoUploadRequest request) {
        database.updateTaskRequest(taskId, request);
    }

    /**
     * Calls the listener on every status broadcast of the upload service; unregister the returned
     * receiver with LocalBroadcastManager.
     */
    public BroadcastReceiver registerStatusListener(final PhotoStatusUpdateListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onPhotoStatusUpdated();
            }
        };
        // Local broadcasts stay inside this process, and only intents with exactly this action
        // reach the listener.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("snap.photo.upload.status.receiver"));
        return receiver;
    }

    /**
     * Starts the upload service for one more pass over the tasks.
     */
    public static void startUploadService(Context context) {
        // Raises the service's static waitingForStatus flag before sending the start intent;
        // startService on a running service delivers another start command rather than creating a
        // second instance.
        AzureStorageHelperService.waitingForStatus = true;
        context.startService(new Intent(context, AzureStorageHelperService.class));
    }

    public StartUploadResult startUpload(PhotoUploadRequest request, String fileName) {
        StartUploadResult result = new StartUploadResult();
        try {
            JSONObject body = new JSONObject().put("fileName", fileName);
            // cityId is sent only when a request is given; a null request still starts the upload
            // with just the file name.
            if (request != null) {
                body.put("cityId", request.cityId);
            }
            JSONObject reply = call("POST", "/api/v3/upload", body.toString(), "STARTUPLOAD");
            // A reply missing any of the three keys throws a JSONException here, so success stays
            // false and the exception is kept in error.
            result.token = reply.getString("token");
            result.url = reply.getString("uploadUrl");
            result.blockSize = reply.getInt("blockSize");
            result.success = true;
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    /** Asks for a new block URL after the old one was refused (403). */
    public RetryResult retryBlock(PhotoUploadTask task) {
        RetryResult result = new RetryResult();
        try {
            // Posts an empty JSON-typed body; on failure only a log line is written, leaving
            // success false and url null.
            result.url = call("POST", "/api/v3/upload/" + task.photoToken + "/renew", "", "RETRYBLOCK").getString("uploadUrl");
            result.success = true;
        } catch (Exception e) {
            log("retryBlock failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Sends the task's photo data as saved now (Publish may have saved it while the blocks went);
     * blobCommitted tells the server the block list was put, so it makes the photo from the blob.
     */
    public CompletionResult completeUpload(PhotoUploadTask task, boolean blobCommitted) {
        CompletionResult result = new CompletionResult();
        try {
            // Re-reads the row, since the compose screen may have saved photo data after this task
            // object was loaded; if the task was deleted, getTask returns null and the resulting
            // exception lands in error.
            task.request = database.getTask(task.taskId).request;
            JSONObject body = new JSONObject()
                    .put("photoData", new JSONObject(task.request.toJson()))
                    .put("blobCommitted", blobCommitted);
            // optBoolean reads a missing or non-boolean success as false, which is then reported
            // as a not-completed error.
            result.success = call("POST", "/api/v3/upload/" + task.photoToken + "/complete", body.toString(), "COMPLETE").optBoolean("success");
            if (!result.success) {
                result.error = new Exception("upload not completed taskId:" + task.taskId);
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    public UploadStatusResult getUploadStatus(PhotoUploadTask task) {
        UploadStatusResult result = new UploadStatusResult();
        try {
            JSONObject reply = call("GET", "/api/v3/upload/" + task.photoToken + "/status", null, "STATUS");
            // Only the status text "failed" marks failure; photoId and retryAfter default to 0
            // when absent.
            result.failed = "failed".equals(reply.optString("status"));
            result.photoId = reply.optLong("photoId");
            result.retryDelayMillis = reply.optInt("retryAfter");
            result.success = true;
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    /** One call to the API host; a reply other than 2xx throws. */
    private JSONObject call(String method, String path, String body, String tag) throws Exception {
        long startAt = System.currentTimeMillis();
        // A fresh client is built for every call, each using the configured proxy.
        OkHttpClient client = new OkHttpClient();
        client.setProxy(proxy);
        // The base URL follows the current region, converted to Country2 by enum name, so both
        // enums must share constant names; GET passes a null body because OkHttp rejects a body on
        // GET.
        Request request = new Request.Builder()
                .url(ServerConfig.getApiUrl(Country2.valueOf(ServerConfig.region.name())) + path)
                .header("Authorization", "Bearer " + AuthSession.getAccessToken())
                .method(method, body == null ? null : RequestBody.create(JSON, body))
                .build();
        Response response = client.newCall(request).execute();
        // The body is read before the status check, so failed replies are logged with their
        // content too.
        String content = response.body().string();
        LoggingManager.getInstance(context).logApiCall(startAt, request, response, content, body == null ? "" : body, tag);
        if (!response.isSuccessful()) {
            // For example, a 403 reply becomes an IOException reading HTTP 403 for the path, which
            // the public methods catch.
            throw new IOException("HTTP " + response.code() + " for " + path);
        }
        // A 2xx reply that is not a JSON object throws a JSONException here.
        return new JSONObject(content);
    }

    public static void log(String message) {
        Log.v("PhotoUploadManager", message);
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /** Lets the gallery pick up a file. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
