// Stand-in for the backend that can't be had: endpoints for restaurant page, map, photos, reviews.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class RestaurantHandlers {

    private RestaurantHandlers() {
    }

    static void register(LocalServer s) {
        // The restaurant page: Root.Data[0].Poi[0] as PoiModel.parse reads it.
        s.legacy("or.poi.getdetailforsnap", (r, st) -> {
            Store.Restaurant x = st.restaurant(id(r.param("poi_id")));
            if (x == null) return Json.root(404, null);
            return Json.root(200, obj("Poi", arr(detail(x, r, st))));
        });

        // The caller's bookmark and follow of the restaurant, and its photo count.
        s.route("GET", "/api/v3/orregion/{or_region_id}/orpoi/{or_poi_id}/poiinfo", (r, st) -> {
            Store.Restaurant x = st.restaurant(id(r.vars.get("or_poi_id")));
            if (x == null) return Json.error(404, "no such restaurant");
            Store.User u = AuthHandlers.caller(r, st);
            return Json.ok(obj("bookmarked", u != null && x.bookmarks.contains(u.id),
                    "followed", u != null && followed(st, u).contains(x.id), "totalPhotoCount", photos(x, u, st).size()));
        });

        for (String verb : new String[]{"PUT", "DELETE"}) {
            boolean on = verb.equals("PUT");
            s.route(verb, "/api/v3/orregion/{or_region_id}/orpoi/{or_poi_id}/bookmark", (r, st) -> mark(r, st, "or_poi_id", false, on));
            s.route(verb, "/api/v3/snappoi/{snappoiid}/bookmark", (r, st) -> mark(r, st, "snappoiid", false, on));
            s.route(verb, "/api/v3/orregion/{or_region_id}/orpoi/{or_poi_id}/follow", (r, st) -> mark(r, st, "or_poi_id", true, on));
        }

        // The Mapbox map of the caller's city.
        s.route("GET", "/api/v3/explore/mapEngine", (r, st) ->
                Json.ok(obj("mapEngineToken", "local-map-token", "mapEngineId", "snap.city-" + r.param("CityId", "0"))));

        // One user's photos at one restaurant, newest first.
        s.route("GET", "/api/v3/user/{ssoUserId}/restaurant/{snap_poi_id}/photos", (r, st) -> {
            Store.User author = st.user(r.vars.get("ssoUserId"));
            Store.Restaurant x = st.restaurant(id(r.vars.get("snap_poi_id")));
            if (author == null || x == null) return Json.error(404, "no such user or restaurant");
            List<Store.Photo> mine = new ArrayList<>();
            for (Store.Photo p : photos(x, AuthHandlers.caller(r, st), st)) if (p.userId == author.id) mine.add(p);
            return Json.ok(CollectionHandlers.photoList(PhotoHandlers.page(mine, r), AuthHandlers.caller(r, st), st));
        });

        // Reviews newest first, page by page (page from 1): Root.Data[0].Reviews[0] with counts as strings.
        s.legacy("or.poi.getreview", (r, st) -> {
            Store.Restaurant x = st.restaurant(id(r.param("poi_id")));
            if (x == null) return Json.root(404, null);
            List<Store.Review> all = reviews(x, st);
            all.sort(Comparator.comparing((Store.Review v) -> v.submitTime).thenComparingLong(v -> v.id).reversed());
            int perPage = Integer.parseInt(r.param("per_page", "20"));
            int page = Integer.parseInt(r.param("page", "1"));
            List<Store.Review> shown = all.subList(Math.min((page - 1) * perPage, all.size()), Math.min(page * perPage, all.size()));
            List<Object> list = new ArrayList<>();
            for (Store.Review v : shown) list.add(review(v, x));
            return Json.root(200, obj("Reviews", arr(obj("total", "" + all.size(), "limit", "" + perPage, "page", "" + page,
                    "count", "" + shown.size(), "name", text(x.name, "en"), "Review", list))));
        });
    }

    private static Map<String, Object> detail(Store.Restaurant x, LocalServer.Req r, Store st) {
        String lang = r.param("lang", "en");
        List<Store.Review> reviews = reviews(x, st);
        int smile = 0, ok = 0, cry = 0, sum = 0;
        for (Store.Review v : reviews) {
            if (v.smile > 0) smile++;
            else if (v.smile < 0) cry++;
            else ok++;
            sum += v.overall;
        }
        Store.City city = st.city(x.cityId);
        List<Object> cuisines = new ArrayList<>();
        String district = "";
        if (city != null) {
            for (Store.Named c : city.cuisines) if (x.cuisineIds.contains(c.id)) cuisines.add(obj("Name", text(c.name, lang)));
            for (Store.Named d : city.districts) if (d.id == x.districtId) district = text(d.name, lang);
        }
        List<Object> notices = new ArrayList<>();
        for (Store.Notice n : x.notices) {
            notices.add(obj("NoticeTitle", n.title, "NoticeBody", n.body, "NoticePublishTime", n.time, "ShowNoticeFlag", n.isNew ? 1 : 0));
        }
        List<Object> coupons = new ArrayList<>();
        for (Store.Coupon c : st.coupons) {
            if (c.restaurantIds.contains(x.id)) coupons.add(obj("Id", Integer.parseInt(c.id), "TitleLanguage1", c.title));
        }
        return obj("Id", x.id, "SnapPoiId", x.id, "OrPoiId", x.id, "CityId", x.cityId, "RegionId", x.regionId,
                "OrRegionId", "" + x.regionId, "Name", text(x.name, lang), "NameLang1", x.name.get("tc"), "NameLang2", x.name.get("en"),
                "Address", x.address, "MapLatitude", "" + x.lat, "MapLongitude", "" + x.lng, "Phone", x.phone,
                "PoiShareUrl", HomeHandlers.WEB + "/poi/" + x.id, "ScoreSmile", smile, "ScoreOk", ok, "ScoreCry", cry,
                "ScoreOverall", reviews.isEmpty() ? "" : String.format(Locale.US, "%.1f", sum / (double) reviews.size()),
                "ReviewCount", reviews.size(), "PhotoCount", photos(x, null, st).size(), "Categories", cuisines,
                "District", arr(obj("Id", "" + x.districtId, "Name", district)), "Info", x.info,
                "RestaurantDetails", arr(obj("HourInfo", x.hours, "SeatCount", x.seats)), "TableMapUrl", x.bookingUrl,
                "TableMapPromotionPoi", x.bookingPromotion.isEmpty() ? arr() : arr(x.bookingPromotion),
                "NoticeBoards", notices, "Coupons", coupons);
    }

    /** A review as ReviewApiModel.parse reads it (Score1-5: taste, decor, service, hygiene, value). */
    private static Map<String, Object> review(Store.Review v, Store.Restaurant x) {
        Map<String, Object> m = obj("Id", v.id, "Title", v.title, "Body", v.body, "ScoreSmile", v.smile, "ScoreOverall", v.overall,
                "SubmitTime", v.submitTime, "MealDate", v.mealDate, "Price", v.price, "EditorChoice", "0",
                "Poi", arr(obj("Id", x.id, "RegionId", x.regionId, "NameLang1", x.name.get("tc"), "NameLang2", x.name.get("en"))),
                "Users", arr(obj("User", arr(obj("Username", v.author)))));
        for (int i = 0; i < v.scores.size(); i++) m.put("Score" + (i + 1), "" + v.scores.get(i));
        return m;
    }

    /** Bookmark (or follow) of the restaurant by the signed-in caller, on or off. */
    private static LocalServer.Reply mark(LocalServer.Req r, Store st, String var, boolean follow, boolean on) {
        Store.User u = AuthHandlers.caller(r, st);
        if (u == null || u.guest) return Json.error(401, "sign in first");
        Store.Restaurant x = st.restaurant(id(r.vars.get(var)));
        if (x == null) return Json.error(404, "no such restaurant");
        Set<Long> marks = follow ? followed(st, u) : x.bookmarks;
        Long key = follow ? x.id : u.id;
        if (on) marks.add(key);
        else marks.remove(key);
        return Json.ok(obj("success", true));
    }

    private static Set<Long> followed(Store st, Store.User u) {
        return st.followedRestaurants.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    /** The restaurant's photos that viewer (may be null) sees. */
    private static List<Store.Photo> photos(Store.Restaurant x, Store.User viewer, Store st) {
        List<Store.Photo> list = new ArrayList<>();
        for (Store.Photo p : st.photos) if (p.restaurantId == x.id && !st.hidden(p, viewer)) list.add(p);
        list.sort(Comparator.comparingLong(p -> -p.publishTime));
        return list;
    }

    private static List<Store.Review> reviews(Store.Restaurant x, Store st) {
        List<Store.Review> list = new ArrayList<>();
        for (Store.Review v : st.reviews) if (v.restaurantId == x.id) list.add(v);
        return list;
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static String text(Map<String, String> names, String lang) {
        String t = names.get(lang);
        return t == null ? names.get("en") : t;
    }
}
