/*
 * Puts one photo URL, unchanged, in both display fields; the shared instance only serves as a
 * factory for per-photo builders.
 */
package unnamed;

import android.content.Context;

/**
 * Display address of a photo: buildUrl(photoUrl).url for lists and views, .fullUrl for the
 * full-size image. The server's photo URLs are used as they come, so both are the given URL.
 */
public class ImageUrlBuilder {
    private static ImageUrlBuilder instance;

    public final String url;
    public final String fullUrl;

    private ImageUrlBuilder(String url) {
        this.url = url;
        this.fullUrl = url;
    }

    /**
     * The context is ignored. The shared instance holds null in both fields, so read url only from
     * buildUrl's result.
     */
    public static synchronized ImageUrlBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUrlBuilder(null);
        }
        return instance;
    }

    public ImageUrlBuilder buildUrl(String photoUrl) {
        return new ImageUrlBuilder(photoUrl);
    }
}
