/*
 * Stores recent search tips in recent_search_table of the shared app database, each tip turned
 * into json by Gson. saveSearchTips removes any row with identical json before inserting,
 * getRecentSearches reads the rows back newest first, and clearRecentSearches empties the table.
 * Each call opens the database through LocalDataManager's helper rather than keeping a handle.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import java.util.ArrayList;

/**
 * Table of the app database: Recent search keywords, each search tip kept as json, newest first.
 */
public class BookmarkSchema {
    /**
     * The time column is written, but reads are ordered by _id, which autoincrement raises with
     * each insert.
     */
    public static final String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS recent_search_table (_id integer primary key autoincrement,keyword TEXT,json TEXT,time INTEGER);";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS recent_search_table;";

    private static BookmarkSchema instance;
    private final Context context;
    private final Gson gson = new Gson();

    public static synchronized BookmarkSchema getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkSchema(context.getApplicationContext());
        }
        return instance;
    }

    private BookmarkSchema(Context context) {
        this.context = context;
    }

    private SQLiteDatabase database() {
        return LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
    }

    /**
     * A tip searched again moves to the front instead of being stored twice.
     */
    public void saveSearchTips(ArrayList<SearchTipItemModel> tips) {
        SQLiteDatabase db = database();
        for (SearchTipItemModel tip : tips) {
            String json = gson.toJson(tip);
            // Rows match only on the exact json text, so a tip whose fields differ in any way
            // counts as new and both rows stay.
            db.delete("recent_search_table", "json = ?", new String[]{json});
            ContentValues values = new ContentValues();
            values.put("keyword", tip.name);
            values.put("json", json);
            values.put("time", System.currentTimeMillis());
            db.insert("recent_search_table", null, values);
        }
    }

    public ArrayList<SearchTipItemModel> getRecentSearches() {
        ArrayList<SearchTipItemModel> tips = new ArrayList<>();
        // Example: saving A, then B, then A again leaves rows B and A, with A's new _id highest,
        // so A comes first.
        Cursor cursor = database().query("recent_search_table", new String[]{"json"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            tips.add(gson.fromJson(cursor.getString(0), SearchTipItemModel.class));
        }
        cursor.close();
        return tips;
    }

    public void clearRecentSearches() {
        database().delete("recent_search_table", null, null);
    }
}
