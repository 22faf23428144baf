/*
 * Maps each country to a folder named by its numeric id under the stickers directory, and lists
 * that folder's files. load creates the folder; getStickerFiles returns whatever files it
 * currently holds.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo stickers of a country, kept as image files in the country's folder under
 * StoragePaths.getStickersDir.
 */
public class StickerFileLoader {
    private static final StickerFileLoader instance = new StickerFileLoader();

    public static StickerFileLoader getInstance() {
        return instance;
    }

    private static File countryDir(Context context, Country country) {
        // The folder name is the country id as decimal text, e.g. id 12 gives the subfolder "12".
        return new File(StoragePaths.getStickersDir(context), String.valueOf(country.getCountryId()));
    }

    /**
     * Prepares the living country's sticker folder; the server lists no stickers, so it holds
     * whatever files were put there.
     */
    public void load(Context context, Country country) {
        // mkdirs also creates missing parent folders, does nothing when the folder already exists,
        // and its boolean result is ignored.
        countryDir(context, country).mkdirs();
    }

    /**
     * The country's sticker files in name order; null when there is no country or folder.
     */
    public List<File> getStickerFiles(Context context, Country country) {
        if (country == null) {
            return null;
        }
        // listFiles gives null when the folder is missing or is not a directory. An existing empty
        // folder gives an empty list instead.
        File[] files = countryDir(context, country).listFiles();
        if (files == null) {
            return null;
        }
        // File sorts by path, and all entries share one folder, so this orders them by file name,
        // compared character by character.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }
}
