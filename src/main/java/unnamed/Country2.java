/*
 * Lists the markets a request can target, with Unspecified as the default.
 */
package unnamed;

/**
 * Country (market) of a request; Unspecified lets BaseApiClient use the configured region.
 */
public enum Country2 {
    Unspecified, HK, CN, TW, ID, IN, SG, MY, PH, TH
}
