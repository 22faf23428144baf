/*
 * Keeps the client's network configuration in mutable static fields and lists the API endpoints
 * the client calls. Host names, base URLs, the nine per-country API and CDN URLs and the app
 * secret are rebuilt at run time by decode from the ENCODED table. That happens once during class
 * initialisation and again each time one of the six use*Config methods switches environment and
 * region. Until one of those methods runs, baseUrl, appSecret and every per-country URL hold empty
 * strings. getBaseUrl caches whatever baseUrl holds at its first call. The nested ApiEndpoint enum
 * gives each endpoint a path, an ApiGroup and a session flag, and for templated paths a buildPath
 * that fills placeholders from a map.
 */
package unnamed;

import java.util.Map;

/**
 * Server configuration for API endpoints and host settings.
 */
public class ServerConfig {

    // Encoded string table read by decode(int, int, int)
    private static final byte[] ENCODED = {17, -20, 48, -114, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71,
            -3, -11, 17, -64, 72, 5, -71, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 70, 3,
            -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2,
            54, 3, 12, -62, 53, 27, -74, 73, -18, 21, -68, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14,
            0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 52, 17, -5, -57, 61, -3, -52, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55,
            14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57, 68, -6, -56, 67, 3, -9, 11, 6, -7, -4, 4,
            -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57, 67, 3, -9, 11, 6, -7, -4, 4, -53,
            55, 14, 0, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 67, 3, -9, 11, 6, -7, -4,
            4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17,
            -64, 72, -10, -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53,
            17, -5, -57, 71, -3, -11, 17, -64, 68, -6, -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13,
            14, 2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3, -52, 53, 27, -5, -10, -55, 71, 3, -17, 8, 4, 7, -5, -55,
            53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53,
            17, -5, -57, 72, -10, -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 17, -5,
            -57, 72, -10, -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 17, -5, -57, 65,
            14, -73, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3,
            -52, 53, 27, -74, 71, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14,
            0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 74, 2, 2, -71, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, -60,
            52, 3, 15, 8, 1, -19, 18, 3, -9, 11, 7, -3, -11, 17, -63, 74, -16, -1, -49, 60, 6, -10, 8, 0, 16, -66, 60,
            7, 12, -23, 22, -3, -11, 17, -15, 12, -4, 14, -63, 68, 0, -5, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17,
            -5, -57, 71, -3, -11, 17, -64, 71, -10, -55, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14,
            2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57, 71, -10, -55, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55,
            14, 0, 14, 2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3, -52, 53, 27, -5, -10, -55, 73, -18, 21, -68, 53,
            17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 17, -5, -57, 61, 7,
            -62, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57,
            65, 14, -73, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5,
            -57, 71, -3, -11, 17, -64, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2,
            52, 17, -5, -57, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -2, 4, 0, 4, 14, 2, -2, -52, -9, 2, 54, 3, 12,
            -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 61, -3, -52, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61,
            55, 13, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 68, -6, -56, 67, 3, -9, 11, 6,
            -7, -4, 4, -53, 55, 14, 0, -3, -11, 17, -13, 15, -8, 16, -1, -4, -3, 20, -67, 14, 2, -2, -52, -9, 2, 72,
            -18, 21, -68, 53, 17, -5, -57, 61, 7, -62, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 7, 8, -13, 15, -2,
            -11, 21, -9, 8, 1, -11, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64,
            60, 5, -59, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5,
            -55, 53, 17, -5, -57, 71, -10, -55, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54,
            3, 12, -62, 53, 27, -5, -10, -55, 73, -18, 21, -68, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55,
            14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57, 72, 5, -71, 67, 3, -9, 11, 6, -7, -4, 4,
            -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 27, -74, 71, 3, -17, 8, 4, 7, -5, -55, 53, 17,
            -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, -61, 55, 13, -3, 2, 14, 2, -2, -52, -9, 2, 54, 3,
            12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 61, 7, -62, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14,
            2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 72, -10, -56, 67, 3, -9, 11, 6, -7, -4, 4,
            -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 17, -5, -57, 68, -6, -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55,
            14, 0, 13, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 61, -3, -52, 67, 3, -9, 11,
            6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3, -52, 53, 27, -74, 73, -18,
            21, -68, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2,
            54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 65, 14, -73, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55,
            14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 61, -3,
            -52, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8, 4, 7, -5, -55, 53,
            17, -5, -57, 65, 14, -73, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 70, 3, -17, 8,
            4, 7, -5, -55, 53, 17, -5, -57, 61, 7, -62, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9,
            2, 52, 17, -5, -57, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3,
            12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 65, 14, -73, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0,
            14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 27, -74, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55,
            14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 72, -10,
            -56, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53,
            17, -5, -57, 71, -3, -11, 17, -64, 61, 7, -62, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14,
            2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 68, -6, -56, 67, 3, -9, 11, 6, -7,
            -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71, -3, -11, 17, -64, 71,
            -10, -55, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5,
            -57, 61, -3, -52, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 72, -18, 21, -64, -2,
            67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57, 71,
            -3, -11, 17, -64, 60, 5, -59, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, -3, -11, 17, -13,
            15, -8, 16, -1, -4, -3, 1, 13, 10, -67, 14, 2, -2, -52, -9, 2, 72, -18, 21, -68, 53, 17, -5, -57, 67, 3, -9,
            11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 27, -5, -10, -55,
            53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 17, -5, -57, 72,
            5, -71, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62, 53, 17, -5, -57,
            71, -3, -11, 17, -64, 72, 5, -71, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52,
            -9, 2, 52, 17, -5, -57, 71, -10, -55, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14, 2, -2, -52, -9, 2,
            70, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 72, 5, -71, 67, 3, -9, 11, 6, -7, -4, 4, -53, 55, 14, 0, 14,
            2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3, -52, 53, 27, -5, -10, -55, 53, 17, -5, -57, 67, 3, -9, 11, 7,
            -3, -11, 17, -64, 55, 14, 0, 14, 2, -2, -52, -9, 2, 52, 15, -8, 16, -1, -4, -3, -52, 53, 27, -74, 53, 17,
            -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55, 14, 0, -61, 55, 13, 14, 2, -2, -52, -9, 2, 54, 3, 12, -62,
            53, 27, -5, -10, -55, 71, 3, -17, 8, 4, 7, -5, -55, 53, 17, -5, -57, 67, 3, -9, 11, 7, -3, -11, 17, -64, 55,
            14, 0};


