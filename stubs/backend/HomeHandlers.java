// Stand-in for the backend that can't be had: endpoints for main screen, home browse and newsfeed, deep links.
package backend;

import static backend.Json.obj;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeHandlers {

    private HomeHandlers() {
    }

    static void register(LocalServer s) {
        // Menu tiles of a city (HomeMenuModel.MenuType ids): Offers only where the city's region has offers,
        // Editor's picks only where the city has picks, with the first pick's cover; each tile has a cover (menuCover).
        s.route("GET", "/api/v3/home/city/{cityId}/menu", (r, st) -> {
            Store.City city = st.city(Integer.parseInt(r.vars.get("cityId")));
            if (city == null) return Json.error(404, "no such city");
            List<Object> items = new ArrayList<>();
            items.add(obj("type", 2, "name", "Nearby", "coverUrl", menuCover(r, 2)));
            items.add(obj("type", 6, "name", "New restaurants", "coverUrl", menuCover(r, 6)));
            for (Store.Coupon c : st.coupons) {
                if (c.regionId == city.regionId) {
                    items.add(obj("type", 4, "name", "Offers", "coverUrl", menuCover(r, 4)));
                    break;
                }
            }
            items.add(obj("type", 1, "name", "My bookmarks", "coverUrl", menuCover(r, 1)));
            for (Store.Trending t : st.trendings) {
                if (t.cityId == city.id) {
                    items.add(obj("type", 5, "name", "Editor's picks", "coverUrl", t.coverUrl.isEmpty() ? menuCover(r, 5) : t.coverUrl));
                    break;
                }
            }
            return Json.ok(obj("items", items));
        });

        // The city's banner, or an empty object (no banner shown).
        s.route("GET", "/api/v3/home/banner", (r, st) -> {
            for (Store.Banner b : st.banners) {
                if (String.valueOf(b.cityId).equals(r.param("CityId"))) {
                    return Json.ok(obj("id", b.id, "bannerImageUrl", PeopleHandlers.imageUrl(r, b.imageUrl), "bannerLinkUrl", b.linkUrl));
                }
            }
            return Json.ok(obj());
        });

        // The city's home topic groups in order ("items"), and every group and topic under them ("objects").
        s.route("GET", "/api/v3/home/topics", (r, st) -> {
            int cityId = Integer.parseInt(r.param("CityId", "0"));
            Store.User viewer = AuthHandlers.caller(r, st);
            List<Object> items = new ArrayList<>();
            Map<Long, Object> objects = new LinkedHashMap<>();
            for (Long id : st.homeTopicIds) {
                Store.Topic t = st.topic(id);
                if (t == null || t.cityId != cityId) continue;
                items.add(obj("objectType", "topicGroup", "id", t.id));
                addTopic(t, viewer, st, objects);
            }
            return Json.ok(obj("items", items, "objects", new ArrayList<>(objects.values())));
        });

        s.route("GET", "/api/v3/user/unreadactivitycount", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            if (u == null || u.guest) return Json.error(401, "sign in first");
            Set<String> seen = st.activitiesSeen.getOrDefault(u.id, Set.of());
            int unread = 0;
            for (String key : seen(PeopleHandlers.activities(u, st))) if (!seen.contains(key)) unread++;
            return Json.ok(obj("unreadActivityCount", unread));
        });

        // Photos of the users the caller follows and the caller's own, newest first; a page starts below
        // recsBeforeSeqNum (the photo id is its seqNum).
        s.route("GET", "/api/v3/home/feed", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            Set<Long> authors = new HashSet<>();
            if (u != null) {
                authors.add(u.id);
                for (Store.Follow f : st.follows) if (f.followerId == u.id) authors.add(f.userId);
            }
            long before = Long.parseLong(r.param("recsBeforeSeqNum", String.valueOf(Long.MAX_VALUE)));
            int rows = Integer.parseInt(r.param("rows", "20"));
            List<Store.Photo> feed = new ArrayList<>();
            for (Store.Photo p : st.photos) {
                if (authors.contains(p.userId) && p.id < before && !st.hidden(p, u)) feed.add(p);
            }
            feed.sort(Comparator.comparingLong((Store.Photo p) -> -p.id));
            return Json.ok(PeopleHandlers.photoList(feed.subList(0, Math.min(rows, feed.size())), u, st));
        });

        // Deep links: /api/v3/seo/decode + the link's path, as "/host/path" (app scheme, several segments) or
        // the URL-encoded web path (one segment "decode%2F...").
        s.route("GET", "/api/v3/seo/{deepPath}", HomeHandlers::decode);
        String pattern = "/api/v3/seo/decode";
        for (int i = 0; i < 6; i++) {
            pattern += "/{s" + i + "}";
            s.route("GET", pattern, HomeHandlers::decode);
        }
    }

    /** A menu tile's cover: the seed's picture for its type, on this server. */
    private static String menuCover(LocalServer.Req r, int type) {
        return PeopleHandlers.imageUrl(r, "menu" + type + ".png");
    }

    /** One key per activity and its users, so new likers or commenters on a seen entry count as unread. */
    static Set<String> seen(List<PeopleHandlers.Activity> activities) {
        Set<String> keys = new HashSet<>();
        for (PeopleHandlers.Activity a : activities) keys.add(a.id + ":" + a.userIds);
        return keys;
    }

    private static void addTopic(Store.Topic t, Store.User viewer, Store st, Map<Long, Object> objects) {
        if (objects.containsKey(t.id)) return;
        boolean group = "topicGroup".equals(t.objectType);
        Map<String, Object> o = obj("objectType", group ? "topicGroup" : "Topic", "id", t.id, "name", t.name.get("en"),
                "hint", t.hint, "coverUrl", t.coverUrl, "subtype", t.subtype, "cityId", t.cityId,
                "isShowBookmarkFilter", t.isShowBookmarkFilter, "isBookmarked", viewer != null && t.bookmarks.contains(viewer.id),
                "followerCount", t.bookmarks.size(), "seoUrls", seoUrls(t));
        objects.put(t.id, o);
        if (!group) return;
        List<Object> children = new ArrayList<>();
        o.put("children", children);
        for (Long id : t.children) {
            Store.Topic child = st.topic(id);
            if (child == null) continue;
            children.add(obj("objectType", "topicGroup".equals(child.objectType) ? "topicGroupRef" : "topicRef", "id", child.id));
            addTopic(child, viewer, st, objects);
        }
    }

    /** The app's web host: an item's share link is its public web page there, in the form the app reads back as a deep link. */
    static final String WEB = "http://www.photoshare.example";

    /** The topic's web links (restaurants, dishes), as shared and as deep links resolve them. */
    static Map<String, Object> seoUrls(Store.Topic t) {
        return obj("restaurant", WEB + "/hk/en/restaurants/" + t.id, "dish", WEB + "/hk/en/dish/" + t.id);
    }

    /** What the link names: a photo, a topic's restaurants or dishes (r, d after u), an editor's pick, an offer. */
    private static LocalServer.Reply decode(LocalServer.Req r, Store st) {
        String path = URLDecoder.decode(r.path, StandardCharsets.UTF_8);
        if (!path.startsWith("/api/v3/seo/decode/")) return Json.error(404, "not a deep link");
        List<String> segs = Arrays.asList(path.substring("/api/v3/seo/decode/".length()).split("/"));
        for (int i = 0; i + 1 < segs.size(); i++) {
            String kind = segs.get(i);
            String id = segs.get(i + 1);
            if (kind.equals("photo") && st.photo(id) != null && !st.photo(id).deleted) {
                Store.Photo p = st.photo(id);
                return Json.ok(obj("requestType", "photo", "photoId", p.id, "cityId", p.cityId));
            }
            if (kind.equals("restaurants") || kind.equals("dish") || kind.equals("r") || kind.equals("d")) {
                Store.Topic t = st.topic(parse(id));
                if (t != null) {
                    return Json.ok(obj("requestType", "topic", "topicId", t.id, "topicLv3Id", t.id, "cityId", t.cityId,
                            "shortUrls", seoUrls(t)));
                }
            }
            if (kind.equals("editor") || kind.equals("e")) {
                Store.Trending t = st.trending(parse(id));
                if (t != null) return Json.ok(obj("requestType", "editor", "topicId", t.id, "cityId", t.cityId, "shortUrl", WEB + "/hk/en/editor/" + t.id));
            }
            if (kind.equals("offer")) {
                for (Store.Coupon c : st.coupons) {
                    if (!c.id.equals(id)) continue;
                    int cityId = 0;
                    for (Store.Country country : st.countries)
                        for (Store.City city : country.cities) if (cityId == 0 && city.regionId == c.regionId) cityId = city.id;
                    return Json.ok(obj("requestType", "offer", "offerId", parse(c.id), "cityId", cityId));
                }
            }
        }
        return Json.error(404, "no such link");
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
