// Stand-in for the backend that can't be had: explore endpoints of the local server (cities, and later search).
package backend;

import static backend.Json.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ExploreHandlers {

    private ExploreHandlers() {
    }

    static void register(LocalServer s) {
        s.route("GET", "/api/v3/explore/livingCities", (r, st) -> Json.ok(livingCities(st)));

        // The caller's living city, else the store's default city.
        s.route("GET", "/api/v3/explore/city", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            Store.City city = u != null && st.city(u.livingCityId) != null ? st.city(u.livingCityId) : st.city(st.defaultCityId);
            return Json.ok(obj("isMatch", city != null, "city", city == null ? null : obj("id", city.id)));
        });
    }

    /** {"countries":[...]} with the keys of pojo.snap.citylist.Country and City (read by Gson). */
    static Map<String, Object> livingCities(Store st) {
        List<Object> countries = new ArrayList<>();
        for (Store.Country c : st.countries) {
            List<Object> cities = new ArrayList<>();
            for (Store.City city : c.cities) {
                cities.add(obj("cityId", city.id, "countryId", c.id, "norviTixRegionId", city.regionId,
                        "cityName", city.name, "description", city.description));
            }
            countries.add(obj("countryId", c.id, "type", c.type, "countryName", c.name, "cities", cities,
                    "price", obj("sign", c.priceSign, "rangeStart", c.priceRangeStart, "rangeEnd", c.priceRangeEnd)));
        }
        return obj("countries", countries);
    }

    /** Changes whenever the city list does, so the app refetches it. */
    static String cityListChecksum(Store st) {
        return Integer.toHexString(Json.GSON.toJson(livingCities(st)).hashCode());
    }
}