    /**
     * Operand folded into many decode arguments below. For example, seed & 0xa8 is 0x73 & 0xa8 =
     * 32, and seed | 0x308 is 0x37B = 891. It is not final, and the methods read it at call time
     * rather than at class load. Any change to it would shift every start index and length derived
     * from it. No method shown here assigns it.
     */
    private static int seed = 115;


    /**
     * Region currently in force. It starts as HK, and each use*Config method overwrites it
     * together with environment before reassigning the URL fields.
     */
    public static Region region = Region.HK;


    /**
     * Starts as UAT, matching the initial region HK. Even so, the per-country URLs and appSecret
     * stay empty until useHkUatConfig or another use*Config method runs, because only those
     * methods fill them.
     */
    public static Environment2 environment = Environment2.UAT;


    // --- Lazily cached base URL ---

    private static String cachedBaseUrl = null;

    // --- Decoded static fields ---

    public static String activeWebHost = decode(804, ENCODED[37], ENCODED[14]);

    /**
     * Static initialisers run top to bottom, so ENCODED must stay declared above every decode call
     * in a field initialiser. If ENCODED moved below them, reading it as an argument here would
     * throw NullPointerException and class initialisation would fail.
     */
    public static String activeApiHost = decode(1028, -ENCODED[13], -ENCODED[491]);

    /**
     * Decoded once at class load. No shown method reassigns it, unlike activeWebHost, which
     * applyHostOverride can replace.
     */
    public static String activeCdnHost = decode(730, ENCODED[395], ENCODED[114]);

    public static boolean loggingEnabled = true;

    /**
     * The base argument may be a table entry or its negation. decode uses it only to compute the
     * first character as 115 - base, so base 0 would start the string at 115.
     */
    public static String activeImageHost = decode(1064, -ENCODED[502], ENCODED[395]);

    public static boolean strictMode = false;

    /**
     * Source for getBaseUrl. It is empty until a use*Config method or setBaseUrl assigns it, so a
     * getBaseUrl call before either returns "" and caches it.
     */
    private static String baseUrl = "";
    /**
     * Initialised from the same decode arguments that useHkUatConfig uses for baseUrl. Each HK and
     * CN pair of use*Config methods swaps which of the two decoded strings lands in baseUrl and
     * which lands here.
     */
    private static String alternateBaseUrl = decode(581, ENCODED[29], ENCODED[79] - 1);

    /**
     * Decoded with a literal lengthDelta of 42, so decode builds a 66 - 42 = 24-character string
     * starting four entries after index 1595.
     */
    private static String secondaryHost = decode(1595, ENCODED[29], 42);

    /**
     * API URLs read by getApiUrl, one per Country2 case. All nine stay empty until a use*Config
     * method runs, and every such method assigns all nine, so no URL from a previous configuration
     * survives a switch.
     */
    public static String hkApiUrl = "";
    public static String idApiUrl = "";
    public static String phApiUrl = "";
    public static String sgApiUrl = "";
    public static String thApiUrl = "";
    public static String myApiUrl = "";
    public static String inApiUrl = "";
    public static String twApiUrl = "";
    public static String cnApiUrl = "";

    /**
     * CDN URLs read by getCdnUrl. They follow the same rule as the API URLs above: empty at first,
     * and all nine assigned by every use*Config method.
     */
    public static String hkCdnUrl = "";
    public static String idCdnUrl = "";
    public static String phCdnUrl = "";
    public static String sgCdnUrl = "";
    public static String thCdnUrl = "";
    public static String myCdnUrl = "";
    public static String inCdnUrl = "";
    public static String twCdnUrl = "";
    public static String cnCdnUrl = "";
    /**
     * Returned by getAppSecret. Each of the six use*Config methods decodes it from its own start
     * index and length, so the value follows both environment and region.
     */
    public static String appSecret = "";

    /**
     * Decoded once at class load with the same base argument most URL fields use. lengthDelta
     * comes from a table entry, and no shown method reassigns it.
     */
    public static String appKey = decode(450, ENCODED[29], ENCODED[37]);

    public static int timeoutSeconds = 300;


    // --- Getter Methods ---

    public static String getBaseUrl() {
        // Fills the cache from baseUrl only while the cache is null. The use*Config methods write
        // baseUrl but leave cachedBaseUrl alone. So once this has run, a later switch of
        // configuration shows up here only after setBaseUrl clears the cache.
        if (cachedBaseUrl == null) {
            cachedBaseUrl = baseUrl;
        }
        return cachedBaseUrl;
    }

    /**
     * Points getBaseUrl at another host (tests and local runs) and drops the cached value.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        // Clearing the cache lets the next getBaseUrl pick up the new value. Passing null leaves
        // both fields null, and getBaseUrl then returns null, because the null check copies null
        // into the cache again.
        cachedBaseUrl = null;
    }

    /**
     * Returns the field directly. The result is whatever the most recent use*Config call decoded,
     * or "" before any call.
     */
    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * Maps a Country2 constant to its API URL field. The nine cases mirror the nine *ApiUrl
     * fields. A constant without a case leaves url null and returns null. A null country makes the
     * enum switch throw NullPointerException before any case is tested.
     */
    public static String getApiUrl(Country2 country) {
        String url = null;
        switch (country) {
            case HK:
                url = hkApiUrl;
                break;
            case CN:
                url = cnApiUrl;
                break;
            case TW:
                url = twApiUrl;
                break;
            case ID:
                url = idApiUrl;
                break;
            case IN:
                url = inApiUrl;
                break;
            case SG:
                url = sgApiUrl;
                break;
            case MY:
                url = myApiUrl;
                break;
            case PH:
                url = phApiUrl;
                break;
            case TH:
                url = thApiUrl;
                break;
        }
        return url;
    }

    /**
     * Same mapping as getApiUrl but over the *CdnUrl fields. In UAT and staging each CDN field is
     * decoded with its country's API arguments, so both getters return the same string for a
     * country. In production they return different strings.
     */
    public static String getCdnUrl(Country2 country) {
        String url = null;
        switch (country) {
            case HK:
                url = hkCdnUrl;
                break;
            case CN:
                url = cnCdnUrl;
                break;
            case TW:
                url = twCdnUrl;
                break;
            case ID:
                url = idCdnUrl;
                break;
            case IN:
                url = inCdnUrl;
                break;
            case SG:
                url = sgCdnUrl;
                break;
            case MY:
                url = myCdnUrl;
                break;
            case PH:
                url = phCdnUrl;
                break;
            case TH:
                url = thCdnUrl;
                break;
        }
        return url;
    }

    // --- Host/Config Setters ---

