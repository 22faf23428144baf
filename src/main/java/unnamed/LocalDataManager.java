/*
 * Owns the SQLiteOpenHelper for LocalData.db, schema version 12, behind a lazily created
 * singleton. The helper is not made by getInstance. initHelper creates it, and getDatabase and
 * getOpenHelper both need that call to have happened first. A new install runs onCreate. An
 * existing database is brought to version 12 one version step at a time, and anything below 9 is
 * first treated as version 9.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDataManager {

    private static LocalDataManager instance = null;
    private static Object lock = new Object();

    private Context context;

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static LocalDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new LocalDataManager(context);
                }
            }
        }
        return instance;
    }

    private LocalDataManager() {
    }

    private LocalDataManager (Context context) {
        this.context = context;
    }

    /**
     * This is null until initHelper runs. Calling initHelper again replaces it with a fresh
     * helper.
     */
    private DatabaseHelper dbHelper;

    public void initHelper() {
            dbHelper = new DatabaseHelper(context);
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper hands back its writable database here whenever that can be opened.
        return dbHelper.getReadableDatabase();
    }

    public SQLiteOpenHelper getOpenHelper() {
        return dbHelper;
    }

    /**
     * This is an inner class rather than a static one, so onUpgrade can reach the outer context to
     * clear the session and refresh the language.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "LocalData.db";
        private static final int VERSION = 12;

        private static final String CREATE_UPLOAD_PHOTO_TASKS_TABLE = "CREATE TABLE IF NOT EXISTS upload_photo_tasks " +
                                                       "(task_id VARCHAR PRIMARY KEY, " +
                                                       "created_time VARCHAR, " +
                                                       "modified_time VARCHAR, " +
                                                       "status VARCHAR, " +
                                                       "queue_status VARCHAR, " +
                                                       "image_filename VARCHAR, " +
                                                       "session VARCHAR, " +
                                                       "upload_location VARCHAR, " +
                                                       " photo_data VARCHAR, " +
                                                       "block_bytes_length INT)";

        /**
         * The primary key combines block_id and task_id, so the same block id may appear once in
         * each upload task.
         */
        private static final String CREATE_UPLOAD_PHOTO_BLOCKS_TABLE = "CREATE TABLE IF NOT EXISTS upload_photo_blocks " +
                                                        "(block_id VARCHAR, " +
                                                        "task_id VARCHAR, " +
                                                        "status VARCHAR, " +
                                                        "PRIMARY KEY (block_id, task_id))";

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, VERSION );
            // Opening the database here makes SQLiteOpenHelper run onCreate or onUpgrade during
            // initHelper, rather than on the first query.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(LocationTracker.CREATE_TABLE_SQL);
            db.execSQL(OfflineSchema.CREATE_TABLE_SQL);
            db.execSQL(CommentSchema.CREATE_TABLE_SQL);
            db.execSQL(FreeTextTagDao.createTableSql);
            db.execSQL(BookmarkSchema.CREATE_TABLE_SQL);
            db.execSQL("create table IF NOT EXISTS comment_cache (" +
                    "id integer primary key autoincrement," +
                    "commentid TEXT," +
                    "comment TEXT," +
                    "photoid TEXT," +
                    "date TEXT," +
                    "status TEXT" +
                    ");");
            // a fresh install needs the upload tables too, not only the upgrade from 9
            db.execSQL(CREATE_UPLOAD_PHOTO_TASKS_TABLE);
            db.execSQL(CREATE_UPLOAD_PHOTO_BLOCKS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version older than 9 is brought to 9 first, so it gets the same full setup as
            // version 9.
            int currentVersion = oldVersion;
            if(currentVersion < 9) {
                currentVersion = 9;
            }

            // The version 9 step creates every table, clears the saved auth session and refreshes
            // the language settings.
            if (currentVersion == 9) {
                db.execSQL(LocationTracker.CREATE_TABLE_SQL);
                db.execSQL(OfflineSchema.CREATE_TABLE_SQL);
                db.execSQL(CommentSchema.CREATE_TABLE_SQL);
                db.execSQL(FreeTextTagDao.createTableSql);
                db.execSQL(BookmarkSchema.CREATE_TABLE_SQL);
                db.execSQL(CREATE_UPLOAD_PHOTO_TASKS_TABLE);

                db.execSQL(CREATE_UPLOAD_PHOTO_BLOCKS_TABLE);

                AuthSession.clear(context);
                LanguageManager.getInstance(context).refresh();

                // Each step raises currentVersion, so the next check fires in the same call. For
                // example, from version 10 the comment table is rebuilt, then the offline table,
                // ending at 12.
                currentVersion++;
            }

            if (currentVersion == 10) {
                db.execSQL(CommentSchema.DROP_TABLE_SQL);
                db.execSQL(CommentSchema.CREATE_TABLE_SQL);
                currentVersion++;
            }

            // Each step leads to the next fixed version, so the chain always ends at 12 whatever
            // newVersion holds.
            if(currentVersion == 11) {
                db.execSQL(OfflineSchema.DROP_TABLE_SQL);
                db.execSQL(OfflineSchema.CREATE_TABLE_SQL);
                currentVersion++;
            }
        }
    }
}
