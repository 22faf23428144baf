package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

/**
 * This class represents main Dao object for free text tag table in offline data operation.
 */
public class FreeTextTagDao {

    /**
     * Lazily created singleton. The lock is on OfflineSchema.class, shared with any other code
     * that synchronizes on that class.
     */
    protected static FreeTextTagDao instance = null;
    private Context context;
    /**
     * _id is the row key; id holds the tag's own id and has no unique constraint, so saving the
     * same tag twice adds two rows.
     */
    public static String createTableSql = "create TABLE IF NOT EXISTS free_text_tag_table " +
            "(_id integer primary key autoincrement," +
            "id TEXT," +
            "name TEXT);";

    public static FreeTextTagDao getInstance(Context context) {
        if (FreeTextTagDao.instance == null) {
            synchronized (OfflineSchema.class) {
                if (FreeTextTagDao.instance == null) {
                    // The first caller's context is kept and used by every later call.
                    FreeTextTagDao.instance = new FreeTextTagDao(context);
                }
            }
            return FreeTextTagDao.instance;
        } else {
            return FreeTextTagDao.instance;
        }
    }

    private FreeTextTagDao(Context context) {
        this.context = context;
    }

    /**
     * Save a list of free text tags include database insert operation.
     *
     * @param tagList Tags to insert
     */
    public void saveTags(ArrayList<PhotoModel.FreeTextTag> tagList) {

        // When no database is returned, the tags are dropped without notice.
        SQLiteDatabase database = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();

        if (database != null) {


            insertTags(database, tagList);


        }

    }

    /**
     * Clear all tags from table.
     */
    public void clearTags() {
        SQLiteDatabase database = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();

        if (database != null) {

            database.execSQL("DELETE FROM free_text_tag_table");

        }
    }

    /**
     * @param db           A Writable SQLiteDatabase instance
     * @param tagTableText A list of FreeTextTags
     */
    private void insertTags(SQLiteDatabase db, ArrayList<PhotoModel.FreeTextTag> tagTableText) {

        // One insert per tag with no transaction, so a failure partway leaves the earlier rows in
        // place; insert results are not checked.
        for (int i = 0; i < tagTableText.size(); i++) {
            PhotoModel.FreeTextTag freeTextTag = tagTableText.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", freeTextTag.TagId);
            contentValues.put("name", freeTextTag.Name);

            db.insert("free_text_tag_table", null, contentValues);

        }
    }

    /**
     * Search a tag by name using LIKE operation. Using a readable DB instance.
     *
     * @param text Search key
     * @return A list of return search result.
     */
    public ArrayList<PhotoModel.FreeTextTag> searchTags(String text) {
        SQLiteDatabase database = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase();

        if (database != null) {

            ArrayList<PhotoModel.FreeTextTag> freeTextTags = new ArrayList<PhotoModel.FreeTextTag>();

            // Prefix match: "piz" finds names starting with "piz". Grouping by name keeps one row
            // per name, ordered by name; % or _ in text act as LIKE wildcards.
            Cursor cursor = database.query("free_text_tag_table", null, "name LIKE ?", new String[]{text + "%"}, "name", null, "name");

            if (cursor.moveToFirst() && cursor.getCount() > 0) {

                do {

                    PhotoModel.FreeTextTag freeTextTag = new PhotoModel.FreeTextTag();

                    freeTextTag.Name = cursor.getString(cursor.getColumnIndex("name"));
                    freeTextTag.TagId = cursor.getString(cursor.getColumnIndex("id"));

                    freeTextTags.add(freeTextTag);

                } while (cursor.moveToNext());

            }

            cursor.close();


            return freeTextTags;
        }

        // Null only when no database is returned; no match gives an empty list.
        return null;

    }

}