    public static void applyHostOverride(String host) {
        // A null host is ignored. Since equals is called on host and not on the decoded
        // candidates, a non-null host never triggers a null check inside the comparison.
        if (host != null) {
            // The candidates are decoded anew on every call. A match on the first one restores
            // activeWebHost to the exact arguments its static initialiser used.
            if (host.equals(decode(845, ENCODED[1671], ENCODED[14]))) {
                activeWebHost = decode(804, ENCODED[37], ENCODED[14]);
            } else if (host.equals(decode(1122, ENCODED[297], -ENCODED[22]))) {
                // The start index seed | 0x604 is 0x73 | 0x604 = 1655, and the length comes from
                // ENCODED[37] | 0x33. A host matching neither candidate leaves activeWebHost as it
                // was.
                activeWebHost = decode(seed | 0x604, ENCODED[37], ENCODED[37] | 0x33);
            }
        }
    }

    /**
     * Switches to HK UAT: sets environment and region first, then rebuilds both base URLs, all
     * eighteen per-country URLs and appSecret. Every one of these fields is overwritten, so a
     * later use*Config call fully replaces this state, apart from the getBaseUrl cache.
     */
    public static void useHkUatConfig() {
        environment = Environment2.UAT;
        region = Region.HK;

        // Same arguments as the alternateBaseUrl initialiser. Because decode interns its result,
        // the two fields end up referring to one pooled string.
        baseUrl = decode(581, ENCODED[29], ENCODED[79] - 1);
        alternateBaseUrl = decode(1156, ENCODED[29], 25);

        // HK uses lengthDelta 39, a 66 - 39 = 27-character URL. The other eight countries use 36,
        // giving 30 characters each, read from their own start indices.
        hkApiUrl = decode(154, ENCODED[29], 39);
        idApiUrl = decode(1566, ENCODED[29], 36);
        phApiUrl = decode(125, ENCODED[29], 36);
        sgApiUrl = decode(552, ENCODED[29], 36);
        thApiUrl = decode(327, ENCODED[29], 36);
        myApiUrl = decode(645, ENCODED[29], 36);
        inApiUrl = decode(816, ENCODED[29], 36);
        twApiUrl = decode(959, ENCODED[29], 36);
        cnApiUrl = decode(1669, ENCODED[29], 36);

        // Each CDN URL repeats exactly the decode arguments of the same country's API URL. In UAT,
        // getCdnUrl and getApiUrl therefore return the same interned string for every country.
        hkCdnUrl = decode(154, ENCODED[29], 39);
        idCdnUrl = decode(1566, ENCODED[29], 36);
        phCdnUrl = decode(125, ENCODED[29], 36);
        sgCdnUrl = decode(552, ENCODED[29], 36);
        thCdnUrl = decode(327, ENCODED[29], 36);
        myCdnUrl = decode(645, ENCODED[29], 36);
        inCdnUrl = decode(816, ENCODED[29], 36);
        twCdnUrl = decode(959, ENCODED[29], 36);
        cnCdnUrl = decode(1669, ENCODED[29], 36);
        // lengthDelta 30 yields a 66 - 30 = 36-character secret whose deltas begin at index 928.
        appSecret = decode(924, ENCODED[29], 30);
    }

    /**
     * Differs from useHkUatConfig in three places: region, the swap of baseUrl and
     * alternateBaseUrl, and the appSecret arguments. All eighteen per-country URLs are decoded
     * with identical arguments, so country lookups behave the same in both UAT regions.
     */
    public static void useCnUatConfig() {
        environment = Environment2.UAT;
        region = Region.CN;

        baseUrl = decode(1156, ENCODED[29], 25);
        alternateBaseUrl = decode(581, ENCODED[29], ENCODED[79] - 1);

        hkApiUrl = decode(154, ENCODED[29], 39);
        idApiUrl = decode(1566, ENCODED[29], 36);
        phApiUrl = decode(125, ENCODED[29], 36);
        sgApiUrl = decode(552, ENCODED[29], 36);
        thApiUrl = decode(327, ENCODED[29], 36);
        myApiUrl = decode(645, ENCODED[29], 36);
        inApiUrl = decode(816, ENCODED[29], 36);
        twApiUrl = decode(959, ENCODED[29], 36);
        cnApiUrl = decode(1669, ENCODED[29], 36);

        hkCdnUrl = decode(154, ENCODED[29], 39);
        idCdnUrl = decode(1566, ENCODED[29], 36);
        phCdnUrl = decode(125, ENCODED[29], 36);
        sgCdnUrl = decode(552, ENCODED[29], 36);
        thCdnUrl = decode(327, ENCODED[29], 36);
        myCdnUrl = decode(645, ENCODED[29], 36);
        inCdnUrl = decode(816, ENCODED[29], 36);
        twCdnUrl = decode(959, ENCODED[29], 36);
        cnCdnUrl = decode(1669, ENCODED[29], 36);
        // The start is the negation of a table entry. decode still adds 4 to it before reading
        // deltas, and lengthDelta 29 gives a 37-character secret.
        appSecret = decode(-ENCODED[22], ENCODED[29], 29);
    }

    /**
     * Staging uses seed-derived arguments. The HK URL starts at seed & 0xae = 34 with lengthDelta
     * seed & 0xaf = 35, giving 31 characters. The other countries use lengthDelta seed & 0xa8 =
     * 32, giving 34 characters.
     */
    public static void useHkStagingConfig() {
        environment = Environment2.STAGING;
        region = Region.HK;

        // Here both the base URL's length and the alternate's come from table entries. Editing
        // ENCODED could therefore change a string's length as well as its characters.
        baseUrl = decode(284, ENCODED[29], ENCODED[507]);
        alternateBaseUrl = decode(406, ENCODED[29], ENCODED[83]);

        hkApiUrl = decode(seed & 0xae, ENCODED[29], seed & 0xaf);
        idApiUrl = decode(1123, ENCODED[29], seed & 0xa8);
        phApiUrl = decode(771, ENCODED[29], seed & 0xa8);
        // seed | 0x308 is 0x37B = 891. Two lines down, seed | 0x480 is 0x4F3 = 1267; both serve as
        // start indices.
        sgApiUrl = decode(seed | 0x308, ENCODED[29], seed & 0xa8);
        thApiUrl = decode(1064, ENCODED[29], seed & 0xa8);
        myApiUrl = decode(seed | 0x480, ENCODED[29], seed & 0xa8);
        inApiUrl = decode(1300, ENCODED[29], seed & 0xa8);
        twApiUrl = decode(1816, ENCODED[29], seed & 0xa8);
        cnApiUrl = decode(180, ENCODED[29], seed & 0xa8);

        // As in UAT, each staging CDN URL reuses its country's API arguments, so API and CDN
        // lookups agree per country.
        hkCdnUrl = decode(seed & 0xae, ENCODED[29], seed & 0xaf);
        idCdnUrl = decode(1123, ENCODED[29], seed & 0xa8);
        phCdnUrl = decode(771, ENCODED[29], seed & 0xa8);
        sgCdnUrl = decode(seed | 0x308, ENCODED[29], seed & 0xa8);
        thCdnUrl = decode(1064, ENCODED[29], seed & 0xa8);
        myCdnUrl = decode(seed | 0x480, ENCODED[29], seed & 0xa8);
        inCdnUrl = decode(1300, ENCODED[29], seed & 0xa8);
        twCdnUrl = decode(1816, ENCODED[29], seed & 0xa8);
        cnCdnUrl = decode(180, ENCODED[29], seed & 0xa8);
        // The length uses ENCODED[79] - 1, the same lengthDelta expression that the HK UAT baseUrl
        // uses, but the start index differs.
        appSecret = decode(1920, ENCODED[29], ENCODED[79] - 1);
    }

