/*
 * Share payload fixed in the constructor and read through getters; three of the constructor's
 * arguments are accepted but not stored.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * What a share posts: title, text, link, picture URL and thumbnail. The summary, image path and
 * extra arguments are read by no platform.
 */
public class ShareContent {
    private final String title;
    private final String description;
    private final String targetUrl;
    private final String imageUrl;
    private final Bitmap bitmap;

    /**
     * summary, imagePath and extra are dropped here, so no getter can return them. Any kept value
     * may be null, since nothing checks the arguments.
     */
    public ShareContent(String title, String summary, String description, String targetUrl, String imageUrl,
                        String imagePath, Bitmap bitmap, String extra) {
        this.title = title;
        this.description = description;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
