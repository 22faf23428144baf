// Stand-in for the backend that can't be had: endpoints for photo viewer, likes, bookmarks, ratings, comments, reports.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PhotoHandlers {

    private PhotoHandlers() {
    }

    static void register(LocalServer s) {
        // A deleted photo answers only its id and status "1", which the viewer shows as deleted.
        s.route("GET", "/api/v3/photo/{snappoiid}", (r, st) -> {
            Store.Photo p = st.photo(r.vars.get("snappoiid"));
            if (p == null) return Json.error(404, "no such photo");
            if (p.deleted) return Json.ok(obj("id", String.valueOf(p.id), "status", "1"));
            return Json.ok(photo(p, AuthHandlers.caller(r, st), st));
        });

        s.route("PUT", "/api/v3/photo/{photoId}/like", (r, st) -> toggle(r, st, "photoId", true, true));
        s.route("DELETE", "/api/v3/photo/{photoId}/like", (r, st) -> toggle(r, st, "photoId", true, false));
        s.route("PUT", "/api/v3/photo/{snapPhotoId}/bookmark", (r, st) -> toggle(r, st, "snapPhotoId", false, true));
        s.route("DELETE", "/api/v3/photo/{snapPhotoId}/bookmark", (r, st) -> toggle(r, st, "snapPhotoId", false, false));

        s.route("GET", "/api/v3/photo/{snapphotoid}/likedusers", (r, st) -> {
            Store.Photo p = st.photo(r.vars.get("snapphotoid"));
            if (p == null || p.deleted) return Json.error(404, "no such photo");
            List<Object> users = new ArrayList<>();
            for (Long id : page(new ArrayList<>(p.likes), r)) users.add(person(st.users.get(id), AuthHandlers.caller(r, st), st));
            return Json.ok(obj("users", users));
        });

        // Only the author rates and deletes a photo; anyone else is refused with 403.
        s.route("POST", "/api/v3/photo/{snap_photo_id}/rate", (r, st) -> {
            Store.Photo p = st.photo(r.vars.get("snap_photo_id"));
            LocalServer.Reply refused = ownerCheck(p, AuthHandlers.caller(r, st));
            if (refused != null) return refused;
            int rating = Integer.parseInt(r.param("rating", "0"));
            if (rating < 0 || rating > 5) return Json.error(400, "rating out of range");
            p.rating = rating;
            return Json.ok(obj("success", true));
        });
        s.route("DELETE", "/api/v3/photo/{snapphotoid}", (r, st) -> {
            Store.Photo p = st.photo(r.vars.get("snapphotoid"));
            LocalServer.Reply refused = ownerCheck(p, AuthHandlers.caller(r, st));
            if (refused != null) return refused;
            p.deleted = true;
            return Json.ok(obj("success", true));
        });

        // Comments in Root.Data[0].Photo[0].PhotoComments[0].PhotoComment: before an id (or the newest when empty)
        // oldest first; after an id newest first.
        s.legacy("snap.photo.comment.getlist", (r, st) -> {
            Store.Photo p = st.photo(r.param("photo_id"));
            if (p == null || p.deleted) return Json.root(404, null);
            Store.User viewer = AuthHandlers.caller(r, st);
            int perPage = Integer.parseInt(r.param("per_page", "20"));
            long before = Long.parseLong(r.param("before_photo_comment_id", "0"));
            long after = Long.parseLong(r.param("after_photo_comment_id", "0"));
            List<Store.Comment> picked = new ArrayList<>();
            for (Store.Comment c : p.comments) {
                if (hiddenUser(st, viewer, c.userId)) continue;
                if (after > 0 ? c.id > after : before <= 0 || c.id < before) picked.add(c);
            }
            if (after > 0) Collections.reverse(picked);
            picked = after > 0 ? picked.subList(0, Math.min(perPage, picked.size()))
                    : picked.subList(Math.max(0, picked.size() - perPage), picked.size());
            List<Object> comments = new ArrayList<>();
            for (Store.Comment c : picked) {
                Store.User u = st.users.get(c.userId);
                comments.add(obj("PhotoCommentId", String.valueOf(c.id), "Body", c.body, "Status", "1", "SubmitTime", time(c.time),
                        "User", arr(obj("SSOUserId", String.valueOf(u.id), "SnapUserId", String.valueOf(u.id), "Username", u.username,
                                "UserPhoto", arr(obj("PhotoThumb", u.photoIcon))))));
            }
            return Json.root(200, obj("Photo", arr(obj("PhotoComments", arr(obj("PhotoComment", comments))))));
        });

        s.legacy("snap.photo.comment.post", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            Store.Photo p = st.photo(r.param("photo_id"));
            String body = r.param("body", "").trim();
            if (u == null || u.guest) return Json.root(401, null);
            if (p == null || p.deleted || body.isEmpty()) return Json.root(404, null);
            Store.Comment c = new Store.Comment();
            c.id = st.newId();
            c.userId = u.id;
            c.body = body;
            p.comments.add(c);
            return Json.root(200, obj("PhotoCommentId", String.valueOf(c.id)));
        });

        s.legacy("snap.photo.feedback.gettypes", (r, st) -> {
            List<Object> lists = new ArrayList<>();
            for (String lang : st.feedbackTypes.get(0).name.keySet()) {
                List<Object> types = new ArrayList<>();
                for (Store.Named n : st.feedbackTypes) types.add(obj("Id", String.valueOf(n.id), "Name", n.name.get(lang)));
                lists.add(obj("LangCode", lang, "FeedbackType", types));
            }
            return Json.root(200, obj("FeedbackTypes", lists));
        });

        // A report with block_user=1 also blocks the photo's author for the reporter.
        s.legacy("snap.photo.sendfeedback", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            Store.Photo p = st.photo(r.param("photo_id"));
            if (u == null || u.guest) return Json.root(401, null);
            if (p == null) return Json.root(404, null);
            boolean known = false;
            for (Store.Named n : st.feedbackTypes) known |= String.valueOf(n.id).equals(r.param("reason_id"));
            if (!known) return Json.root(400, null);
            Store.Feedback f = new Store.Feedback();
            f.photoId = p.id;
            f.userId = u.id;
            f.reasonId = r.param("reason_id");
            f.customReason = r.param("custom_reason", "");
            f.blockUser = "1".equals(r.param("block_user"));
            st.feedbacks.add(f);
            if (f.blockUser && p.userId != u.id) st.blacklists.computeIfAbsent(u.id, k -> new HashSet<>()).add(p.userId);
            return Json.root(200, null);
        });

        // sso_user_ids: comma-separated; action_type add or remove.
        s.legacy("snap.user.blacklist.update", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            String action = r.param("action_type", "");
            if (u == null || u.guest) return Json.root(401, null);
            if (!action.equals("add") && !action.equals("remove")) return Json.root(400, null);
            for (String id : r.param("sso_user_ids", "").split(",")) {
                Store.User other = st.user(id.trim());
                if (other == null || other.id == u.id) return Json.root(404, obj("Succeed", "0"));
                if (action.equals("add")) st.blacklists.computeIfAbsent(u.id, k -> new HashSet<>()).add(other.id);
                else st.blacklists.getOrDefault(u.id, new HashSet<>()).remove(other.id);
            }
            return Json.root(200, obj("Succeed", "1"));
        });
    }

    /** Like (like=true) or bookmark by the caller, on or off. */
    private static LocalServer.Reply toggle(LocalServer.Req r, Store st, String var, boolean like, boolean on) {
        Store.User u = AuthHandlers.caller(r, st);
        Store.Photo p = st.photo(r.vars.get(var));
        if (u == null || u.guest) return Json.error(401, "sign in first");
        if (p == null || p.deleted) return Json.error(404, "no such photo");
        if (on) (like ? p.likes : p.bookmarks).add(u.id);
        else (like ? p.likes : p.bookmarks).remove(u.id);
        return Json.ok(obj("success", true));
    }

    private static LocalServer.Reply ownerCheck(Store.Photo p, Store.User u) {
        if (p == null || p.deleted) return Json.error(404, "no such photo");
        if (u == null || u.id != p.userId) return new LocalServer.Reply(403, Json.GSON.toJson(obj("success", false)));
        return null;
    }

    private static boolean hiddenUser(Store st, Store.User viewer, long userId) {
        return viewer != null && st.blacklists.getOrDefault(viewer.id, new HashSet<>()).contains(userId);
    }

    /** StartAt/Rows paging (either capitalisation). */
    static <T> List<T> page(List<T> all, LocalServer.Req r) {
        int start = Integer.parseInt(r.param("StartAt", r.param("startAt", "0")));
        int rows = Integer.parseInt(r.param("Rows", r.param("rows", "20")));
        return all.subList(Math.min(start, all.size()), Math.min(start + rows, all.size()));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /** A v3 person object as UserModel.parseV3Api reads it. */
    static Map<String, Object> person(Store.User u, Store.User viewer, Store st) {
        String id = String.valueOf(u.id);
        Store.Country c = st.country(u.registerCountry);
        return obj("id", id, "ssoUserId", id, "orUserId", id, "displayName", u.username, "image", obj("url", u.photoIcon),
                "livingCityId", u.livingCityId, "registerCountryId", c == null ? 0 : c.id,
                "isBlacklisted", viewer != null && hiddenUser(st, u, viewer.id),
                "hasBlacklisted", viewer != null && hiddenUser(st, viewer, u.id));
    }

    /** A v3 photo object as PhotoModel.parseV3 reads it, seen by viewer (may be null). */
    static Map<String, Object> photo(Store.Photo p, Store.User viewer, Store st) {
        Store.User author = st.users.get(p.userId);
        Store.Restaurant rest = st.restaurant(p.restaurantId);
        Store.Country country = st.countryOf(p.cityId);
        List<Object> liked = new ArrayList<>();
        for (Long id : p.likes) if (liked.size() < 5) liked.add(person(st.users.get(id), viewer, st));
        List<Object> comments = new ArrayList<>();
        int commentCount = 0;
        for (Store.Comment c : p.comments) {
            if (hiddenUser(st, viewer, c.userId)) continue;
            commentCount++;
            comments.add(obj("photoCommentId", c.id, "body", c.body, "status", 1, "submitTime", time(c.time),
                    "submitTimeText", time(c.time), "user", person(st.users.get(c.userId), viewer, st)));
        }
        comments = comments.subList(Math.max(0, comments.size() - 3), comments.size());
        List<Object> tags = new ArrayList<>();
        for (String t : p.tags) tags.add(obj("name", t, "tagId", String.valueOf(t.hashCode())));
        Map<String, Object> poi = null;
        if (rest != null) {
            Store.City city = st.city(rest.cityId);
            String district = "";
            if (city != null) for (Store.Named d : city.districts) if (d.id == rest.districtId) district = d.name.get("en");
            poi = obj("cityId", rest.cityId, "name", rest.name.get("en"), "orPoiId", rest.id, "orRegionId", String.valueOf(rest.regionId),
                    "snapPoiId", rest.id, "district", obj("id", String.valueOf(rest.districtId), "name", district));
        }
        return obj("id", String.valueOf(p.id), "url", p.url, "caption", p.caption, "dishName", p.dishName, "price", p.price,
                "rating", p.rating, "photoTypeId", p.photoTypeId, "status", "0", "photoPoiTypeId", rest != null ? 11 : 1,
                "likes", p.likes.size(), "liked", viewer != null && p.likes.contains(viewer.id),
                "bookmarks", p.bookmarks.size(), "bookmarked", viewer != null && p.bookmarks.contains(viewer.id),
                "comments", commentCount, "commentList", comments, "likedUsers", liked, "freeTextTags", tags, "friendTags", arr(),
                "publishTime", time(p.publishTime), "cityId", p.cityId, "countryId", country == null ? 0 : country.id,
                "user", person(author, viewer, st), "poi", poi, "seoUrl", HomeHandlers.WEB + "/hk/photo/" + p.id);
    }
}
