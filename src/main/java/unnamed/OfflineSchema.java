/*
 * Writes a topic tree into one SQLite table through LocalDataManager's open helper and reads it
 * back as nested TopicModel lists. Saving walks the tree depth-first, inserting each item with its
 * parent id and list position. Reading queries one parent's rows, ordered by position, and
 * recurses into each row's id. Bookmark changes update every row of a topic id and notify open
 * screens by local broadcast. A change made by the user also goes to the server and is rolled back
 * if the server refuses it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offline topic cache: the home topic tree (groups and topics, each row under its parent id,
 * 0 for the top level, in display order) with each topic's bookmark flag.
 */
public class OfflineSchema {

    /**
     * _id gives the insertion order; id is the topic's own id, which occurs on several rows when a
     * topic sits under more than one parent. Booleans are stored as 0 and 1.
     */
    public static final String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS offline_topic_table " +
            "(_id integer primary key autoincrement," +
            "parent_id INTEGER," +
            "position INTEGER," +
            "id INTEGER," +
            "object_type TEXT," +
            "name TEXT," +
            "title TEXT," +
            "description TEXT," +
            "hint TEXT," +
            "cover_url TEXT," +
            "subtype TEXT," +
            "is_show_bookmark_filter INTEGER," +
            "is_bookmarked INTEGER," +
            "follower_count INTEGER," +
            "city_id INTEGER," +
            "country_id INTEGER," +
            "seo_url_restaurant TEXT," +
            "seo_url_dish TEXT);";
    /**
     * Dropping the table discards the whole cached tree.
     */
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS offline_topic_table";

    private static OfflineSchema instance;
    private Context context;

