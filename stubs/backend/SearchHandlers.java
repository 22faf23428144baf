// Stand-in for the backend that can't be had: endpoints for explore, keyword tips, filters, search results, nearby, new restaurants.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchHandlers {

    private SearchHandlers() {
    }

    static void register(LocalServer s) {
        s.route("GET", "/api/v3/explore/search/tips", (r, st) -> Json.ok(tips(st, cityOf(st, r.param("CityId")), r.param("Keyword", ""))));
        s.route("GET", "/api/v3/explore/search/popular/country/{countryId}/city/{cityId}", (r, st) -> Json.ok(popular(st, cityOf(st, r.vars.get("cityId")))));
        s.route("GET", "/api/v3/explore/country/{countryId}/city/{cityId}/districts", (r, st) -> {
            Store.City c = cityOf(st, r.vars.get("cityId"));
            if (c == null) return Json.error(404, "no such city");
            List<Object> subs = new ArrayList<>();
            for (Store.Named d : c.districts) subs.add(district(d, c, st, "District"));
            Map<String, Object> region = district(named(c.id, c.name), c, st, "Region");
            region.put("subDistricts", subs);
            return Json.ok(obj("items", arr(region)));
        });
        s.route("GET", "/api/v3/explore/country/{countryId}/city/{cityId}/landmarks", (r, st) -> {
            Store.City c = cityOf(st, r.vars.get("cityId"));
            if (c == null) return Json.error(404, "no such city");
            List<Object> items = new ArrayList<>();
            for (Store.Named l : c.landmarks) {
                items.add(obj("id", l.id, "orLandmarkId", l.id, "countryId", st.countryOf(c.id).id, "name", en(l.name), "tags", tags(l.name)));
            }
            return Json.ok(obj("items", items));
        });
        // One group holding the city's cuisines.
        s.route("GET", "/api/v3/explore/country/{countryId}/city/{cityId}/cuisines", (r, st) -> {
            Store.City c = cityOf(st, r.vars.get("cityId"));
            if (c == null) return Json.error(404, "no such city");
            int countryId = st.countryOf(c.id).id;
            List<Object> subs = new ArrayList<>();
            for (Store.Named n : c.cuisines) subs.add(obj("id", n.id, "countryId", countryId, "name", en(n.name), "tags", tags(n.name)));
            return Json.ok(obj("items", arr(obj("id", c.id, "countryId", countryId, "cityId", c.id, "orRegionId", c.regionId,
                    "name", "Cuisines", "subCuisines", subs))));
        });
        s.route("GET", "/api/v3/explore/country/{countryId}/city/{cityId}/conditions", (r, st) ->
                Json.ok(obj("conditions", idNames(st.conditions), "themes", idNames(st.themes))));
        s.route("GET", "/api/v3/coupon/promotions/snap", (r, st) -> {
            List<Object> items = new ArrayList<>();
            for (Store.Named p : st.promotions) {
                items.add(obj("id", p.id, "name", en(p.name), "nameEN", p.name.get("en"), "nameTC", p.name.get("tc"), "nameSC", p.name.get("sc"),
                        "nameTH", p.name.get("th"), "nameID", p.name.get("id"), "buttonForSnap", "", "highlightedButtonForSnap", ""));
            }
            return Json.ok(obj("promotions", items));
        });
        s.route("GET", "/api/v3/explore/photo", (r, st) -> {
            Query q = new Query(r, st);
            return Json.ok("true".equals(r.param("GroupByRestaurant")) ? restaurants(q, r, st) : photos(q, r, st));
        });
        // Restaurants of the city by distance from Geo.
        s.route("GET", "/api/v3/explore/nearby", (r, st) -> {
            Query q = new Query(r, st);
            if (q.geo == null) return Json.error(400, "Geo required");
            q.sortBy = "Distance";
            return Json.ok(restaurants(q, r, st));
        });
        s.route("GET", "/api/v3/poi/new/{regionId}", (r, st) -> newRestaurants(r, st));
        // A chain's restaurants in a region, page by page (page from 1).
        s.legacy("or.poi.getlistforsnap", (r, st) -> {
            int chainId = Integer.parseInt(r.param("chain_id", "0"));
            int regionId = Integer.parseInt(r.param("region_id", "0"));
            List<Object> pois = new ArrayList<>();
            for (Store.Restaurant x : st.restaurants) {
                if (chainId > 0 && x.chainId == chainId && x.regionId == regionId) pois.add(legacyPoi(x, st));
            }
            int perPage = Integer.parseInt(r.param("per_page", "20"));
            int from = (Integer.parseInt(r.param("page", "1")) - 1) * perPage;
            return Json.root(200, obj("Poi", pois.subList(Math.min(from, pois.size()), Math.min(from + perPage, pois.size()))));
        });
    }

    /** What a search asks for: its terms (SearchBys/SearchVals pairs) and filters. */
    static final class Query {
        final Store.User viewer;
        final int cityId;
        final List<String[]> terms = new ArrayList<>();
        final Set<String> districts, landmarks, cuisines, conditions, themes, poiIds, subtypes;
        final double[] geo;
        final String rating, price;
        String sortBy;

        Query(LocalServer.Req r, Store st) {
            viewer = AuthHandlers.caller(r, st);
            cityId = Integer.parseInt(r.param("cityId", r.param("CityId", "0")));
            List<String> bys = r.params("SearchBys"), vals = r.params("SearchVals");
            for (int i = 0; i < Math.min(bys.size(), vals.size()); i++) terms.add(new String[]{bys.get(i), vals.get(i).toLowerCase(Locale.ROOT)});
            districts = new HashSet<>(r.params("SnapDistrictIds"));
            landmarks = new HashSet<>(r.params("SnapLandmarkIds"));
            cuisines = new HashSet<>(r.params("CuisineIds"));
            conditions = new HashSet<>(r.params("Conditions"));
            themes = new HashSet<>(r.params("Themes"));
            poiIds = new HashSet<>(r.params("OrPoiIds"));
            subtypes = new HashSet<>(r.params("PhotoSubtypes"));
            String[] g = r.param("Geo", "").split(",");
            geo = g.length == 3 ? new double[]{Double.parseDouble(g[1]), Double.parseDouble(g[2])} : null;
            rating = r.param("Rating");
            price = r.param("Price");
            sortBy = r.param("SortBy", "");
        }

        /** District (or the whole city by its id), landmark, cuisine, condition, theme and restaurant filters. */
        boolean restaurantMatches(Store.Restaurant x) {
            // A restaurant page asks by OrPoiIds with the city of the region (a region may hold several cities).
            return (cityId == 0 || !poiIds.isEmpty() || x.cityId == cityId)
                    && (districts.isEmpty() || districts.contains("" + x.districtId) || districts.contains("" + x.cityId))
                    && (landmarks.isEmpty() || any(landmarks, x.landmarkIds)) && (cuisines.isEmpty() || any(cuisines, x.cuisineIds))
                    && all(conditions, x.conditionIds) && all(themes, x.themeIds) && (poiIds.isEmpty() || poiIds.contains("" + x.id));
        }

        /** Every term matches the restaurant itself or the photo (either may be null). */
        boolean termsMatch(Store.Restaurant x, Store.Photo p, Store st) {
            for (String[] t : terms) {
                boolean hit;
                switch (t[0]) {
                    case "DishName":
                        hit = p != null && has(p.dishName, t[1]);
                        break;
                    case "FreeTextTag":
                    case "Tag":
                        hit = p != null && hasTag(p, t[1]);
                        break;
                    case "Amenity":
                        hit = x != null && (anyName(st.conditions, x.conditionIds, t[1]) || anyName(st.themes, x.themeIds, t[1]));
                        break;
                    default:
                        hit = x != null && names(x.name, t[1]) || p != null && (has(p.dishName, t[1]) || has(p.caption, t[1]) || hasTag(p, t[1]));
                }
                if (!hit) return false;
            }
            return true;
        }

        /** Rating and Price are "low,high" ranges. */
        boolean photoMatches(Store.Photo p) {
            return inRange(rating, p.rating) && (price == null || p.price >= 0 && inRange(price, p.price))
                    && (subtypes.isEmpty() || subtypes.contains(p.photoTypeId));
        }
    }

    /** Photos (dishes) of the city's restaurants matching the query, newest first unless sorted otherwise. */
    static Map<String, Object> photos(Query q, LocalServer.Req r, Store st) {
        List<Store.Photo> hits = new ArrayList<>();
        boolean byRestaurant = !q.districts.isEmpty() || !q.landmarks.isEmpty() || !q.cuisines.isEmpty() || !q.conditions.isEmpty()
                || !q.themes.isEmpty() || !q.poiIds.isEmpty();
        for (Store.Photo p : st.photos) {
            Store.Restaurant x = st.restaurant(p.restaurantId);
            if (st.hidden(p, q.viewer)) continue;
            if (x == null ? byRestaurant || q.cityId != 0 && p.cityId != q.cityId : !q.restaurantMatches(x)) continue;
            if (q.termsMatch(x, p, st) && q.photoMatches(p)) hits.add(p);
        }
        Comparator<Store.Photo> order = Comparator.comparingLong(p -> -p.publishTime);
        if (q.sortBy.equals("LikeCount")) order = Comparator.comparingInt((Store.Photo p) -> -p.likes.size()).thenComparing(order);
        int dir = "asc".equals(r.param("SortDirection")) ? 1 : -1;
        if (q.sortBy.equals("Rating")) order = Comparator.comparingInt((Store.Photo p) -> dir * p.rating).thenComparing(order);
        hits.sort(order);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Store.Photo p : PhotoHandlers.page(hits, r)) {
            Store.Restaurant x = st.restaurant(p.restaurantId);
            items.add(obj("actor", obj("objectType", "Person", "id", "" + p.userId), "object", obj("objectType", "Photo", "id", "" + p.id)));
            Map<String, Object> photo = PhotoHandlers.photo(p, q.viewer, st);
            photo.put("objectType", "Photo");
            photo.put("tags", new ArrayList<>(p.tags));
            if (x != null) {
                photo.put("poiId", x.id);
                photo.put("districtName", districtName(x, st));
                objects.put("poi" + x.id, obj("objectType", "Poi", "id", x.id, "orPoiId", x.id, "displayName", en(x.name),
                        "orRegionId", "" + x.regionId, "districtId", "" + x.districtId));
            }
            objects.put("photo" + p.id, photo);
            Map<String, Object> person = PhotoHandlers.person(st.users.get(p.userId), q.viewer, st);
            person.put("objectType", "Person");
            objects.put("person" + p.userId, person);
        }
        return obj("items", items, "objects", new ArrayList<>(objects.values()));
    }

    /** Restaurants matching the query, each with up to five of its matching photos. */
    static Map<String, Object> restaurants(Query q, LocalServer.Req r, Store st) {
        List<Store.Restaurant> hits = new ArrayList<>();
        Map<Long, List<Store.Photo>> shown = new LinkedHashMap<>();
        for (Store.Restaurant x : st.restaurants) {
            if (!q.restaurantMatches(x)) continue;
            List<Store.Photo> ps = new ArrayList<>();
            for (Store.Photo p : st.photos) {
                if (p.restaurantId == x.id && !st.hidden(p, q.viewer) && q.termsMatch(x, p, st) && q.photoMatches(p)) ps.add(p);
            }
            ps.sort(Comparator.comparingLong(p -> -p.publishTime));
            if (q.termsMatch(x, null, st) || !ps.isEmpty()) {
                hits.add(x);
                shown.put(x.id, ps);
            }
        }
        if (q.sortBy.equals("Distance") && q.geo != null) hits.sort(Comparator.comparingDouble(x -> distance(q.geo, x)));
        if (q.sortBy.equals("ORScore")) hits.sort(Comparator.comparingDouble(x -> -x.score));
        if (q.sortBy.equals("PublishTime")) {
            hits.sort(Comparator.comparingLong(x -> shown.get(x.id).isEmpty() ? 0 : -shown.get(x.id).get(0).publishTime));
        }
        List<Object> items = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        for (Store.Restaurant x : PhotoHandlers.page(hits, r)) {
            List<Store.Photo> ps = shown.get(x.id);
            List<Object> refs = new ArrayList<>();
            for (Store.Photo p : ps.subList(0, Math.min(5, ps.size()))) {
                refs.add(obj("objectType", "Photo", "id", "" + p.id));
                objects.add(obj("objectType", "Photo", "id", p.id, "url", p.url, "rating", p.rating));
            }
            int total = 0;
            for (Store.Photo p : st.photos) if (p.restaurantId == x.id && !st.hidden(p, q.viewer)) total++;
            Map<String, Object> item = obj("name", en(x.name), "location", districtName(x, st), "orPoiId", x.id,
                    "orRegionId", "" + x.regionId, "snapPoiId", x.id, "unofficialPoiId", 0, "orSmile", 0, "orCry", 0,
                    "photoCount", total, "poiStatus", "", "filteredPhotoCount", ps.size(),
                    "isBookmarked", q.viewer != null && x.bookmarks.contains(q.viewer.id), "objects", refs);
            if (!ps.isEmpty()) item.put("lastestPhotoPublishTime", PhotoHandlers.time(ps.get(0).publishTime));
            if (q.geo != null) item.put("distance", distance(q.geo, x));
            items.add(item);
        }
        return obj("items", items, "objects", objects);
    }

    /**
     * The region's restaurants by opening day, newest first, filtered by DistrictId, CategoryId (cuisine) and
     * LandmarkId; the page (StartAt/Rows counting restaurants) is grouped by opening month.
     */
    static LocalServer.Reply newRestaurants(LocalServer.Req r, Store st) {
        int regionId = Integer.parseInt(r.vars.get("regionId"));
        Store.User viewer = AuthHandlers.caller(r, st);
        List<Store.Restaurant> hits = new ArrayList<>();
        for (Store.Restaurant x : st.restaurants) {
            if (x.regionId != regionId || x.opened.isEmpty()) continue;
            if (!r.params("DistrictId").isEmpty() && !r.params("DistrictId").contains("" + x.districtId)) continue;
            if (!r.params("CategoryId").isEmpty() && !any(new HashSet<>(r.params("CategoryId")), x.cuisineIds)) continue;
            if (!r.params("LandmarkId").isEmpty() && !any(new HashSet<>(r.params("LandmarkId")), x.landmarkIds)) continue;
            hits.add(x);
        }
        hits.sort(Comparator.comparing((Store.Restaurant x) -> x.opened).reversed().thenComparingLong(x -> x.id));
        Map<String, List<Object>> months = new LinkedHashMap<>();
        for (Store.Restaurant x : PhotoHandlers.page(hits, r)) {
            String url = "";
            long newest = 0;
            for (Store.Photo p : st.photos) {
                if (p.restaurantId == x.id && !p.deleted && p.publishTime > newest) {
                    newest = p.publishTime;
                    url = p.url;
                }
            }
            List<Object> categories = new ArrayList<>();
            Store.City c = st.city(x.cityId);
            for (Store.Named n : c.cuisines) if (x.cuisineIds.contains(n.id)) categories.add(obj("name", en(n.name)));
            months.computeIfAbsent(x.opened.substring(0, 7), k -> new ArrayList<>()).add(obj("poiId", x.id, "name", en(x.name),
                    "hasBookmarked", viewer != null && x.bookmarks.contains(viewer.id), "doorPhoto", obj("url", url), "district", obj("regionId", x.regionId, "name", districtName(x, st)),
                    "categories", categories));
        }
        List<Object> newPois = new ArrayList<>();
        for (Map.Entry<String, List<Object>> m : months.entrySet()) newPois.add(obj("yearMonth", m.getKey(), "pois", m.getValue()));
        return Json.ok(obj("newPois", newPois));
    }

    /** Tip groups for a keyword: restaurants (10), dishes (12), districts, landmarks, cuisines, chains. */
    static Map<String, Object> tips(Store st, Store.City c, String keyword) {
        String kw = keyword.toLowerCase(Locale.ROOT).trim();
        List<Object> groups = new ArrayList<>();
        if (c == null || kw.isEmpty()) return obj("items", groups);
        int countryId = st.countryOf(c.id).id;
        List<Object> pois = new ArrayList<>(), dishes = new ArrayList<>(), chains = new ArrayList<>();
        Set<String> dishNames = new LinkedHashSet<>();
        Set<Integer> chainIds = new LinkedHashSet<>();
        for (Store.Restaurant x : st.restaurants) {
            if (x.cityId != c.id) continue;
            if (names(x.name, kw)) {
                pois.add(obj("type", "Poi", "id", x.id, "countryId", countryId, "name", en(x.name), "keyword", en(x.name),
                        "orPoiId", x.id, "orRegionId", x.regionId));
            }
            for (Store.Named ch : st.chains) if (ch.id == x.chainId && names(ch.name, kw)) chainIds.add(ch.id);
        }
        for (Store.Photo p : st.photos) if (!p.deleted && p.cityId == c.id && has(p.dishName, kw)) dishNames.add(p.dishName);
        for (String d : dishNames) dishes.add(obj("type", "DishName", "countryId", countryId, "name", d, "keyword", d));
        for (Store.Named ch : st.chains) {
            if (chainIds.contains(ch.id)) chains.add(obj("type", "Chain", "id", ch.id, "countryId", countryId, "name", en(ch.name), "orRegionId", c.regionId));
        }
        group(groups, 10, "Restaurant", pois);
        group(groups, 12, "Dish", dishes);
        group(groups, 1, "District", namedTips(c.districts, "District", countryId, kw));
        group(groups, 2, "Landmark", namedTips(c.landmarks, "Landmark", countryId, kw));
        group(groups, 3, "Cuisine", namedTips(c.cuisines, "Cuisine", countryId, kw));
        group(groups, 4, "Chain", chains);
        return obj("items", groups);
    }

    /** The city's three busiest cuisines, then its three busiest districts, by number of restaurants. */
    static Map<String, Object> popular(Store st, Store.City c) {
        List<Object> items = new ArrayList<>();
        if (c == null) return obj("items", items);
        int countryId = st.countryOf(c.id).id;
        for (String type : new String[]{"Cuisine", "District"}) {
            List<Store.Named> list = new ArrayList<>(type.equals("Cuisine") ? c.cuisines : c.districts);
            list.sort(Comparator.comparingInt(n -> -restaurantCount(st, c, n.id, type)));
            for (Store.Named n : list.subList(0, Math.min(3, list.size()))) {
                if (restaurantCount(st, c, n.id, type) > 0) items.add(tip(type, n, countryId));
            }
        }
        return obj("items", items);
    }

    private static int restaurantCount(Store st, Store.City c, int id, String type) {
        int n = 0;
        for (Store.Restaurant x : st.restaurants) {
            if (x.cityId == c.id && (type.equals("Cuisine") ? x.cuisineIds.contains(id) : x.districtId == id)) n++;
        }
        return n;
    }

    private static void group(List<Object> groups, int typeId, String typeName, List<Object> tips) {
        if (!tips.isEmpty()) groups.add(obj("typeId", typeId, "typeName", typeName, "tips", tips));
    }

    private static List<Object> namedTips(List<Store.Named> list, String type, int countryId, String kw) {
        List<Object> tips = new ArrayList<>();
        for (Store.Named n : list) if (names(n.name, kw)) tips.add(tip(type, n, countryId));
        return tips;
    }

    private static Map<String, Object> tip(String type, Store.Named n, int countryId) {
        return obj("type", type, "id", n.id, "countryId", countryId, "name", en(n.name), "keyword", en(n.name));
    }

    private static Map<String, Object> district(Store.Named d, Store.City c, Store st, String objectType) {
        return obj("objectType", objectType, "id", d.id, "orDistrictId", d.id, "countryId", st.countryOf(c.id).id, "cityId", c.id,
                "name", en(d.name), "isPopular", false, "tags", tags(d.name));
    }

    /** A poi in the legacy shape PoiModel.parse reads. */
    static Map<String, Object> legacyPoi(Store.Restaurant x, Store st) {
        return obj("Id", x.id, "SnapPoiId", x.id, "OrPoiId", x.id, "CityId", x.cityId, "RegionId", x.regionId, "OrRegionId", "" + x.regionId,
                "Name", en(x.name), "Address", x.address, "Phone", x.phone, "MapLatitude", "" + x.lat, "MapLongitude", "" + x.lng,
                "District", arr(obj("Id", "" + x.districtId, "Name", districtName(x, st))));
    }

    private static List<Object> idNames(List<Store.Named> list) {
        List<Object> out = new ArrayList<>();
        for (Store.Named n : list) out.add(obj("id", n.id, "name", en(n.name)));
        return out;
    }

    private static Store.Named named(int id, Map<String, String> name) {
        Store.Named n = new Store.Named();
        n.id = id;
        n.name = name;
        return n;
    }

    static String districtName(Store.Restaurant x, Store st) {
        Store.City c = st.city(x.cityId);
        if (c != null) for (Store.Named d : c.districts) if (d.id == x.districtId) return en(d.name);
        return "";
    }

    /** Metres between a point {lat, lng} and the restaurant. */
    static double distance(double[] geo, Store.Restaurant x) {
        double dLat = Math.toRadians(x.lat - geo[0]), dLng = Math.toRadians(x.lng - geo[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(geo[0])) * Math.cos(Math.toRadians(x.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static Store.City cityOf(Store st, String id) {
        try {
            return st.city(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String en(Map<String, String> name) {
        return name.getOrDefault("en", "");
    }

    private static String tags(Map<String, String> name) {
        return String.join(" ", new LinkedHashSet<>(name.values())).toLowerCase(Locale.ROOT);
    }

    private static boolean has(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw);
    }

    private static boolean names(Map<String, String> name, String kw) {
        for (String n : name.values()) if (has(n, kw)) return true;
        return false;
    }

    private static boolean hasTag(Store.Photo p, String kw) {
        for (String t : p.tags) if (has(t, kw)) return true;
        return false;
    }

    private static boolean anyName(List<Store.Named> list, List<Integer> ids, String kw) {
        for (Store.Named n : list) if (ids.contains(n.id) && names(n.name, kw)) return true;
        return false;
    }

    private static boolean any(Set<String> wanted, List<Integer> ids) {
        for (Integer id : ids) if (wanted.contains("" + id)) return true;
        return false;
    }

    private static boolean all(Set<String> wanted, List<Integer> ids) {
        for (String w : wanted) if (!ids.contains(Integer.valueOf(w))) return false;
        return true;
    }

    private static boolean inRange(String range, double v) {
        if (range == null) return true;
        String[] lh = range.split(",");
        return v >= Double.parseDouble(lh[0]) && v <= Double.parseDouble(lh[1]);
    }
}