    /**
     * Mirrors useHkStagingConfig apart from region, the swapped baseUrl and alternateBaseUrl, and
     * the appSecret arguments. The eighteen per-country URLs are decoded identically.
     */
    public static void useCnStagingConfig() {
        environment = Environment2.STAGING;
        region = Region.CN;

        baseUrl = decode(406, ENCODED[29], ENCODED[83]);
        alternateBaseUrl = decode(284, ENCODED[29], ENCODED[507]);

        hkApiUrl = decode(seed & 0xae, ENCODED[29], seed & 0xaf);
        idApiUrl = decode(1123, ENCODED[29], seed & 0xa8);
        phApiUrl = decode(771, ENCODED[29], seed & 0xa8);
        sgApiUrl = decode(seed | 0x308, ENCODED[29], seed & 0xa8);
        thApiUrl = decode(1064, ENCODED[29], seed & 0xa8);
        myApiUrl = decode(seed | 0x480, ENCODED[29], seed & 0xa8);
        inApiUrl = decode(1300, ENCODED[29], seed & 0xa8);
        twApiUrl = decode(1816, ENCODED[29], seed & 0xa8);
        cnApiUrl = decode(180, ENCODED[29], seed & 0xa8);

        hkCdnUrl = decode(seed & 0xae, ENCODED[29], seed & 0xaf);
        idCdnUrl = decode(1123, ENCODED[29], seed & 0xa8);
        phCdnUrl = decode(771, ENCODED[29], seed & 0xa8);
        sgCdnUrl = decode(seed | 0x308, ENCODED[29], seed & 0xa8);
        thCdnUrl = decode(1064, ENCODED[29], seed & 0xa8);
        myCdnUrl = decode(seed | 0x480, ENCODED[29], seed & 0xa8);
        inCdnUrl = decode(1300, ENCODED[29], seed & 0xa8);
        twCdnUrl = decode(1816, ENCODED[29], seed & 0xa8);
        cnCdnUrl = decode(180, ENCODED[29], seed & 0xa8);
        // lengthDelta 25 yields a 66 - 25 = 41-character secret.
        appSecret = decode(988, ENCODED[29], 25);
    }

    /**
     * Production differs from UAT and staging in that CDN URLs have their own start indices and
     * lengthDelta ENCODED[29] | 20. As a result, getCdnUrl and getApiUrl return different strings
     * for each country here.
     */
    public static void useHkProductionConfig() {
        environment = Environment2.PRODUCTION;
        region = Region.HK;

        baseUrl = decode(1849, ENCODED[29], 30);
        alternateBaseUrl = decode(1884, ENCODED[29], 29);

        // HK takes its length from ENCODED[29] | 0x20. The remaining countries below use a literal
        // 40, giving 26-character URLs.
        hkApiUrl = decode(708, ENCODED[29], ENCODED[29] | 0x20);

        idApiUrl = decode(100, ENCODED[29], 40);
        phApiUrl = decode(1097, ENCODED[29], 40);
        // seed | 0x68c evaluates to 0x6FF = 1791 as the start index.
        sgApiUrl = decode(seed | 0x68c, ENCODED[29], 40);
        thApiUrl = decode(356, ENCODED[29], 40);
        myApiUrl = decode(381, ENCODED[29], 40);

        inApiUrl = decode(620, ENCODED[29], 40);
        twApiUrl = decode(1729, ENCODED[29], 40);
        cnApiUrl = decode(1333, ENCODED[29], 40);

        hkCdnUrl = decode(857, ENCODED[29], ENCODED[29] | 20);
        idCdnUrl = decode(1233, ENCODED[29], ENCODED[29] | 20);
        phCdnUrl = decode(1498, ENCODED[29], ENCODED[29] | 20);
        sgCdnUrl = decode(1532, ENCODED[29], ENCODED[29] | 20);
        thCdnUrl = decode(213, ENCODED[29], ENCODED[29] | 20);
        myCdnUrl = decode(1358, ENCODED[29], ENCODED[29] | 20);
        inCdnUrl = decode(1030, ENCODED[29], ENCODED[29] | 20);
        twCdnUrl = decode(ENCODED[37], ENCODED[29], ENCODED[29] | 20);
        cnCdnUrl = decode(674, ENCODED[29], ENCODED[29] | 20);

        // seed & 0xae is 34, so the secret has 66 - 34 = 32 characters.
        appSecret = decode(1698, ENCODED[29], seed & 0xae);
    }

    /**
     * API URLs match useHkProductionConfig argument for argument. Eight CDN URLs come from a
     * different set of start indices with lengthDelta seed >>> 2 = 115 >>> 2 = 28, that is 38
     * characters. cnCdnUrl keeps the same arguments as in HK production.
     */
    public static void useCnProductionConfig() {
        environment = Environment2.PRODUCTION;
        region = Region.CN;

        baseUrl = decode(1884, ENCODED[29], 29);
        alternateBaseUrl = decode(1849, ENCODED[29], 30);

        hkApiUrl = decode(708, ENCODED[29], ENCODED[29] | 0x20);

        idApiUrl = decode(100, ENCODED[29], 40);
        phApiUrl = decode(1097, ENCODED[29], 40);
        sgApiUrl = decode(seed | 0x68c, ENCODED[29], 40);
        thApiUrl = decode(356, ENCODED[29], 40);
        myApiUrl = decode(381, ENCODED[29], 40);

        inApiUrl = decode(620, ENCODED[29], 40);
        twApiUrl = decode(1729, ENCODED[29], 40);
        cnApiUrl = decode(1333, ENCODED[29], 40);

        hkCdnUrl = decode(1618, ENCODED[29], seed >>> 2);
        idCdnUrl = decode(734, ENCODED[29], seed >>> 2);
        // seed | 0x84 is 0x73 | 0x84 = 0xF7 = 247 as the start index.
        phCdnUrl = decode(seed | 0x84, ENCODED[29], seed >>> 2);
        sgCdnUrl = decode(515, ENCODED[29], seed >>> 2);
        thCdnUrl = decode(1424, ENCODED[29], seed >>> 2);
        myCdnUrl = decode(1196, ENCODED[29], seed >>> 2);
        inCdnUrl = decode(1461, ENCODED[29], seed >>> 2);
        twCdnUrl = decode(1754, ENCODED[29], seed >>> 2);
        cnCdnUrl = decode(674, ENCODED[29], ENCODED[29] | 20);

        // seed & 0xad is 0x21 = 33, so the secret has 33 characters.
        appSecret = decode(1392, ENCODED[29], seed & 0xad);
    }

