/*
 * Holds fixed storage paths and shared tuning numbers.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * The external storage directory is resolved once, when the class loads.
     */
    static File externalStorage = Environment.getExternalStorageDirectory();
    public static String rootPath = externalStorage.getAbsolutePath();
    public static final String appDir = rootPath + "/OpenSnap/";
    public static final String modifyDir = rootPath + "/OpenSnap/.Modify/";
    /**
     * The image, thumbnail and temp directories all resolve to the same .Modify folder.
     */
    public static final String modifyImageDir = modifyDir;
    public static final String modifyThumbDir = modifyDir;
    public static final String modifyTempDir = modifyDir;

    public static String getStickersDir(Context context) {
        return context.getFilesDir() + "/Stickers/";
    }

    public static int pageSizeLarge = 20;
    public static int pageSize = 10;

    public static int maxFilterSelections = 3;
    public static int threadCount = 1;

}
