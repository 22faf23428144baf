/*
 * Checks how DeepLinkParser maps a Uri to an EntityType, running under Robolectric with a plain
 * Application so the app itself is not started. App-scheme links carry photo in the first path
 * segment and other types in the second. Web links carry one extra leading segment, and their
 * short codes are read only after a u segment.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.DeepLinkParser.EntityType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkParserTest {

    /**
     * A null string is passed on as a null Uri rather than parsed.
     */
    private static EntityType parse(String uri) {
        return new DeepLinkParser(uri == null ? null : Uri.parse(uri)).parse();
    }

    @Test
    public void appSchemeReadsPhotoFirstAndOtherTypesSecond() {
        assertEquals(EntityType.PHOTO, parse("opensnap://host/photo/12"));
        assertEquals(EntityType.OFFER, parse("opensnap://host/hk/offer/3"));
        assertEquals(EntityType.RESTAURANT, parse("opensnap://host/hk/restaurants/3"));
        assertEquals(EntityType.DISH, parse("opensnap://host/hk/dish/3"));
        assertEquals(EntityType.EDITOR, parse("opensnap://host/hk/editor/3"));
        // A type name in the third segment is not read, so this link gives null.
        assertNull(parse("opensnap://host/hk/x/dish"));
    }

    @Test
    public void webLinksShiftOneSegmentAndShortCodesNeedU() {
        assertEquals(EntityType.PHOTO, parse("http://web.example/hk/photo/1"));
        assertEquals(EntityType.OFFER, parse("http://web.example/hk/en/offer/1"));
        assertEquals(EntityType.DISH, parse("http://web.example/hk/en/u/d/1"));
        assertEquals(EntityType.RESTAURANT, parse("http://web.example/hk/en/u/r/1"));
        assertNull(parse("http://web.example/hk/en/z/d/1"));
    }

    @Test
    public void nullUriGivesNull() {
        assertNull(parse(null));
    }
}