    public static synchronized OfflineSchema getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineSchema(context.getApplicationContext());
        }
        return instance;
    }

    private OfflineSchema(Context context) {
        this.context = context;
    }

    /**
     * Fetched on each call; SQLiteOpenHelper hands back its open database instead of reopening it.
     */
    private SQLiteDatabase database() {
        return LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
    }

    /**
     * Empties the whole tree. saveTopics only inserts, so saving again without clearing first
     * leaves both copies.
     */
    public void clearTopics() {
        database().delete("offline_topic_table", null, null);
    }

    /**
     * Saves the top-level items and, under each group, its sub-topics (a group listed twice is
     * stored once).
     */
    public void saveTopics(List<TopicModel> topics) {
        saveTopics(database(), 0L, topics, new HashSet<Long>());
    }

    private void saveTopics(SQLiteDatabase db, long parentId, List<TopicModel> topics, Set<Long> savedParents) {
        // savedParents is never shrunk, so a group's children are written only under its first
        // occurrence anywhere in the tree. This also stops a group that lists itself from
        // recursing forever. Example: top level [5, 5] writes 5's children once, under parent 5.
        savedParents.add(parentId);
        for (int i = 0; i < topics.size(); i++) {
            TopicModel topic = topics.get(i);
            ContentValues values = new ContentValues();
            values.put("parent_id", parentId);
            // The index within this parent's list, which getTopics sorts by.
            values.put("position", i);
            values.put("id", topic.id);
            values.put("object_type", topic.objectType == null ? null : topic.objectType.name());
            values.put("name", topic.name);
            values.put("title", topic.title);
            values.put("description", topic.description);
            values.put("hint", topic.hint);
            values.put("cover_url", topic.coverUrl);
            values.put("subtype", topic.subtype == null ? null : topic.subtype.name());
            values.put("is_show_bookmark_filter", topic.isShowBookmarkFilter ? 1 : 0);
            values.put("is_bookmarked", topic.isBookmarked ? 1 : 0);
            values.put("follower_count", topic.followerCount);
            values.put("city_id", topic.cityId);
            values.put("country_id", topic.countryId);
            values.put("seo_url_restaurant", topic.seoUrlRestaurant);
            values.put("seo_url_dish", topic.seoUrlDish);
            db.insert("offline_topic_table", null, values);
            // The row is inserted before its children, so a parent's _id is lower than its
            // children's.
            if (topic.subTopicModel != null && !topic.subTopicModel.isEmpty() && !savedParents.contains(topic.id)) {
                saveTopics(db, topic.id, topic.subTopicModel, savedParents);
            }
        }
    }

    /**
     * The items under a parent (0 = top level), each with its own sub-topics filled in.
     */
    public ArrayList<TopicModel> getTopics(long parentId) {
        return getTopics(parentId, new HashSet<Long>());
    }

    /**
     * parents holds only the ids on the current path, since each id is removed on return. A group
     * repeated in different branches is therefore read under each of them, while a cycle such as 5
     * under 7 under 5 stops at the repeat.
     */
    private ArrayList<TopicModel> getTopics(long parentId, Set<Long> parents) {
        parents.add(parentId);
        ArrayList<TopicModel> topics = new ArrayList<>();
        Cursor cursor = database().query("offline_topic_table", null, "parent_id = ?",
                new String[]{String.valueOf(parentId)}, null, null, "position");
        // Rows are collected and the cursor is closed before recursing, so only one cursor is open
        // at a time.
        while (cursor.moveToNext()) {
            topics.add(read(cursor));
        }
        cursor.close();
        for (TopicModel topic : topics) {
            // A topic already on the path keeps subTopicModel as read, so the nested lists stay
            // finite.
            if (!parents.contains(topic.id)) {
                topic.subTopicModel = getTopics(topic.id, parents);
            }
        }
        parents.remove(parentId);
        return topics;
    }

    public ArrayList<TopicModel> getSubTopicList(long topicId) {
        return getTopics(topicId);
    }

    /**
     * The stored topic or group with this id and its sub-topics, or null when it isn't stored.
     */
    public TopicModel getTopicModel(long topicId) {
        Cursor cursor = database().query("offline_topic_table", null, "id = ?",
                new String[]{String.valueOf(topicId)}, null, null, "_id", "1");
        TopicModel topic = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        if (topic != null) {
            // Children are read under the topic's own id, where saveTopics stored them.
            topic.subTopicModel = getTopics(topicId);
        }
        return topic;
    }

    /**
     * Stores the flag only (the server already has it).
     */
    public void setBookmarked(long topicId, boolean bookmarked) {
        ContentValues values = new ContentValues();
        values.put("is_bookmarked", bookmarked ? 1 : 0);
        // Updates every row with this id, so the flag agrees wherever the topic appears in the
        // tree.
        database().update("offline_topic_table", values, "id = ?", new String[]{String.valueOf(topicId)});
    }

    /**
     * A bookmark made by the user: stored, broadcast to the open lists and sent to the server; a
     * refused request is rolled back the same way.
     */
    public void updateBookmark(final int topicId, int cityId, final boolean bookmarked) {
        // The local store and the broadcast come first, so lists show the change before the server
        // answers.
        setBookmarked(topicId, bookmarked);
        sendBookmarkBroadcast(topicId, bookmarked);
        SnapApi.getInstance().bookmarkTopic(context, topicId, bookmarked, cityId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int httpStatus, int errorCode, byte[] rawData, Boolean data) {
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Exception e, Boolean data) {
                // On failure the opposite flag is written and broadcast the same way.
                setBookmarked(topicId, !bookmarked);
                sendBookmarkBroadcast(topicId, !bookmarked);
            }
        });
    }

    private void sendBookmarkBroadcast(int topicId, boolean bookmarked) {
        // Receivers read the int extra "id" and the boolean extra "bookmarked" under this action;
        // LocalBroadcastManager keeps the broadcast inside this process.
        Intent intent = new Intent("broadcast_bookmark_topic");
        intent.putExtra("id", topicId);
        intent.putExtra("bookmarked", bookmarked);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Enum columns hold constant names and are turned back with valueOf, which throws for a name
     * that matches no constant. The 0/1 columns become booleans by comparing with 1.
     */
    private static TopicModel read(Cursor cursor) {
        TopicModel topic = new TopicModel();
        topic.id = cursor.getLong(cursor.getColumnIndex("id"));
        String objectType = cursor.getString(cursor.getColumnIndex("object_type"));
        topic.objectType = objectType == null ? null : TopicModel.ObjectType.valueOf(objectType);
        topic.name = cursor.getString(cursor.getColumnIndex("name"));
        topic.title = cursor.getString(cursor.getColumnIndex("title"));
        topic.description = cursor.getString(cursor.getColumnIndex("description"));
        topic.hint = cursor.getString(cursor.getColumnIndex("hint"));
        topic.coverUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
        String subtype = cursor.getString(cursor.getColumnIndex("subtype"));
        topic.subtype = subtype == null ? null : TopicModel.SubType.valueOf(subtype);
        topic.isShowBookmarkFilter = cursor.getInt(cursor.getColumnIndex("is_show_bookmark_filter")) == 1;
        topic.isBookmarked = cursor.getInt(cursor.getColumnIndex("is_bookmarked")) == 1;
        topic.followerCount = cursor.getLong(cursor.getColumnIndex("follower_count"));
        topic.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
        topic.countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
        topic.seoUrlRestaurant = cursor.getString(cursor.getColumnIndex("seo_url_restaurant"));
        topic.seoUrlDish = cursor.getString(cursor.getColumnIndex("seo_url_dish"));
        return topic;
    }
}
