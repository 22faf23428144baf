/*
 * Keeps outgoing photo comments in the comment_cache table so they survive failed sends.
 * postComment inserts a row and sends it; sendComment marks the row "1", posts it, then deletes it
 * on success or marks it "2" on failure, broadcasting each step. The periodic task started by
 * schedule resends the "2" rows, and loadLocalComments lists the rows still kept. Drafts live
 * apart, in a preferences file keyed by photo id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Background work of the app: every few minutes, comments stored in comment_cache that failed to
 * send (status "2"; "1" while sending) are posted again, and removed once the server has them.
 */
public class BackgroundScheduler {
    /**
     * One shared instance for the whole process, created when the class loads.
     */
    private static final BackgroundScheduler instance = new BackgroundScheduler();
    /**
     * A single queue, so cancelAll in schedule stops every pass this object started.
     */
    private final TaskQueue queue = new TaskQueue();
    /** Typed, unsent comment text per photo id. */
    private static final String DRAFTS = "comment_drafts";

    public static BackgroundScheduler getInstance() {
        return instance;
    }

    /**
     * Starts the periodic pass on a TaskQueue, every intervalMinutes; a new call (a new start of
     * the app) replaces the running one.
     */
    public synchronized void schedule(final Context context, final int intervalMinutes) {
        // Cancelling first keeps at most one periodic pass running, however often schedule is
        // called.
        queue.cancelAll();
        // The task keeps this context for as long as it runs, and the application context outlives
        // every screen.
        final Context appContext = context.getApplicationContext();
        queue.schedule(new PeriodicTask() {
            @Override
            protected void run() {
                resendFailedComments(appContext);
            }

            @Override
            protected long getPeriod() {
                // E.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms; the last factor is a long, so
                // the final multiplication is done in long.
                return intervalMinutes * 60 * 1000L;
            }

            @Override
            protected long getDelay() {
                // The first pass comes one full period after scheduling, not at once.
                return getPeriod();
            }
        });
    }

    private void resendFailedComments(final Context context) {
        final SQLiteDatabase db = LocalDataManager.getInstance(context).getDatabase();
        // Selects only failed rows, oldest id first. Rows in "1" are already being sent and are
        // skipped, so the pass does not resend a comment whose send is still in progress.
        Cursor cursor = db.query("comment_cache", new String[]{"id", "photoid", "comment"}, "status = ?", new String[]{"2"}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: id, photoid, comment.
                sendComment(context, cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the comment in comment_cache and posts it; the draft of that photo was sent with it.
     */
    public void postComment(Context context, String photoId, String body) {
        ContentValues values = new ContentValues();
        // A random UUID, later returned as loadCommentId and used by retryComment to find the row.
        values.put("commentid", UUID.randomUUID().toString());
        values.put("comment", body);
        values.put("photoid", photoId);
        // Local device time with milliseconds and no zone, stored as text and shown as SubmitTime.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date()));
        values.put("status", "1");
        // The row id returned by insert names the row in sendComment's updates and delete.
        long id = LocalDataManager.getInstance(context).getDatabase().insert("comment_cache", null, values);
        // The draft is removed as soon as the row is stored, so a failed send keeps the comment in
        // comment_cache but not as a draft.
        context.getSharedPreferences(DRAFTS, Context.MODE_PRIVATE).edit().remove(photoId).apply();
        sendComment(context, String.valueOf(id), photoId, body);
    }

    /** Posts a kept comment again (commentId is its loadCommentId). */
    public void retryComment(Context context, String photoId, String body, String commentId) {
        // Looks up the row id by the UUID; if the row was already deleted after a successful send,
        // nothing is sent and nothing is broadcast.
        Cursor cursor = LocalDataManager.getInstance(context).getDatabase().query("comment_cache", new String[]{"id"},
                "commentid = ?", new String[]{commentId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                sendComment(context, cursor.getString(0), photoId, body);
            }
        } finally {
            cursor.close();
        }
    }

    /** The photo's comments not yet on the server, newest first. */
    public ArrayList<PhotoCommentModel> loadLocalComments(Context context, String photoId) {
        ArrayList<PhotoCommentModel> comments = new ArrayList<>();
        Cursor cursor = LocalDataManager.getInstance(context).getDatabase().query("comment_cache",
                new String[]{"commentid", "comment", "date", "status"}, "photoid = ?", new String[]{photoId}, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                PhotoCommentModel comment = new PhotoCommentModel();
                comment.loadCommentId = cursor.getString(0);
                comment.body = cursor.getString(1);
                comment.SubmitTime = cursor.getString(2);
                // The stored text status becomes loadStatus, 1 or 2.
                comment.loadStatus = Integer.parseInt(cursor.getString(3));
                comment.commentUser = new UserModel();
                // The rows store no author, so every kept comment is shown as the current
                // UserSession user's.
                comment.commentUser.SnapUserId = UserSession.getUserId();
                comment.commentUser.SSOUserId = UserSession.getSsoUserId();
                comment.commentUser.Username = UserSession.getUsername();
                comment.commentUser.AvatarPhoto = UserSession.getAvatarUrl();
                comments.add(comment);
            }
        } finally {
            cursor.close();
        }
        return comments;
    }

    public String getDraft(Context context, String photoId) {
        // Returns null when the photo has no draft.
        return context.getSharedPreferences(DRAFTS, Context.MODE_PRIVATE).getString(photoId, null);
    }

    public void saveDraft(Context context, String photoId, String text) {
        context.getSharedPreferences(DRAFTS, Context.MODE_PRIVATE).edit().putString(photoId, text).apply();
    }

    /**
     * Marks the row sending ("1"), posts it, then removes it or marks it failed ("2"). Each step is
     * broadcast as broadcast_comment_photo with the photo id and status 1, 3 (sent) or 2.
     */
    private void sendComment(final Context context, final String id, final String photoId, String body) {
        final SQLiteDatabase db = LocalDataManager.getInstance(context).getDatabase();
        // Marking the row "1" before the network call keeps the periodic pass from picking it up
        // while it is in flight.
        updateStatus(db, id, "1");
        broadcastComment(context, photoId, 1);
        SnapLegacyApiManager.getInstance().postPhotoComment(context, photoId, body, new ApiCallback() {
            @Override
            public void onSuccess(int httpStatus, int apiStatus, byte[] data, Object result) {
                // Deleting the row drops it from loadLocalComments and from later passes.
                db.delete("comment_cache", "id = ?", new String[]{id});
                broadcastComment(context, photoId, 3);
            }

            @Override
            public void onFailure(int httpStatus, int apiStatus, Exception e, Object result) {
                // Back to "2", so the next periodic pass retries it.
                updateStatus(db, id, "2");
                broadcastComment(context, photoId, 2);
            }
        });
    }

    private static void broadcastComment(Context context, String photoId, int status) {
        Intent intent = new Intent("broadcast_comment_photo");
        intent.putExtra("snapPhotoId", photoId);
        intent.putExtra("status", status);
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void updateStatus(SQLiteDatabase db, String id, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches by row id; an id with no row changes nothing.
        db.update("comment_cache", values, "id = ?", new String[]{id});
    }
}