    // Rebuilds a string from the running-delta table starting at the given offset
    private static String decode(int start, int base, int lengthDelta) {
        // The output length is 66 minus lengthDelta; for example, lengthDelta 36 yields 30
        // characters. A lengthDelta of exactly 66 gives an empty array, and the first store below
        // throws ArrayIndexOutOfBoundsException. Anything above 66 makes the allocation throw
        // NegativeArraySizeException.
        int length = 66 - lengthDelta;
        byte[] data = ENCODED;
        int position = -1;
        // Deltas for a string begin four entries after start. An n-character string therefore
        // reads ENCODED[start + 4] through ENCODED[start + n + 2]. A range that runs past the
        // table end throws ArrayIndexOutOfBoundsException partway through the loop.
        int index = start + 4;
        // The first character depends only on base, not on the table. Every later character is
        // built relative to it.
        int value = 115 - base;

        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index++ + last - 2;
        }
        while (true) {
            // Stores the current value before testing for the end. Exactly length bytes are
            // written while only length - 1 table entries are consumed.
            out[++position] = (byte) value;
            if (position == last) {
                break;
            }
            // Each next character is the previous value plus the table entry minus 2. For example,
            // value 100 followed by entry 7 gives 105, and entry 2 repeats the character. The sum
            // is kept in an int and truncated to its low byte when stored.
            value += data[index++] - 2;
        }

