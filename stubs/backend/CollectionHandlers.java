// Stand-in for the backend that can't be had: endpoints for bookmarks, topics, editor's picks, offers.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CollectionHandlers {

    private CollectionHandlers() {
    }

    static void register(LocalServer s) {
        // Bookmarks of the caller, or of the user in the path. Topics count the bookmarked editor's picks too.
        s.route("GET", "/api/v3/user/bookmarkCounts", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            long id = u == null ? -1 : u.id;
            int photos = 0, pois = 0, topics = 0;
            for (Store.Photo p : st.photos) if (!st.hidden(p, u) && p.bookmarks.contains(id)) photos++;
            for (Store.Restaurant x : st.restaurants) if (x.bookmarks.contains(id)) pois++;
            for (Store.Topic t : st.topics) if (t.bookmarks.contains(id)) topics++;
            for (Store.Trending t : st.trendings) if (t.bookmarks.contains(id)) topics++;
            return Json.ok(obj("bookmarkedPhotoCount", photos, "bookmarkedPoiCount", pois, "bookmarkedTopicCount", topics));
        });
        for (String path : new String[]{"/api/v3/user/bookmarkedpois", "/api/v3/user/{snap_user_id}/bookmarkedpois"}) {
            s.route("GET", path, (r, st) -> {
                Store.User u = owner(r, st);
                if (u == null) return Json.error(404, "no such user");
                SearchHandlers.Query q = new SearchHandlers.Query(r, st);
                q.poiIds.add("-1");
                for (Store.Restaurant x : st.restaurants) if (x.bookmarks.contains(u.id)) q.poiIds.add("" + x.id);
                return Json.ok(withBookmarks(SearchHandlers.restaurants(q, r, st), q.viewer, st));
            });
        }
        for (String path : new String[]{"/api/v3/user/bookmarkedphotos", "/api/v3/user/{snap_user_id}/bookmarkedphotos"}) {
            s.route("GET", path, (r, st) -> {
                Store.User u = owner(r, st);
                if (u == null) return Json.error(404, "no such user");
                Store.User viewer = AuthHandlers.caller(r, st);
                List<Store.Photo> hits = new ArrayList<>();
                for (Store.Photo p : st.photos) if (!st.hidden(p, viewer) && p.bookmarks.contains(u.id)) hits.add(p);
                return Json.ok(photoList(PhotoHandlers.page(hits, r), viewer, st));
            });
        }
        for (String path : new String[]{"/api/v3/user/trendingtopic", "/api/v3/user/{snap_user_id}/trendingtopic"}) {
            s.route("GET", path, (r, st) -> {
                Store.User u = owner(r, st);
                if (u == null) return Json.error(404, "no such user");
                String lang = lang(r);
                List<Object> items = new ArrayList<>();
                for (Store.Trending t : st.trendings) if (t.bookmarks.contains(u.id)) items.add(trending(t, u, st, lang));
                for (Store.Topic t : st.topics) {
                    if (!t.bookmarks.contains(u.id)) continue;
                    Store.Country c = st.countryOf(t.cityId);
                    items.add(obj("objectType", "Topic", "id", t.id, "name", text(t.name, lang), "title", text(t.name, lang),
                            "description", t.hint, "coverUrl", t.coverUrl, "isFollowed", true, "bookmarkedCount", t.bookmarks.size(),
                            "countryId", c == null ? 0 : c.id, "cityId", t.cityId));
                }
                return Json.ok(obj("items", items));
            });
        }
        // Batch edits of the caller's bookmarks: {"toAdd":[ids],"toRemove":[ids]}; trendingtopic ids are topics or editor's picks.
        s.route("PUT", "/api/v3/user/bookmarkedpois", (r, st) -> batch(r, st, id -> {
            Store.Restaurant x = st.restaurant(Long.parseLong(id));
            return x == null ? null : x.bookmarks;
        }));
        s.route("PUT", "/api/v3/user/bookmarkedphotos", (r, st) -> batch(r, st, id -> {
            Store.Photo p = st.photo(id);
            return p == null ? null : p.bookmarks;
        }));
        s.route("PUT", "/api/v3/user/trendingtopic", (r, st) -> batch(r, st, id -> {
            Store.Topic t = st.topic(Long.parseLong(id));
            Store.Trending e = st.trending(Long.parseLong(id));
            return t != null ? t.bookmarks : e != null ? e.bookmarks : null;
        }));

        // Topics: the topic (a group with its children), its dishes or restaurants (GroupByRestaurant) under the
        // search filters, and its counts per cuisine, district and landmark.
        s.route("GET", "/api/v3/topic/{id}", (r, st) -> {
            Store.Topic t = st.topic(Long.parseLong(r.vars.get("id")));
            if (t == null) return Json.error(404, "no such topic");
            Store.User viewer = AuthHandlers.caller(r, st);
            Map<String, Object> topic = topic(t, viewer, st, r);
            List<Object> subs = new ArrayList<>();
            for (Long id : t.children) if (st.topic(id) != null) subs.add(topic(st.topic(id), viewer, st, r));
            topic.put("subTopicModel", subs);
            return Json.ok(topic);
        });
        s.route("GET", "/api/v3/topic/{topic_id}/photo", (r, st) -> {
            Store.Topic t = st.topic(Long.parseLong(r.vars.get("topic_id")));
            if (t == null) return Json.error(404, "no such topic");
            SearchHandlers.Query q = new SearchHandlers.Query(r, st);
            q.poiIds.add("-1");
            for (Long id : t.restaurantIds) q.poiIds.add("" + id);
            if (!"true".equals(r.param("GroupByRestaurant"))) return Json.ok(SearchHandlers.photos(q, r, st));
            return Json.ok(withBookmarks(SearchHandlers.restaurants(q, r, st), q.viewer, st));
        });
        s.route("GET", "/api/v3/topic/{topic_id}/filterstatistic", (r, st) -> {
            Store.Topic t = st.topic(Long.parseLong(r.vars.get("topic_id")));
            if (t == null) return Json.error(404, "no such topic");
            Map<Integer, Integer> cuisines = new LinkedHashMap<>(), districts = new LinkedHashMap<>(), landmarks = new LinkedHashMap<>();
            for (Long id : t.restaurantIds) {
                Store.Restaurant x = st.restaurant(id);
                if (x == null) continue;
                for (Integer c : x.cuisineIds) cuisines.merge(c, 1, Integer::sum);
                for (Integer l : x.landmarkIds) landmarks.merge(l, 1, Integer::sum);
                districts.merge(x.districtId, 1, Integer::sum);
            }
            return Json.ok(obj("cuisines", counts(cuisines), "districts", counts(districts), "landmarks", counts(landmarks)));
        });
        s.route("POST", "/api/v3/topic/{topic_id}/bookmark", (r, st) -> mark(r, st, topicMarks(r, st), true));
        s.route("DELETE", "/api/v3/topic/{topic_id}/bookmark", (r, st) -> mark(r, st, topicMarks(r, st), false));

        // Editor's picks of a city, one pick, its photos, and its bookmark.
        s.route("GET", "/api/v3/home/trendings", (r, st) -> {
            Store.User viewer = AuthHandlers.caller(r, st);
            int cityId = Integer.parseInt(r.param("cityId", "0"));
            List<Object> items = new ArrayList<>();
            for (Store.Trending t : st.trendings) if (t.cityId == cityId) items.add(trending(t, viewer, st, lang(r)));
            return Json.ok(obj("items", items));
        });
        s.route("GET", "/api/v3/trending/{topicId}", (r, st) -> {
            Store.Trending t = st.trending(Long.parseLong(r.vars.get("topicId")));
            if (t == null) return Json.error(404, "no such editor's pick");
            Map<String, Object> info = trending(t, AuthHandlers.caller(r, st), st, lang(r));
            info.put("followerCount", t.bookmarks.size());
            info.put("photoCount", trendingPhotos(t, AuthHandlers.caller(r, st), st).size());
            return Json.ok(info);
        });
        s.route("GET", "/api/v3/trending/{topicId}/photo", (r, st) -> {
            Store.Trending t = st.trending(Long.parseLong(r.vars.get("topicId")));
            if (t == null) return Json.error(404, "no such editor's pick");
            Store.User viewer = AuthHandlers.caller(r, st);
            return Json.ok(photoList(PhotoHandlers.page(trendingPhotos(t, viewer, st), r), viewer, st));
        });
        s.route("PUT", "/api/v3/trending/{trending_id}/bookmark", (r, st) -> mark(r, st, trendingMarks(r, st), true));
        s.route("DELETE", "/api/v3/trending/{trending_id}/bookmark", (r, st) -> mark(r, st, trendingMarks(r, st), false));

        // Offers of a region under the list filters, one offer, bookmarks one by one or in a batch, and the
        // bookmarked offers (of the user named by ssouserid or sso_user_id, else the caller) with their count.
        s.route("GET", "/api/v3/coupon/region/{region}/mobile", (r, st) -> {
            int region = Integer.parseInt(r.vars.get("region"));
            String[] g = r.param("Geo", "").split(",");
            double[] geo = g.length == 3 ? new double[]{Double.parseDouble(g[1]), Double.parseDouble(g[2])} : null;
            List<Store.Coupon> hits = new ArrayList<>();
            for (Store.Coupon c : st.coupons) if (c.regionId == region && offerMatches(c, r, st)) hits.add(c);
            String sortBy = r.param("SortBy", "");
            if (sortBy.equals("PublishTime")) hits.sort(Comparator.comparing((Store.Coupon c) -> c.publishDate).reversed());
            if (sortBy.equals("Distance") && geo != null) {
                hits.sort(Comparator.comparingDouble(c -> c.restaurantIds.isEmpty() ? Double.MAX_VALUE
                        : SearchHandlers.distance(geo, st.restaurant(c.restaurantIds.get(0)))));
            }
            return Json.ok(coupons(PhotoHandlers.page(hits, r), r, st));
        });
        s.route("GET", "/api/v3/coupon/{couponId}/mobile", (r, st) -> {
            Store.Coupon c = st.coupon(r.vars.get("couponId"));
            if (c == null) return Json.error(404, "no such offer");
            return Json.ok(coupon(c, AuthHandlers.caller(r, st), st));
        });
        s.route("PUT", "/api/v3/coupon/{coupon_id}/bookmark", (r, st) -> mark(r, st, couponMarks(r, st), true));
        s.route("DELETE", "/api/v3/coupon/{coupon_id}/bookmark", (r, st) -> mark(r, st, couponMarks(r, st), false));
        s.route("PUT", "/api/v3/coupon/bookmarks", (r, st) -> batch(r, st, id -> {
            Store.Coupon c = st.coupon(id);
            return c == null ? null : c.bookmarks;
        }));
        for (String path : new String[]{"/api/v3/coupon/mobile/bookmarked", "/api/v3/coupon/region/{region}/mobile/bookmarked"}) {
            s.route("GET", path, (r, st) -> {
                Store.User u = offerOwner(r, st);
                return Json.ok(coupons(PhotoHandlers.page(bookmarkedCoupons(u, r, st), r), r, st));
            });
        }
        for (String path : new String[]{"/api/v3/coupon/mobile/bookmarked/count", "/api/v3/coupon/region/{region}/mobile/bookmarked/count"}) {
            s.route("GET", path, (r, st) -> Json.ok(obj("count", bookmarkedCoupons(offerOwner(r, st), r, st).size())));
        }
    }

    /** The bookmark set an id names, or null when nothing has that id. */
    private interface Marks {
        Set<Long> of(String id);
    }

    /** The user in the path, else the caller. */
    private static Store.User owner(LocalServer.Req r, Store st) {
        String id = r.vars.get("snap_user_id");
        return id != null ? st.user(id) : AuthHandlers.caller(r, st);
    }

    private static Store.User offerOwner(LocalServer.Req r, Store st) {
        String id = r.param("ssouserid", r.param("sso_user_id"));
        return id != null ? st.user(id) : AuthHandlers.caller(r, st);
    }

    private static String lang(LocalServer.Req r) {
        return r.param("Lang", r.param("lang", "en")).toLowerCase();
    }

    private static String text(Map<String, String> names, String lang) {
        String t = names.get(lang);
        return t != null ? t : names.getOrDefault("en", "");
    }

    /** One bookmark set (by the caller, who must be signed in) turned on or off. */
    private static LocalServer.Reply mark(LocalServer.Req r, Store st, Set<Long> marks, boolean on) {
        Store.User u = AuthHandlers.caller(r, st);
        if (u == null || u.guest) return Json.error(401, "sign in first");
        if (marks == null) return Json.error(404, "not found");
        if (on) marks.add(u.id);
        else marks.remove(u.id);
        return Json.ok(obj("success", true));
    }

    private static LocalServer.Reply batch(LocalServer.Req r, Store st, Marks marks) {
        Store.User u = AuthHandlers.caller(r, st);
        if (u == null || u.guest) return Json.error(401, "sign in first");
        JsonObject body = r.body.isEmpty() ? new JsonObject() : Json.GSON.fromJson(r.body, JsonObject.class);
        for (String key : new String[]{"toAdd", "toRemove"}) {
            JsonArray ids = body.has(key) ? body.getAsJsonArray(key) : new JsonArray();
            for (JsonElement id : ids) {
                Set<Long> set = marks.of(id.getAsString());
                if (set == null) return Json.error(404, "not found: " + id.getAsString());
                if (key.equals("toAdd")) set.add(u.id);
                else set.remove(u.id);
            }
        }
        return Json.ok(obj("success", true));
    }

    private static Set<Long> topicMarks(LocalServer.Req r, Store st) {
        Store.Topic t = st.topic(Long.parseLong(r.vars.get("topic_id")));
        return t == null ? null : t.bookmarks;
    }

    private static Set<Long> trendingMarks(LocalServer.Req r, Store st) {
        Store.Trending t = st.trending(Long.parseLong(r.vars.get("trending_id")));
        return t == null ? null : t.bookmarks;
    }

    private static Set<Long> couponMarks(LocalServer.Req r, Store st) {
        Store.Coupon c = st.coupon(r.vars.get("coupon_id"));
        return c == null ? null : c.bookmarks;
    }

    /** Restaurant list items say whether the viewer bookmarked them. */
    private static Map<String, Object> withBookmarks(Map<String, Object> list, Store.User viewer, Store st) {
        for (Object o : (List<?>) list.get("items")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) o;
            Store.Restaurant x = st.restaurant(((Number) item.get("snapPoiId")).longValue());
            item.put("isBookmarked", viewer != null && x != null && x.bookmarks.contains(viewer.id));
        }
        return list;
    }

    /** Photos as SearchPhotoApiModel reads them: author/photo references, then photo, restaurant and person objects. */
    static Map<String, Object> photoList(List<Store.Photo> photos, Store.User viewer, Store st) {
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Store.Photo p : photos) {
            Store.Restaurant x = st.restaurant(p.restaurantId);
            items.add(obj("actor", obj("objectType", "Person", "id", "" + p.userId), "object", obj("objectType", "Photo", "id", "" + p.id)));
            Map<String, Object> photo = PhotoHandlers.photo(p, viewer, st);
            photo.put("objectType", "Photo");
            photo.put("tags", new ArrayList<>(p.tags));
            if (x != null) {
                photo.put("poiId", x.id);
                photo.put("districtName", SearchHandlers.districtName(x, st));
                objects.put("poi" + x.id, obj("objectType", "Poi", "id", x.id, "orPoiId", x.id, "displayName", text(x.name, "en"),
                        "orRegionId", "" + x.regionId, "districtId", "" + x.districtId));
            }
            objects.put("photo" + p.id, photo);
            Map<String, Object> person = PhotoHandlers.person(st.users.get(p.userId), viewer, st);
            person.put("objectType", "Person");
            objects.put("person" + p.userId, person);
        }
        return obj("items", items, "objects", new ArrayList<>(objects.values()));
    }

    /** A topic or group as TopicModel is read by Gson (objectType and subtype by constant name). */
    private static Map<String, Object> topic(Store.Topic t, Store.User viewer, Store st, LocalServer.Req r) {
        Store.Country c = st.countryOf(t.cityId);
        Map<String, Object> urls = HomeHandlers.seoUrls(t);
        return obj("id", t.id, "objectType", t.objectType.equals("topicGroup") ? "topicGroup" : "topic",
                "subtype", t.subtype.isEmpty() ? null : t.subtype, "name", text(t.name, lang(r)), "hint", t.hint, "coverUrl", t.coverUrl,
                "cityId", t.cityId, "countryId", c == null ? 0 : c.id, "isShowBookmarkFilter", t.isShowBookmarkFilter,
                "isBookmarked", viewer != null && t.bookmarks.contains(viewer.id), "followerCount", t.bookmarks.size(),
                "seoUrlRestaurant", urls.get("restaurant"), "seoUrlDish", urls.get("dish"));
    }

    private static Map<String, Object> trending(Store.Trending t, Store.User viewer, Store st, String lang) {
        Store.Country c = st.countryOf(t.cityId);
        return obj("objectType", "trending", "id", t.id, "name", text(t.name, lang), "title", t.title, "description", t.description,
                "coverUrl", t.coverUrl, "subtype", "", "isBookmarked", viewer != null && t.bookmarks.contains(viewer.id),
                "countryId", c == null ? 0 : c.id, "cityId", t.cityId, "seoUrl", HomeHandlers.WEB + "/hk/en/editor/" + t.id);
    }

    private static List<Store.Photo> trendingPhotos(Store.Trending t, Store.User viewer, Store st) {
        List<Store.Photo> photos = new ArrayList<>();
        for (Long id : t.photoIds) {
            Store.Photo p = st.photo("" + id);
            if (p != null && !st.hidden(p, viewer)) photos.add(p);
        }
        return photos;
    }

    private static List<Object> counts(Map<Integer, Integer> counts) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) list.add(obj("id", e.getKey(), "count", e.getValue()));
        return list;
    }

    /** DistrictId, CategoryId (cuisine), LandmarkId and PromotionId filters; one of its restaurants must match. */
    private static boolean offerMatches(Store.Coupon c, LocalServer.Req r, Store st) {
        if (!r.params("PromotionId").isEmpty() && !r.params("PromotionId").contains("" + c.promotionId)) return false;
        for (Long id : c.restaurantIds) {
            Store.Restaurant x = st.restaurant(id);
            if (x != null && (r.params("DistrictId").isEmpty() || r.params("DistrictId").contains("" + x.districtId))
                    && (r.params("CategoryId").isEmpty() || anyOf(r.params("CategoryId"), x.cuisineIds))
                    && (r.params("LandmarkId").isEmpty() || anyOf(r.params("LandmarkId"), x.landmarkIds))) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyOf(Collection<String> wanted, List<Integer> ids) {
        for (Integer id : ids) if (wanted.contains("" + id)) return true;
        return false;
    }

    /** The user's bookmarked offers, of the region in the path when there is one. */
    private static List<Store.Coupon> bookmarkedCoupons(Store.User u, LocalServer.Req r, Store st) {
        List<Store.Coupon> hits = new ArrayList<>();
        String region = r.vars.get("region");
        for (Store.Coupon c : st.coupons) {
            if (u != null && c.bookmarks.contains(u.id) && (region == null || region.equals("" + c.regionId))) hits.add(c);
        }
        return hits;
    }

    private static Map<String, Object> coupons(List<Store.Coupon> list, LocalServer.Req r, Store st) {
        Store.User viewer = AuthHandlers.caller(r, st);
        List<Object> coupons = new ArrayList<>();
        for (Store.Coupon c : list) coupons.add(coupon(c, viewer, st));
        return obj("coupons", coupons);
    }

    /** An offer as DealsCouponItemModel is read by Gson; one restaurant names it, several are "first + n more". */
    private static Map<String, Object> coupon(Store.Coupon c, Store.User viewer, Store st) {
        List<Object> pois = new ArrayList<>();
        String displayName = "", districtName = "";
        for (Long id : c.restaurantIds) {
            Store.Restaurant x = st.restaurant(id);
            if (x == null) continue;
            if (pois.isEmpty()) {
                displayName = text(x.name, "en");
                districtName = SearchHandlers.districtName(x, st);
            }
            pois.add(obj("poiId", x.id, "name", text(x.name, "en"),
                    "district", obj("regionId", x.regionId, "name", SearchHandlers.districtName(x, st))));
        }
        if (pois.size() > 1) {
            displayName += " + " + (pois.size() - 1);
            districtName = "";
        }
        return obj("couponId", c.id, "regionId", c.regionId, "title", c.title, "subTitle", c.subTitle, "desc", c.desc, "tc", c.tc,
                "publishDate", c.publishDate, "pubishEndDate", c.endDate, "multiplePoiDisplayName", displayName,
                "multiplePoiDistrictName", districtName, "isBookmarked", viewer != null && c.bookmarks.contains(viewer.id),
                "doorPhotos", c.doorPhotoUrl.isEmpty() ? null : arr(obj("url", c.doorPhotoUrl)),
                "logoPhotos", c.logoUrl.isEmpty() ? null : arr(obj("url", c.logoUrl)), "pois", pois,
                "promotion", c.promotionId == 0 ? null : obj("logo", c.promotionLogo), "seoUrl", HomeHandlers.WEB + "/hk/en/offer/" + c.id);
    }
}
