/*
 * Each constant carries two flags. cdn picks ServerConfig.getCdnUrl instead of getApiUrl for the
 * base URL, and legacy tells the client to send the call as a named method.
 */
package unnamed;

/**
 * Server family of an endpoint: where its base URL comes from and whether it speaks the legacy
 * "method" protocol or plain REST (v2/v3).
 */
public enum ApiGroup {
    OR_LEGACY(false, true),
    OR_CDN(true, true),
    OS_LEGACY(false, true),
    OS_LEGACY_CDN(true, true),
    OS_V2(false, false),
    OS_V3(false, false);

    private final boolean cdn;
    private final boolean legacy;

    ApiGroup(boolean cdn, boolean legacy) {
        this.cdn = cdn;
        this.legacy = legacy;
    }

    /**
     * E.g. OR_CDN uses getCdnUrl for the country, and OS_V2 uses getApiUrl.
     */
    String getBaseUrl(Country2 country) {
        return cdn ? ServerConfig.getCdnUrl(country) : ServerConfig.getApiUrl(country);
    }

    boolean isLegacy() {
        return legacy;
    }
}
