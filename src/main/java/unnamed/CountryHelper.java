/*
 * Finds the Country2 whose region code equals a region id by a linear search over the enum.
 */
package unnamed;

/**
 * Maps a region (country) id to its Country2, the inverse of CityManager.getRegionCode.
 */
public class CountryHelper {
    public static Country2 getCountry(int regionId) {
        for (Country2 country : Country2.values()) {
            // Unspecified is skipped, so it is never matched; if two countries shared a code, the
            // earlier one in enum order would win.
            if (country != Country2.Unspecified && CityManager.getRegionCode(country) == regionId) {
                return country;
            }
        }
        return Country2.Unspecified;
    }

    public static Country2 getCountry(String regionId) {
        try {
            // Null or non-numeric input such as "abc" makes parseInt throw, which yields
            // Unspecified.
            return getCountry(Integer.parseInt(regionId));
        } catch (NumberFormatException e) {
            return Country2.Unspecified;
        }
    }
}
