/*
 * Builds ACTION_SEND intents for several item models. Each public overload just picks its model's
 * title and web-link fields and hands them to build, so the intent's layout is decided in one
 * place.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;

/**
 * Share intents for OpenSnapShareDialog: ACTION_SEND with the item's title as subject, the title and
 * its web link as text, and the picture as a stream when one is given.
 */
public class ShareIntentFactory {

    public static Intent createShareIntent(PoiModel poi, Context context, Uri image) {
        return build(poi.Name, poi.poiShareUrl, image);
    }

    public static Intent createShareIntent(PhotoModel photo, Context context, Uri image) {
        return build(photo.DishName, photo.seoUrl, image);
    }

    public static Intent createShareIntent(TopicSummary topic, Context context, Uri image) {
        return build(topic.title, topic.seoUrl, image);
    }

    /** Tab 0 is the topic's restaurant list, any other its dish list. */
    public static Intent createShareIntent(TopicModel topic, Context context, Uri image, int tab) {
        return build(topic.name, tab == 0 ? topic.seoUrlRestaurant : topic.seoUrlDish, image);
    }

    public static Intent createShareIntent(DealsCouponItemModel coupon, Context context, Uri image) {
        return build(coupon.title, coupon.seoUrl, image);
    }

    private static Intent build(String title, String url, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(image == null ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // When StringUtils.isEmpty reports the link empty, the text is the title alone. Otherwise
        // it is the title, one space and the link; for example, "Cafe" and "p/9" give "Cafe p/9".
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isEmpty(url) ? title : title + " " + url);
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        return intent;
    }
}
