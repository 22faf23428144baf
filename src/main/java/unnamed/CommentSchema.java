/*
 * Keeps the user's followings in friend_table of the shared app database for tag suggestions.
 * saveFriends replaces the whole table from a getFollowings reply, storing each user's id, name
 * and raw JSON. searchFriends matches names by prefix and rebuilds UserModel objects from that
 * stored JSON. The two methods share only the table, and each opens the database through
 * LocalDataManager.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Table of the app database: Friends offered when tagging a photo.
 */
public class CommentSchema {
    public static final String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS friend_table (_id integer primary key autoincrement,user_id TEXT,name TEXT,json TEXT);";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS friend_table;";

    private static CommentSchema instance;
    private final Context context;

    private CommentSchema(Context context) {
        this.context = context;
    }

    public static synchronized CommentSchema getInstance(Context context) {
        if (instance == null) {
            instance = new CommentSchema(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Friends whose name starts with key, by name; json holds each friend as the legacy user
     * object (UserModel.parse).
     */
    public ArrayList<UserModel> searchFriends(String key) {
        ArrayList<UserModel> friends = new ArrayList<UserModel>();
        Cursor cursor = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("friend_table", new String[]{"json"}, "name LIKE ?", new String[]{key + "%"}, null, null, "name");
        while (cursor.moveToNext()) {
            try {
                friends.add(UserModel.parse(new JSONObject(cursor.getString(0))));
            } catch (JSONException e) {
                // A row whose json does not parse is logged and left out; the other rows are still
                // returned.
                AppLogger.logException("CommentSchema", e);
            }
        }
        cursor.close();
        return friends;
    }

    /**
     * Replaces the friends with the users of a getFollowings reply (Root.Data[0].Users[0].User),
     * each kept with its id, name and user object.
     */
    public void saveFriends(byte[] followingsReply) throws JSONException {
        // The whole path is walked before anything is deleted, so a reply lacking any level throws
        // and leaves the saved friends untouched.
        JSONArray users = new JSONObject(new String(followingsReply)).getJSONObject("Root").getJSONArray("Data")
                .getJSONObject(0).getJSONArray("Users").getJSONObject(0).getJSONArray("User");
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        // Deletes and inserts run without a transaction, so an exception partway through the loop
        // leaves only the users inserted before it.
        db.delete("friend_table", null, null);
        for (int i = 0; i < users.length(); i++) {
            UserModel user = UserModel.parse(users.getJSONObject(i));
            ContentValues values = new ContentValues();
            values.put("user_id", user.SnapUserId);
            values.put("name", user.Username);
            // The user's own JSON object is stored rather than the parsed model, because
            // searchFriends parses it again.
            values.put("json", users.getJSONObject(i).toString());
            db.insert("friend_table", null, values);
        }
    }
}
