/*
 * Resolves picked-image uris to file paths and reads whole files as UTF-8 text.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File paths of picked images, and whole-file reads.
 */
public class FileUtils {

    /**
     * The file path behind a file:// or content:// uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file and content, or no scheme at all, gives null.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // The DATA column gives the path for media providers; an empty result gives null, and the
        // cursor is closed either way.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The file's text (UTF-8), or "" when it can't be read.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file and an empty file both give "", so callers cannot tell them apart.
            return "";
        }
    }
}
