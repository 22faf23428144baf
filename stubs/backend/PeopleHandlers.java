// Stand-in for the backend that can't be had: endpoints for profiles, follows, activities, find users.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PeopleHandlers {

    private PeopleHandlers() {
    }

    static void register(LocalServer s) {
        // Profile header and tab counts: the caller's own (user/info) or another user's.
        s.route("GET", "/api/v3/user/info", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            return u == null ? Json.error(401, "sign in first") : Json.ok(userInfo(u, u, st));
        });
        s.route("GET", "/api/v3/user/{snap_user_id}/info", (r, st) -> {
            Store.User u = st.user(r.vars.get("snap_user_id"));
            return u == null ? Json.error(404, "no such user") : Json.ok(userInfo(u, AuthHandlers.caller(r, st), st));
        });

        // Albums: restaurant photos grouped by restaurant (in the asked city), home cooking, selfies.
        s.route("GET", "/api/v3/user/{snap_user_id}/restaurantphotos", (r, st) -> {
            Store.User u = st.user(r.vars.get("snap_user_id"));
            if (u == null) return Json.error(404, "no such user");
            int cityId = Integer.parseInt(r.param("cityId", "0"));
            Map<Long, List<Store.Photo>> byRestaurant = new LinkedHashMap<>();
            for (Store.Photo p : photosOf(u, AuthHandlers.caller(r, st), st)) {
                Store.Restaurant rest = st.restaurant(p.restaurantId);
                if (rest != null && (cityId == 0 || rest.cityId == cityId)) byRestaurant.computeIfAbsent(rest.id, k -> new ArrayList<>()).add(p);
            }
            return Json.ok(restaurantList(PhotoHandlers.page(new ArrayList<>(byRestaurant.keySet()), r), byRestaurant, AuthHandlers.caller(r, st), st));
        });
        s.route("GET", "/api/v3/user/{snap_user_id}/homecookingphotos", (r, st) -> album(r, st, false));
        s.route("GET", "/api/v3/user/{snap_user_id}/selfiephotos", (r, st) -> album(r, st, true));

        // The restaurants the user follows, each with its latest photos (anyone's).
        s.route("GET", "/api/v3/user/{snap_photo_id}/followedpois", (r, st) -> {
            Store.User u = st.user(r.vars.get("snap_photo_id"));
            if (u == null) return Json.error(404, "no such user");
            Store.User viewer = AuthHandlers.caller(r, st);
            Map<Long, List<Store.Photo>> byRestaurant = new LinkedHashMap<>();
            for (Long id : st.followedRestaurants.getOrDefault(u.id, Set.of())) {
                List<Store.Photo> photos = new ArrayList<>();
                for (Store.Photo p : newestFirst(st.photos)) {
                    if (p.restaurantId == id && !st.hidden(p, viewer)) photos.add(p);
                }
                byRestaurant.put(id, photos);
            }
            return Json.ok(restaurantList(PhotoHandlers.page(new ArrayList<>(byRestaurant.keySet()), r), byRestaurant, viewer, st));
        });

        // sso_user_ids: comma-separated; action_type follow or unfollow.
        s.legacy("snap.user.follow", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            String action = r.param("action_type", "");
            if (u == null || u.guest) return Json.root(401, null);
            if (!action.equals("follow") && !action.equals("unfollow")) return Json.root(400, null);
            for (String id : r.param("sso_user_ids", "").split(",")) {
                Store.User other = st.user(id.trim());
                if (other == null || other.id == u.id) return Json.root(404, obj("Succeed", "0"));
                Store.Follow existing = follow(st, u.id, other.id);
                if (action.equals("follow") && existing == null) {
                    Store.Follow f = new Store.Follow();
                    f.id = st.newId();
                    f.followerId = u.id;
                    f.userId = other.id;
                    st.follows.add(f);
                } else if (action.equals("unfollow") && existing != null) {
                    st.follows.remove(existing);
                }
            }
            return Json.root(200, obj("Succeed", "1"));
        });

        // Followers or followees (result_type) of sso_user_id, newest first, paged by page/per_page; CurrentUser
        // tells whether the caller follows each listed user.
        s.legacy("snap.user.relations.getlist", (r, st) -> {
            Store.User u = st.user(r.param("sso_user_id"));
            if (u == null) return Json.root(404, null);
            boolean followers = "followers".equals(r.param("result_type"));
            List<Store.User> all = new ArrayList<>();
            for (Store.Follow f : st.follows) {
                if (followers && f.userId == u.id) all.add(0, st.users.get(f.followerId));
                else if (!followers && f.followerId == u.id) all.add(0, st.users.get(f.userId));
            }
            int perPage = Integer.parseInt(r.param("per_page", "20"));
            int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
            List<Store.User> shown = all.subList(Math.min((page - 1) * perPage, all.size()), Math.min(page * perPage, all.size()));
            Store.User viewer = AuthHandlers.caller(r, st);
            List<Object> users = new ArrayList<>();
            List<Object> statuses = new ArrayList<>();
            for (Store.User other : shown) {
                users.add(legacyUser(other, st));
                statuses.add(obj("SnapUserId", String.valueOf(other.id), "IsFollowed", viewer != null && follow(st, viewer.id, other.id) != null ? 1 : 0));
            }
            return Json.root(200, obj("Users", arr(obj("total", String.valueOf(all.size()), "count", String.valueOf(shown.size()), "User", users)),
                    "CurrentUser", arr(obj("User", statuses))));
        });

        // The caller's activities, newest first: follows of them, likes and comments on their photos (one entry
        // per photo), name tags on others' photos. Paged by before_id (the last entry seen) and per_page.
        s.legacy("snap.user.activity.getlist", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            if (u == null || u.guest) return Json.root(401, null);
            List<Activity> all = activities(u, st);
            st.activitiesSeen.put(u.id, HomeHandlers.seen(all));
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(r.param("before_id"))) from = i + 1;
            int perPage = Integer.parseInt(r.param("per_page", "50"));
            List<Object> items = new ArrayList<>();
            for (Activity a : all.subList(from, Math.min(from + perPage, all.size()))) {
                List<Object> users = new ArrayList<>();
                for (Long id : a.userIds) users.add(legacyUser(st.users.get(id), st));
                items.add(obj("SnapUserActivityId", a.id, "ActionId", a.actionId, "ActivityTimeText", timeText(a.time),
                        "TaggingApprovalStatus", a.approved ? "20" : "0", "User", users,
                        "Photo", a.photo == null ? arr() : arr(legacyPhoto(a.photo, u, st))));
            }
            return Json.root(200, obj("UserActivities", arr(obj("UserActivity", items))));
        });

        s.legacy("snap.photo.nametag.approve", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            Store.Photo p = st.photo(r.param("photo_id"));
            if (u == null || u.guest) return Json.root(401, null);
            if (p == null || p.deleted || !p.taggedUserIds.contains(u.id)) return Json.root(404, obj("Succeed", "0"));
            st.approvedTags.add(p.id + ":" + u.id);
            return Json.root(200, obj("Succeed", "1"));
        });

        // Users by keyword (name contains it), or else those living in cityId; registered users only, the
        // caller left out, most photos first.
        s.route("GET", "/api/v3/user/search", (r, st) -> {
            Store.User viewer = AuthHandlers.caller(r, st);
            String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            int cityId = Integer.parseInt(r.param("cityId", "0"));
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u.guest || viewer != null && u.id == viewer.id) continue;
                if (keyword.isEmpty() ? u.livingCityId == cityId : u.username != null && u.username.toLowerCase(Locale.ROOT).contains(keyword)) found.add(u);
            }
            found.sort(Comparator.comparingInt((Store.User u) -> -photosOf(u, viewer, st).size()));
            return Json.ok(userList(slice(found, r), viewer, st, null));
        });

        // Registered users whose linked Weibo account (snsType 2) is among snsIds.
        s.route("POST", "/api/v3/user/searchBySnsIds", (r, st) -> {
            Store.User viewer = AuthHandlers.caller(r, st);
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            Set<String> ids = new HashSet<>();
            for (JsonElement e : body.getAsJsonArray("snsIds")) ids.add(e.getAsString());
            List<Store.User> found = new ArrayList<>();
            if ("2".equals(body.get("snsType").getAsString())) {
                for (Store.User u : st.users.values()) if (!u.guest && u.weiboId != null && ids.contains(u.weiboId)) found.add(u);
            }
            return Json.ok(userList(slice(found, r), viewer, st, "weibo"));
        });

        // Avatar or cover upload: multipart with method, auth_token and the image file; the image is kept and
        // served back under /images/, and the user's photo icon or cover points at it.
        s.route("POST", "/api/api.htm", (r, st) -> {
            Map<String, byte[]> parts = multipart(r.raw);
            String method = text(parts.get("method"));
            boolean avatar = "or.user.setavatarphoto".equals(method);
            if (!avatar && !"or.user.setcoverphoto".equals(method)) return Json.root(404, null);
            Store.User u = st.userByToken(text(parts.get("auth_token")));
            byte[] image = parts.get(avatar ? "avatar_photo" : "cover_photo");
            if (u == null || u.guest) return Json.root(401, null);
            if (image == null || image.length == 0) return Json.root(400, null);
            String name = (avatar ? "avatar" : "cover") + st.newId() + ".png";
            st.images.put(name, image);
            String url = imageUrl(r, name);
            if (avatar) u.photoIcon = url;
            else u.coverPhoto = url;
            Map<String, Object> user = legacyUser(u, st);
            user.put("CoverPhoto", u.coverPhoto);
            return Json.root(200, obj("User", arr(user)));
        });
        s.route("GET", "/images/{name}", (r, st) -> {
            byte[] image = st.images.get(r.vars.get("name"));
            if (image == null) return Json.error(404, "no such image");
            LocalServer.Reply reply = new LocalServer.Reply(200, "");
            reply.bytes = image;
            reply.headers.put("Content-Type", "image/png");
            return reply;
        });
    }

    /** Where the image of that name is served on this server (the /images/ route above). */
    static String imageUrl(LocalServer.Req r, String name) {
        return "http://" + r.host + "/images/" + name;
    }

    /** One activity entry; photo null for follows. */
    static final class Activity {
        String id;
        int actionId;
        long time;
        Store.Photo photo;
        boolean approved;
        final List<Long> userIds = new ArrayList<>();
    }

    static List<Activity> activities(Store.User u, Store st) {
        List<Activity> all = new ArrayList<>();
        for (Store.Follow f : st.follows) {
            if (f.userId != u.id || hiddenFor(st, u, f.followerId)) continue;
            all.add(activity("f" + f.id, 1, f.time, null, f.followerId));
        }
        for (Store.Photo p : st.photos) {
            if (p.deleted) continue;
            if (p.userId == u.id) {
                List<Long> likers = new ArrayList<>(p.likes);
                likers.removeIf(id -> id == u.id || hiddenFor(st, u, id));
                if (!likers.isEmpty()) {
                    // Likes carry no time: the entry sorts at the photo's publish time.
                    Activity a = activity("l" + p.id, 3, p.publishTime, p);
                    for (int i = likers.size() - 1; i >= 0; i--) a.userIds.add(likers.get(i));
                    all.add(a);
                }
                Activity c = activity("c" + p.id, 4, 0, p);
                for (int i = p.comments.size() - 1; i >= 0; i--) {
                    Store.Comment comment = p.comments.get(i);
                    if (comment.userId == u.id || hiddenFor(st, u, comment.userId)) continue;
                    c.time = Math.max(c.time, comment.time);
                    if (!c.userIds.contains(comment.userId)) c.userIds.add(comment.userId);
                }
                if (!c.userIds.isEmpty()) all.add(c);
            } else if (p.taggedUserIds.contains(u.id) && !hiddenFor(st, u, p.userId)) {
                Activity t = activity("t" + p.id, 2, p.publishTime, p, p.userId);
                t.approved = st.approvedTags.contains(p.id + ":" + u.id);
                all.add(t);
            }
        }
        all.sort(Comparator.comparingLong((Activity a) -> -a.time));
        return all;
    }

    private static Activity activity(String id, int actionId, long time, Store.Photo photo, Long... userIds) {
        Activity a = new Activity();
        a.id = id;
        a.actionId = actionId;
        a.time = time;
        a.photo = photo;
        a.userIds.addAll(Arrays.asList(userIds));
        return a;
    }

    private static boolean hiddenFor(Store st, Store.User viewer, long userId) {
        return st.blacklists.getOrDefault(viewer.id, Set.of()).contains(userId);
    }

    private static String timeText(long time) {
        long minutes = Math.max(0, (System.currentTimeMillis() - time) / 60000);
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + "m";
        if (minutes < 24 * 60) return minutes / 60 + "h";
        return minutes / (24 * 60) + "d";
    }

    private static Store.Follow follow(Store st, long followerId, long userId) {
        for (Store.Follow f : st.follows) if (f.followerId == followerId && f.userId == userId) return f;
        return null;
    }

    private static List<Store.Photo> newestFirst(List<Store.Photo> photos) {
        List<Store.Photo> sorted = new ArrayList<>(photos);
        sorted.sort(Comparator.comparingLong((Store.Photo p) -> -p.publishTime).thenComparingLong(p -> -p.id));
        return sorted;
    }

    /** u's photos the viewer (may be null) may see, newest first. */
    private static List<Store.Photo> photosOf(Store.User u, Store.User viewer, Store st) {
        List<Store.Photo> mine = new ArrayList<>();
        for (Store.Photo p : newestFirst(st.photos)) if (p.userId == u.id && !st.hidden(p, viewer)) mine.add(p);
        return mine;
    }

    /** Home cooking (no restaurant, not a selfie) or selfie photos as a v3 photo list; selfies are not paged. */
    private static LocalServer.Reply album(LocalServer.Req r, Store st, boolean selfies) {
        Store.User u = st.user(r.vars.get("snap_user_id"));
        if (u == null) return Json.error(404, "no such user");
        Store.User viewer = AuthHandlers.caller(r, st);
        List<Store.Photo> picked = new ArrayList<>();
        for (Store.Photo p : photosOf(u, viewer, st)) {
            if (selfies ? "3".equals(p.photoTypeId) : p.restaurantId == 0 && !"3".equals(p.photoTypeId)) picked.add(p);
        }
        return Json.ok(photoList(selfies ? picked : PhotoHandlers.page(picked, r), viewer, st));
    }

    /** {"items":[{actor, object, seqNum}], "objects":[photos and their authors]} as SearchPhotoApiModel reads it. */
    static Map<String, Object> photoList(List<Store.Photo> photos, Store.User viewer, Store st) {
        List<Object> items = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        Set<Long> authors = new LinkedHashSet<>();
        for (Store.Photo p : photos) {
            items.add(obj("actor", obj("objectType", "Person", "id", String.valueOf(p.userId)),
                    "object", obj("objectType", "Photo", "id", String.valueOf(p.id)), "seqNum", String.valueOf(p.id)));
            Map<String, Object> photo = PhotoHandlers.photo(p, viewer, st);
            photo.put("objectType", "Photo");
            photo.put("tags", p.tags);
            objects.add(photo);
            authors.add(p.userId);
        }
        for (Long id : authors) {
            Map<String, Object> person = PhotoHandlers.person(st.users.get(id), viewer, st);
            person.put("objectType", "Person");
            objects.add(person);
        }
        return obj("items", items, "objects", objects);
    }

    /** Restaurants with their photos as SearchRestaurantApiModel reads them (up to 5 photos each). */
    private static Map<String, Object> restaurantList(List<Long> ids, Map<Long, List<Store.Photo>> photos, Store.User viewer, Store st) {
        List<Object> items = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        for (Long id : ids) {
            Store.Restaurant rest = st.restaurant(id);
            List<Store.Photo> all = photos.get(id);
            List<Object> refs = new ArrayList<>();
            for (Store.Photo p : all.subList(0, Math.min(5, all.size()))) {
                refs.add(obj("objectType", "Photo", "id", String.valueOf(p.id)));
                objects.add(obj("id", p.id, "url", p.url, "rating", p.rating));
            }
            Store.City city = st.city(rest.cityId);
            String district = "";
            if (city != null) for (Store.Named d : city.districts) if (d.id == rest.districtId) district = d.name.get("en");
            items.add(obj("name", rest.name.get("en"), "location", district, "orPoiId", rest.id, "orRegionId", String.valueOf(rest.regionId),
                    "snapPoiId", rest.id, "photoCount", all.size(), "filteredPhotoCount", all.size(),
                    "isBookmarked", viewer != null && rest.bookmarks.contains(viewer.id),
                    "lastestPhotoPublishTime", all.isEmpty() ? "" : PhotoHandlers.time(all.get(0).publishTime), "objects", refs));
        }
        return obj("items", items, "objects", objects);
    }

    /** {"users":[...], "objects":[their top photos]} as SearchUserApiV3Model reads it; sns names the linked id sent. */
    private static Map<String, Object> userList(List<Store.User> users, Store.User viewer, Store st, String sns) {
        List<Object> list = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        for (Store.User u : users) {
            List<Store.Photo> photos = photosOf(u, viewer, st);
            List<Object> refs = new ArrayList<>();
            for (Store.Photo p : photos.subList(0, Math.min(5, photos.size()))) {
                refs.add(obj("objectType", "Photo", "id", String.valueOf(p.id)));
                objects.add(PhotoHandlers.photo(p, viewer, st));
            }
            Map<String, Object> user = PhotoHandlers.person(u, viewer, st);
            user.put("isFollowed", viewer != null && follow(st, viewer.id, u.id) != null);
            user.put("photoCount", photos.size());
            user.put("photoRefs", refs);
            if (sns != null) user.put("snsUserId", u.weiboId);
            list.add(user);
        }
        return obj("users", list, "objects", objects);
    }

    private static <T> List<T> slice(List<T> all, LocalServer.Req r) {
        int start = Integer.parseInt(r.param("startat", "0"));
        int rows = Integer.parseInt(r.param("rows", "20"));
        return all.subList(Math.min(start, all.size()), Math.min(start + rows, all.size()));
    }

    /** The v3 profile: the person, follow state, photo count and the tab counts (UserInfoApiModel). */
    private static Map<String, Object> userInfo(Store.User u, Store.User viewer, Store st) {
        List<Store.Photo> photos = photosOf(u, viewer, st);
        Set<Long> restaurants = new HashSet<>();
        int homeCooking = 0;
        int selfies = 0;
        for (Store.Photo p : photos) {
            if ("3".equals(p.photoTypeId)) selfies++;
            else if (p.restaurantId == 0) homeCooking++;
            else restaurants.add(p.restaurantId);
        }
        int followers = 0;
        int following = 0;
        for (Store.Follow f : st.follows) {
            if (f.userId == u.id) followers++;
            if (f.followerId == u.id) following++;
        }
        int topics = 0;
        int offers = 0;
        int pois = 0;
        int bookmarkedPhotos = 0;
        if (st.topics != null) for (Store.Topic t : st.topics) if (t.bookmarks.contains(u.id)) topics++;
        if (st.coupons != null) for (Store.Coupon c : st.coupons) if (c.bookmarks.contains(u.id)) offers++;
        for (Store.Restaurant rest : st.restaurants) if (rest.bookmarks.contains(u.id)) pois++;
        for (Store.Photo p : st.photos) if (!p.deleted && p.bookmarks.contains(u.id)) bookmarkedPhotos++;
        Map<String, Object> info = PhotoHandlers.person(u, viewer, st);
        info.put("isFollowed", viewer != null && follow(st, viewer.id, u.id) != null);
        info.put("photoCount", photos.size());
        info.put("statistic", obj("albumRestaurantCount", restaurants.size(), "albumHomeCookingCount", homeCooking,
                "albumSelfieCount", selfies, "bookmarkTopicCount", topics, "bookmarkOfferCount", offers,
                "bookmarkRestaurantCount", pois, "bookmarkPhotoCount", bookmarkedPhotos,
                "followRestaurantCount", st.followedRestaurants.getOrDefault(u.id, Set.of()).size(),
                "followerCount", followers, "followingCount", following));
        return info;
    }

    /** A legacy user object as UserModel.parse reads it. */
    static Map<String, Object> legacyUser(Store.User u, Store st) {
        String id = String.valueOf(u.id);
        Store.Country c = st.country(u.registerCountry);
        int photos = 0;
        for (Store.Photo p : st.photos) if (p.userId == u.id && !p.deleted) photos++;
        return obj("SSOUserId", id, "SnapUserId", id, "ORUserId", id, "Username", u.username,
                "RegisterCountryId", c == null ? 0 : c.id, "IsCelebrity", 0, "IsRestaurant", 0, "LivingCityId", u.livingCityId,
                "PhotoCount", photos, "PhotoIcon", u.photoIcon, "UserPhoto", arr(obj("PhotoThumb", u.photoIcon)));
    }

    /** A legacy photo object as PhotoModel.parse reads it, seen by viewer. */
    private static Map<String, Object> legacyPhoto(Store.Photo p, Store.User viewer, Store st) {
        return obj("SnapPhotoId", String.valueOf(p.id), "Caption", p.caption, "DishName", p.dishName, "Rating", p.rating,
                "PhotoTypeId", p.photoTypeId, "LikeCount", p.likes.size(), "CommentCount", p.comments.size(),
                "IsLikedPhoto", p.likes.contains(viewer.id) ? 1 : 0, "PhotoSpec", arr(obj("O", p.url)),
                "SubmitTime", PhotoHandlers.time(p.publishTime), "User", arr(legacyUser(st.users.get(p.userId), st)));
    }

    /** The named parts of a multipart/form-data body (the boundary is its first line). */
    private static Map<String, byte[]> multipart(byte[] raw) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) return parts;
        String boundary = "\r\n" + text.substring(0, lineEnd);
        int pos = lineEnd + 2;
        while (true) {
            int headersEnd = text.indexOf("\r\n\r\n", pos);
            int next = text.indexOf(boundary, headersEnd + 4);
            if (headersEnd < 0 || next < 0) return parts;
            String headers = text.substring(pos, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
                parts.put(key, Arrays.copyOfRange(raw, headersEnd + 4, next));
            }
            pos = next + boundary.length() + 2;
        }
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
