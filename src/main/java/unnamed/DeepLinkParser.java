/*
 * Classifies a link Uri into an EntityType by looking at its path segments by position. A link
 * whose scheme equals APP_SCHEME is read in the app layout; any other scheme is read in the web
 * layout, where the type sits one segment later and may also appear as a short code. The result is
 * null when the Uri is null or nothing matches.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

public class DeepLinkParser {
    public enum EntityType {
        RESTAURANT,
        DISH,
        PHOTO,
        EDITOR,
        OFFER,
    }

    public static String APP_SCHEME = "opensnap";
    public static String RESTAURANTS_PATH = "restaurants";
    public static String DISH_PATH = "dish";
    public static String PHOTO_PATH = "photo";
    public static String EDITOR_PATH = "editor";
    public static String OFFER_PATH = "offer";
    public static String SHORT_RESTAURANT = "r";
    public static String SHORT_DISH = "d";
    public static String WEB_PHOTO = "photo";
    public static String SHORT_EDITOR = "e";
    public static String WEB_OFFER = "offer";

    private Uri uri = null;

    public DeepLinkParser(Uri uri) {
        this.uri = uri;
    }

    public EntityType parse() {
        if (uri == null) {
            return null;
        }

        // Segments are read by their index only, so the loops below act as positional checks
        // rather than searches.
        List<String> paths = uri.getPathSegments();
        String scheme = uri.getScheme();
        boolean webV1Format = false;

        if (scheme.equals(APP_SCHEME)) {
            // The switch has cases only for indexes 0 and 1, so later segments are walked past but
            // never inspected.
            for (int i = 0; i < paths.size(); i++) {
                switch (i) {
                    case 0:
                        String firstPath = paths.get(i);
                        if (firstPath.equals(PHOTO_PATH)) {
                            return EntityType.PHOTO;
                        }
                        break;

                    case 1:
                        String secondPath = paths.get(i);
                        if (secondPath.equals(OFFER_PATH)) {
                            return EntityType.OFFER;
                        } else if (secondPath.equals(RESTAURANTS_PATH)) {
                            return EntityType.RESTAURANT;
                        } else if (secondPath.equals(DISH_PATH)) {
                            return EntityType.DISH;
                        } else if (secondPath.equals(EDITOR_PATH)) {
                            return EntityType.EDITOR;
                        }
                        break;

                    default:
                        break;
                }
            }
        } else {
            // open snap web
            for (int i = 0; i < paths.size(); i++) {
                switch (i) {
                    case 1:
                        String secondPath = paths.get(i);
                        if (secondPath.equals(WEB_PHOTO)) {
                            return EntityType.PHOTO;
                        }
                        break;
                    case 2:
                        String thirdPath = paths.get(i);
                        if (thirdPath.equals(WEB_OFFER)) {
                            return EntityType.OFFER;
                        } else if (thirdPath.equals(RESTAURANTS_PATH)) {
                            return EntityType.RESTAURANT;
                        } else if (thirdPath.equals(DISH_PATH)) {
                            return EntityType.DISH;
                        } else if (thirdPath.equals(EDITOR_PATH)) {
                            return EntityType.EDITOR;
                        } else if (thirdPath.equals("u")) {
                            webV1Format = true;
                        }
                        break;
                    case 3:
                        // short type segment, only after a "u" segment
                        if(webV1Format) {
                            thirdPath = paths.get(i);
                            if (thirdPath.equals(SHORT_RESTAURANT)) {
                                return EntityType.RESTAURANT;
                            } else if (thirdPath.equals(SHORT_DISH)) {
                                return EntityType.DISH;
                            } else if (thirdPath.equals(SHORT_EDITOR)) {
                                return EntityType.EDITOR;
                            }
                        }
                    default:
                    break;

                }
            }
        }
        // This is reached when no segment at a checked position matched, including an empty path.
        return null;
    }
}