        // The String(byte[], int hibyte) constructor turns each byte b into the char (b & 0xff)
        // with a zero high byte. Results are therefore single-byte characters, built without any
        // charset lookup.
        String result = new String(out, 0);
        // intern returns the pooled instance. Repeated decodes with equal output, such as a UAT
        // API URL and its matching CDN URL, yield the same object.
        return result.intern();
    }

    public enum Region {
        HK,
        CN
    }

    /**
     * Of these four constants, the use*Config methods set UAT, STAGING and PRODUCTION.
     */
    public enum Environment2 {
        PREVIEW,
        UAT,
        STAGING,
        PRODUCTION
    }

    public enum PushProvider {
        GCM,
        JPUSH
    }

    /**
     * Enum defining all available API endpoints in the application.
     * Each enum constant represents a specific API action with its corresponding path and API group.
     */
    public enum ApiEndpoint {
        /**
         * This constant and the other legacy ones override toString to return a dotted method
         * name. For them name() and toString() differ, and valueOf must be given the constant
         * name, not this dotted string.
         */
        NorviTixUserLogon {
            @Override
            public String toString() {
                return "or.auth.user.gettoken";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UserGetTokenApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Shares group OR_LEGACY with the logon above and also has its own .htm path, unlike the
         * account logons that follow.
         */
        RegisterNorviTixAccount {
            @Override
            public String toString() {
                return "or.auth.user.register";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UserRegisterApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * From here several OR_LEGACY constants share the one path /api/api.htm. Among them, the
         * string returned by toString is the only overridden member that differs.
         */
        FacebookUserLogon {
            @Override
            public String toString() {
                return "or.auth.user.gettokenwithfacebookforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same group, path and session flag as the logon above; only the dotted method name
         * differs.
         */
        WeiboUserLogon {
            @Override
            public String toString() {
                return "or.auth.user.gettokenwithweibo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same pattern as the two logons above. The dotted name alone separates it from them.
         */
        QqUserLogon {
            @Override
            public String toString() {
                return "or.auth.user.gettokenwithqq";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * The account-mapping constants keep the logon constants' group and shared path and differ
         * only in their dotted names.
         */
        FacebookUserMapAccount {
            @Override
            public String toString() {
                return "or.auth.user.facebookmapaccount";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        FacebookUserMapAccountForSnap {
            @Override
            public String toString() {
                return "or.auth.user.facebookmapaccountforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * The dotted name carries no forsnap suffix even though the constant name does. Code that
         * sends toString transmits exactly the value returned here.
         */
        WeiboUserMapAccountForSnap {
            @Override
            public String toString() {
                return "or.auth.user.weibomapaccount";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Its dotted name likewise has no forsnap suffix, matching the other mapping constant
         * above it rather than the one named ForSnap that returns forsnap.
         */
        QqUserMapAccountForSnap {
            @Override
            public String toString() {
                return "or.auth.user.qqmapaccount";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * The register constants reuse /api/api.htm. This one's dotted name ends in forsnap, while
         * the two that follow do not.
         */
        FacebookUserRegister {
            @Override
            public String toString() {
                return "or.auth.user.registerwithfacebookforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        WeiboUserRegister {
            @Override
            public String toString() {
                return "or.auth.user.registerwithweibo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        QqUserRegister {
            @Override
            public String toString() {
                return "or.auth.user.registerwithqq";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Returns the same toString, group, path and session flag as GetUserSettingInfo further
         * down. Requests built from either constant are indistinguishable except through name().
         */
        UserGetInfo{
            @Override
            public String toString() {
                return "or.user.getinfo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UserGetInfoApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Identical in every overridden member to or_poi_get_detail. Its group is OR_CDN rather
         * than OR_LEGACY.
         */
        Sr2ForSnapApi{
            @Override
            public String toString() {
                return "or.poi.getdetailforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_CDN;
            }

            @Override
            String getPath() {
                return "/api/Sr2ForSnapApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * The first OS_LEGACY constant. Its path /api/api is shared with SendDeviceToken,
         * GetFeedbackType, SendFeedback and PostPhotoComment, which differ only in toString.
         */
        snap_server_getinfo {
            @Override
            public String toString() {
                return "snap.server.getinfo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * The only constant that reports OS_LEGACY_CDN as its group.
         */
        snap_city_list {
            @Override
            public String toString() {
                return "snap.code.livingcity.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY_CDN;
            }

            @Override
            String getPath() {
                return "/api/ApiGetLivingCityList";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Dedicated OS_LEGACY path with a dotted name. The session flag is true, as for all legacy
         * constants.
         */
        snap_activity_list {
            @Override
            public String toString() {
                return "snap.user.activity.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetUserActivities";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        snap_uploaded_poi_list {
            @Override
            public String toString() {
                return "snap.user.uploadedpoi.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetMyRestaurant";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Has its own path; the dotted name and the path both identify it.
         */
        snap_find_user_list {
            @Override
            public String toString() {
                return "snap.user.find";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiFindUser";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Uses the same path as snap_search_tips_solr_get_list, with a different dotted name, so
         * toString is what distinguishes the two.
         */
        snap_poi_nearby_get_list {
            @Override
            public String toString() {
                return "snap.poi.nearby.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetSearchTipFromSolr";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        snap_search_tips_solr_get_list {
            @Override
            public String toString() {
                return "snap.searchtips.solr.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetSearchTipFromSolr";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Differs from the solr variant in path, ApiGetSearchTip without the FromSolr suffix, and
         * in its dotted name.
         */
        snap_search_tips_get_list {
            @Override
            public String toString() {
                return "snap.searchtips.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetSearchTip";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same toString, group and path as GetFollower and GetFollowing. All three constants agree
         * in every overridden member.
         */
        snap_user_relations_get_list {
            @Override
            public String toString() {
                return "snap.user.relations.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetGraph";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * One of several constants pointing at /api/UnmappedGolden5, whose dotted names are what
         * set them apart.
         */
        snap_user_free_text_tag_get_list {
            @Override
            public String toString() {
                return "snap.user.freetexttag.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        snap_user_follow {
            @Override
            public String toString() {
                return "snap.user.follow";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiFollowUser";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Shares its dotted name with GetChainPoi but not its path or group. This one uses
         * OS_LEGACY with /api/UnmappedGolden5; GetChainPoi uses OR_LEGACY with
         * /api/Sr1ForSnapApi.htm.
         */
        or_poi_get_list_for_snap {
            @Override
            public String toString() {
                return "or.poi.getlistforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * A duplicate of Sr2ForSnapApi in dotted name, OR_CDN group, path and session flag.
         */
        or_poi_get_detail {
            @Override
            public String toString() {
                return "or.poi.getdetailforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_CDN;
            }

            @Override
            String getPath() {
                return "/api/Sr2ForSnapApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * OR_CDN group with its own review path and dotted name.
         */
        or_poi_get_review {
            @Override
            public String toString() {
                return "or.poi.getreview";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_CDN;
            }

            @Override
            String getPath() {
                return "/api/PoiGetReviewApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Uses OR_CDN yet the same /api/UnmappedGolden5 path as several OS_LEGACY constants.
         */
        or_user_set_avatar_photo {
            @Override
            public String toString() {
                return "or.user.setavatarphoto";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_CDN;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Has its own .htm path under OR_LEGACY rather than the shared /api/api.htm.
         */
        or_auth_user_droptoken {
            @Override
            public String toString() {
                return "or.auth.user.droptoken";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UserDropTokenApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        snap_photo_get_list {
            @Override
            public String toString() {
                return "snap.photo.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetPhotoListLatest";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Dedicated legacy path. The session flag is true here too.
         */
        GetSnapSession {
            @Override
            public String toString() {
                return "snap.auth.user.session.start";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetSnapSession";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * The first constant without a toString override. toString falls back to Enum's default
         * and returns the constant name, here GetHomeFeed.
         */
        GetHomeFeed {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/feed";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * GetFollowedTopics and GetAllTopics share path, group and session flag. Nothing but
         * name() separates them.
         */
        GetFollowedTopics {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/topics";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetAllTopics {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/topics";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same path and group as GetEditorPick.
         */
        GetAllTrendings {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/trendings";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Templated: buildPath fills the %s with the value under key trending_id. With trending_id
         * 42 the result is /api/v3/trending/42. A missing key is formatted as null, giving
         * /api/v3/trending/null.
         */
        GetTrendingDetail {
            @Override
            String getPath() {
                return "/api/v3/trending/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                // String.format inserts the value verbatim without URL-encoding. A value
                // containing a slash or question mark changes the path's structure.
                return String.format(getPath(), pathVariables.get("trending_id"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * getPath calls UserSession.getUserId() on every call, so the path reflects the user id at
         * request time. isPathTemplated stays false, and the default buildPath returns this
         * computed path.
         */
        FollowUnfollowTopics {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/" + UserSession.getUserId() + "/trendingtopic";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key id. GetBookmarkedTrendingTopic uses the same template but reads
         * snap_user_id.
         */
        GetFollowedTopicOrTrendingByUser {
            @Override
            String getPath() {
                return "/api/v3/user/%s/trendingtopic";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("id"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key cityId; cityId 5 gives /api/v3/home/city/5/menu.
         */
        GetHomeMenu {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/city/%s/menu";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("cityId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Fixed OS_V3 path, so the defaults apply: not templated, and buildPath returns the path
         * as is.
         */
        GetSearchUser {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/search";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetSearchUserInFacebook {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/searchfacebook";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Fixed path /api/v3/user/searchBySnsIds; the defaults for template handling apply.
         */
        GetSearchUserInWeibo {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/searchBySnsIds";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetSearchTips {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/explore/search/tips";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Shares its dotted name with or_poi_get_list_for_snap but points at
         * /api/Sr1ForSnapApi.htm under OR_LEGACY.
         */
        GetChainPoi {
            @Override
            public String toString() {
                return "or.poi.getlistforsnap";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/Sr1ForSnapApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Arguments go to format in placeholder order, countryId then cityId. countryId 1 and
         * cityId 2 give /api/v3/explore/search/popular/country/1/city/2.
         */
        GetPopularSearchTips {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/explore/search/popular/country/%s/city/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Like the other explore country and city templates below, this passes countryId first and
         * cityId second. Supplying the values under swapped keys swaps the path segments.
         */
        GetLandmarks {
            @Override
            String getPath() {
                return "/api/v3/explore/country/%s/city/%s/landmarks";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetDistricts {
            @Override
            String getPath() {
                return "/api/v3/explore/country/%s/city/%s/districts";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetCuisines {
            @Override
            String getPath() {
                return "/api/v3/explore/country/%s/city/%s/cuisines";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetConditions {
            @Override
            String getPath() {
                return "/api/v3/explore/country/%s/city/%s/conditions";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },

        /**
         * Its dotted name is snap.user.photo.getlist, under OS_LEGACY with /api/ApiGetUserPhotos.
         */
        GetHomeCooking {
            @Override
            public String toString() {
                return "snap.user.photo.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetUserPhotos";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Identical to GetFollowing and snap_user_relations_get_list in every overridden member.
         */
        GetFollower {
            @Override
            public String toString() {
                return "snap.user.relations.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetGraph";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetFollowing {
            @Override
            public String toString() {
                return "snap.user.relations.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetGraph";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },


        /**
         * Reports OS_V2 although the path begins /api/v3. The value under regionId fills the
         * placeholder.
         */
        GetNewRestaurants {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            String getPath() {
                return "/api/v3/poi/new/%s";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("regionId"));
            }
        },
        /**
         * Filled from key region. GetOfferSR2 below reads couponId, so each constant's key must be
         * used exactly as spelled.
         */
        GetDealsCoupons {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/region/%s/mobile";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("region"));
            }
        },
        /**
         * Filled from key couponId. BookmarkOffer reads coupon_id instead.
         */
        GetOfferSR2 {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/%s/mobile";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("couponId"));
            }
        },

        /**
         * isPathTemplated is false and the path has no placeholder. buildPath still passes the
         * region value to String.format, which ignores a surplus argument, so the fixed path comes
         * back unchanged.
         */
        GetDealsBookmarked {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/mobile/bookmarked";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return false;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("region"));
            }
        },
        /**
         * Templated counterpart of GetDealsBookmarked, filling the region segment from key region.
         */
        GetDealsBookmarkedByRegionId {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/region/%s/mobile/bookmarked";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("region"));
            }
        },

        /**
         * The placeholder sits in the query string, so sso_user_id becomes the ssouserid value:
         * sso_user_id 7 gives /api/v3/coupon/bookmarks?ssouserid=7. The group is OR_LEGACY despite
         * the v3 path.
         */
        BookmarkOfferBatch {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/bookmarks?ssouserid=%s";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("sso_user_id"));
            }
        },
        /**
         * Filled from coupon_id in snake case, while GetOfferSR2 reads couponId.
         */
        BookmarkOffer {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/%s/bookmark";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("coupon_id"));
            }
        },

        /**
         * Not templated, with no placeholder. The region_id value passed to format is ignored, and
         * the fixed path is returned.
         */
        GetBookmarkedOfferCount {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/mobile/bookmarked/count";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return false;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("region_id"));
            }
        },
        /**
         * Templated variant reading key region, as GetDealsBookmarkedByRegionId does.
         */
        GetBookmarkedOfferCountByRegionId {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/v3/coupon/region/%s/mobile/bookmarked/count";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("region"));
            }
        },

        /**
         * Filled from key photoId. BookmarkPhoto reads snapPhotoId for a similar photo path.
         */
        LikePhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/photo/%s/like";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("photoId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key topic_id, as are GetTopicDish and GetFilterStatistic.
         */
        BookmarkTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/topic/%s/bookmark";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("topic_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snap_poi_id. BookmarkPoi reads snappoiid for the same kind of segment.
         */
        FollowPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/snappoi/%s/follow";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_poi_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Two placeholders in order: or_region_id then or_poi_id. Values 1 and 99 give
         * /api/v3/orregion/1/orpoi/99/follow.
         */
        FollowPoiByOR {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/orregion/%s/orpoi/%s/follow";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("or_region_id"), pathVariables.get("or_poi_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key trending_id, like GetTrendingDetail.
         */
        FollowTrending {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/trending/%s/bookmark";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("trending_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Not templated and without placeholders. buildPath passes two surplus arguments, which
         * format ignores, so the fixed path is returned.
         */
        GetSearchPhoto {
            @Override
            String getPath() {
                return "/api/v3/explore/photo";
            }

            @Override
            public boolean isPathTemplated() {
                return false;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("countryId"), pathVariables.get("cityId"));
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key topic_id.
         */
        GetTopicDish {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/topic/%s/photo";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("topic_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * The deepPath value is appended right after decode with no separator. A value of /x gives
         * /api/v3/seo/decode/x, so any leading slash must come from the caller.
         */
        GetDeepLink {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/seo/decode%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("deepPath"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key id.
         */
        GetTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/topic/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snap_user_id, like the other per-user photo listings below.
         */
        GetUserRestaurantAlbum {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/restaurantphotos";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Reads ssoUserId for the user segment and snap_poi_id for the restaurant segment, in that
         * order.
         */
        GetUserRestaurantAlbumByPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/restaurant/%s/photos";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("ssoUserId"), pathVariables.get("snap_poi_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snap_user_id.
         */
        GetHomeCookingV3 {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/homecookingphotos";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }
        },
        GetSelfie {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/selfiephotos";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }
        },
        /**
         * Reads the key snappoiid, written without underscores, while FollowPoi reads snap_poi_id
         * for the same snappoi segment.
         */
        BookmarkPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/snappoi/%s/bookmark";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snappoiid"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same two keys and order as FollowPoiByOR: or_region_id then or_poi_id.
         */
        BookmarkPoiByOR {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/orregion/%s/orpoi/%s/bookmark";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("or_region_id"), pathVariables.get("or_poi_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same keys and order again, ending in poiinfo instead of an action.
         */
        GetPoiBookmarkFollowStatus {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/orregion/%s/orpoi/%s/poiinfo";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("or_region_id"), pathVariables.get("or_poi_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Declares isPathTemplated false explicitly, matching the default. buildPath is inherited
         * and returns the fixed path.
         */
        GetExploreNearby {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/explore/nearby";
            }

            @Override
            public boolean isPathTemplated() {
                return false;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Photo path filled from key snappoiid. DeletePhoto uses the same template but reads
         * snapphotoid.
         */
        GetPhotoDetail {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/photo/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snappoiid"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snapphotoid.
         */
        GetLikedUsers {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/photo/%s/likedusers";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snapphotoid"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same path and group as GetAllTrendings.
         */
        GetEditorPick {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/trendings";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Fills a trending path from key topicId, not trending_id.
         */
        GetEditorPickPhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/trending/%s/photo";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("topicId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same template as GetTrendingDetail but reads topicId. A map built for one of the two
         * yields null in the path for the other.
         */
        GetEditorPickInfo {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/trending/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("topicId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * This and the four bookmark listings that follow all fill their user segment from key
         * snap_user_id.
         */
        GetBookmarksCount {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/bookmarkCounts";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetBookmarkedPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/bookmarkedpois";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetBookmarkedPhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/bookmarkedphotos";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetBookmarkedTrendingTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/trendingtopic";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetBookmarkedTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/topic";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * The only constant whose requiresSession returns false. Its current-user siblings below
         * all return true.
         */
        GetCurrentUserBookmarkedPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/bookmarkedpois";
            }

            @Override
            boolean requiresSession() {
                return false;
            }
        },
        /**
         * Fixed path under OS_V3 for the current user, so no map is needed.
         */
        GetCurrentUserBookmarkedPhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/bookmarkedphotos";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetCurrentUserBookmarkedTrendingTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/trendingtopic";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetCurrentUserBookmarkedTopic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/topic";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetCurrentUserBookmarkedCount {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/bookmarkCounts";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snapPhotoId in camel case.
         */
        BookmarkPhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/photo/%s/bookmark";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snapPhotoId"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Shares /api/api with the other OS_LEGACY constants listed earlier and is told apart by
         * its dotted name.
         */
        SendDeviceToken {
            @Override
            public String toString() {
                return "snap.push.senddevicetoken";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Points at the shared /api/UnmappedGolden5 path, like UpdateUserSetting and
         * SetUserLivingCity below.
         */
        GetUserListSetting {
            @Override
            public String toString() {
                return "snap.user.setting.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        UpdateUserSetting {
            @Override
            public String toString() {
                return "snap.user.setting.update";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        SetUserLivingCity {
            @Override
            public String toString() {
                return "snap.user.livingcity.set";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Uses the shared /api/api.htm path, while its getter counterpart GetUserSettingInfo has a
         * dedicated path.
         */
        SetUserSettingInfo {
            @Override
            public String toString() {
                return "or.user.setinfo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetUserSettingInfo {
            @Override
            public String toString() {
                return "or.user.getinfo";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UserGetInfoApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Dedicated .htm path under OR_LEGACY.
         */
        PostContactUs {
            @Override
            public String toString() {
                return "or.other.contactus";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/OtherContactUsApi.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetUserBlackList {
            @Override
            public String toString() {
                return "snap.user.blacklist.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Another shared /api/UnmappedGolden5 constant, distinguished by its dotted name.
         */
        ApproveTag {
            @Override
            public String toString() {
                return "snap.photo.nametag.approve";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        UpdateUserBlackList {
            @Override
            public String toString() {
                return "snap.user.blacklist.update";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/UnmappedGolden5";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Dedicated legacy path for photo comments, while posting a comment goes through /api/api.
         */
        GetPhotoComment {
            @Override
            public String toString() {
                return "snap.photo.comment.getlist";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/ApiGetPhotoComment";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetFeedbackType {
            @Override
            public String toString() {
                return "snap.photo.feedback.gettypes";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * getPath is declared public here, widening the package-private abstract method, which
         * overrides may do. Code holding an ApiEndpoint reference still sees only the
         * package-private declaration.
         */
        SendFeedback {
            @Override
            public String toString() {
                return "snap.photo.sendfeedback";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            public String getPath() {
                return "/api/api";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Same template as GetPhotoDetail, filled from key snapphotoid.
         */
        DeletePhoto {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            public String getPath() {
                return "/api/v3/photo/%s";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snapphotoid"));
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        PostPhotoComment {
            @Override
            public String toString() {
                return "snap.photo.comment.post";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Fixed OS_V3 path that takes no variables.
         */
        GetUnreadActivityCount {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/unreadactivitycount";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetCurrentUserInfo {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/info";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key snap_user_id. GetCurrentUserInfo above covers the signed-in user without
         * one.
         */
        GetUserInfo {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/info";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_user_id"));
            }
        },
        /**
         * Two placeholders, one in the path and one in the query string: snap_photo_id 9 and
         * rating 4 give /api/v3/photo/9/rate?rating=4.
         */
        UpdatePhotoRating {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/photo/%s/rate?rating=%s";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_photo_id"), pathVariables.get("rating"));
            }
        },
        /**
         * Another OR_LEGACY constant on the shared /api/api.htm path, told apart by its dotted
         * name.
         */
        ForgetPassword {
            @Override
            public String toString() {
                return "or.auth.user.forgetpassword";
            }

            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OR_LEGACY;
            }

            @Override
            String getPath() {
                return "/api/api.htm";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Fills the user segment from the key snap_photo_id.
         */
        GetFollowedPoi {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/%s/followedpois";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("snap_photo_id"));
            }
        },
        /**
         * Fixed OS_V3 path with the default template handling.
         */
        GetBanner {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/home/banner";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetExploreCity {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/explore/city";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetLivingCities {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/explore/livingCities";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        GetNewFollowings {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/user/newfollowings";
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Returns true for isPathTemplated but keeps the default buildPath. The path has no
         * placeholder, so the fixed path is returned whatever map is supplied.
         */
        GetOfferPromotions {
            @Override
            String getPath() {
                return "/api/v3/coupon/promotions/snap";
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V2;
            }

            @Override
            boolean requiresSession() {
                return true;
            }
        },
        /**
         * Filled from key topic_id.
         */
        GetFilterStatistic {
            @Override
            public ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            String getPath() {
                return "/api/v3/topic/%s/filterstatistic";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("topic_id"));
            }
        },
        /**
         * The placeholder is the CityId query value, filled from city_id: city_id 3 gives
         * /api/v3/explore/mapEngine?CityId=3.
         */
        GetMapEngineToken {
            @Override
            ApiGroup getApiGroup() {
                return ApiGroup.OS_V3;
            }

            @Override
            public String getPath() {
                return "/api/v3/explore/mapEngine?CityId=%s";
            }

            @Override
            boolean requiresSession() {
                return true;
            }

            @Override
            public boolean isPathTemplated() {
                return true;
            }

            @Override
            public String buildPath(Map<String, String> pathVariables) {
                return String.format(getPath(), pathVariables.get("city_id"));
            }
        };

        /**
         * Default for constants that do not override it. The flag and buildPath are separate
         * overrides, so a constant can return true here while keeping the default buildPath, as
         * GetOfferPromotions does.
         */
        public boolean isPathTemplated() {
            return false;
        }

        /**
         * The default never reads the map, so it works even with a null map. Overriding constants
         * call pathVariables.get and throw NullPointerException when given null.
         */
        public String buildPath(Map<String, String> pathVariables) {
            return getPath();
        }

        /**
         * Every constant must implement these three abstract methods, or the enum does not
         * compile. A new constant therefore needs a path, a group and a session flag.
         */
        abstract String getPath();

        abstract ApiGroup getApiGroup();

        abstract boolean requiresSession();
    }
}
