// Stand-in for the backend that can't be had: endpoints for photo upload tasks and blobs, and the compose
// screen's restaurant chooser, dish-name tips and free-text tags.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UploadHandlers {

    private UploadHandlers() {
    }

    static void register(LocalServer s) {
        // Restaurants of a city for the chooser: with a keyword those whose name holds it; else, around a
        // location (maplat/maplng not 0) with is_spatial=1, those within distance metres, nearest first.
        s.legacy("snap.poi.nearby.getlist", (r, st) -> {
            int cityId = Integer.parseInt(r.param("city_id", "0"));
            String keyword = r.param("keyword", "").toLowerCase(Locale.ROOT);
            double[] geo = {Double.parseDouble(r.param("maplat", "0")), Double.parseDouble(r.param("maplng", "0"))};
            boolean spatial = "1".equals(r.param("is_spatial")) && keyword.isEmpty() && geo[0] != 0 && geo[1] != 0;
            List<Store.Restaurant> found = new ArrayList<>();
            for (Store.Restaurant x : st.restaurants) {
                if (x.cityId != cityId || !keyword.isEmpty() && !nameHas(x.name, keyword)) continue;
                if (spatial && SearchHandlers.distance(geo, x) > Double.parseDouble(r.param("distance", "500"))) continue;
                found.add(x);
            }
            if (spatial) found.sort((a, b) -> Double.compare(SearchHandlers.distance(geo, a), SearchHandlers.distance(geo, b)));
            int perPage = Integer.parseInt(r.param("per_page", "20"));
            int from = (Integer.parseInt(r.param("page", "1")) - 1) * perPage;
            List<Object> pois = new ArrayList<>();
            for (Store.Restaurant x : found.subList(Math.min(from, found.size()), Math.min(from + perPage, found.size()))) {
                pois.add(SearchHandlers.legacyPoi(x, st));
            }
            return Json.root(200, obj("Poi", pois));
        });

        // Dish names already posted (at snap_poi_id, or in city_id) that hold the keyword, at most 10.
        s.legacy("snap.searchtips.getlist", (r, st) -> {
            String keyword = r.param("keyword", "").toLowerCase(Locale.ROOT);
            long poiId = Long.parseLong(r.param("snap_poi_id", "0"));
            int cityId = Integer.parseInt(r.param("city_id", "0"));
            Set<String> names = new LinkedHashSet<>();
            for (Store.Photo p : st.photos) {
                boolean here = poiId > 0 ? p.restaurantId == poiId : p.cityId == cityId;
                if (!p.deleted && here && !p.dishName.isEmpty() && p.dishName.toLowerCase(Locale.ROOT).contains(keyword)) names.add(p.dishName);
            }
            List<Object> tips = new ArrayList<>();
            for (String n : names) if (tips.size() < 10) tips.add(obj("Name", n));
            return Json.root(200, obj("SearchTips", arr(obj("SearchTip", tips))));
        });

        // Free-text tags used on the city's photos, page by page.
        s.legacy("snap.user.freetexttag.getlist", (r, st) -> {
            int cityId = Integer.parseInt(r.param("city_id", "0"));
            List<String> names = new ArrayList<>();
            for (Store.Photo p : st.photos) {
                for (String t : p.tags) if (!p.deleted && p.cityId == cityId && !names.contains(t)) names.add(t);
            }
            int perPage = Integer.parseInt(r.param("per_page", "100"));
            int from = (Integer.parseInt(r.param("page", "1")) - 1) * perPage;
            List<Object> tags = new ArrayList<>();
            for (String t : names.subList(Math.min(from, names.size()), Math.min(from + perPage, names.size()))) {
                tags.add(obj("TagId", String.valueOf(t.hashCode()), "Name", t));
            }
            return Json.root(200, obj("FreeTextTag", tags));
        });

        // Start: a token and the blob URL the blocks go to (it carries a query: key and expiry).
        s.route("POST", "/api/v3/upload", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            if (u == null) return Json.error(401, "login required");
            Store.Upload up = new Store.Upload();
            up.token = UUID.randomUUID().toString().replace("-", "");
            up.userId = u.id;
            up.fileName = String.valueOf(Json.GSON.fromJson(r.body, Map.class).get("fileName"));
            st.uploads.put(up.token, up);
            return Json.ok(obj("token", up.token, "uploadUrl", blobUrl(up, r, st.uploadUrlMillis), "blockSize", st.uploadBlockSize));
        });

        // A fresh blob URL after the old one was refused.
        s.route("POST", "/api/v3/upload/{token}/renew", (r, st) -> {
            Store.Upload up = own(r, st);
            if (up == null) return Json.error(404, "no such upload");
            return Json.ok(obj("uploadUrl", blobUrl(up, r, 10 * 60 * 1000)));
        });

        // Blob service: PUT a block (comp=block&blockid=..) or the block list (comp=blocklist, XML of
        // <Latest>id</Latest> in blob order); 201 when stored, 403 for a stale or wrong key.
        s.route("PUT", "/blob/{token}", (r, st) -> {
            Store.Upload up = st.uploads.get(r.vars.get("token"));
            if (up == null) return Json.error(404, "BlobNotFound");
            // In this stub sig is a random key compared as plain text, and se is an expiry in
            // epoch milliseconds. In Azure Blob Storage, a SAS sig is a signature computed over
            // the URL's other parameters, and se is an ISO 8601 UTC time, so a real blob URL is
            // neither built nor checked this way.
            if (!up.key.equals(r.param("sig")) || Long.parseLong(r.param("se", "0")) < System.currentTimeMillis()) {
                return Json.error(403, "AuthenticationFailed");
            }
            if ("block".equals(r.param("comp"))) {
                up.blocks.put(r.param("blockid"), r.raw);
                return new LocalServer.Reply(201, "");
            }
            if (!"blocklist".equals(r.param("comp"))) return Json.error(400, "InvalidQueryParameterValue");
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // Only <Latest> entries are read. Azure's Put Block List also accepts <Committed> and
            // <Uncommitted> ids, but this stub passes over them without error, so they add nothing
            // to the blob.
            Matcher m = Pattern.compile("<Latest>(.*?)</Latest>").matcher(r.body);
            while (m.find()) {
                byte[] block = up.blocks.get(m.group(1));
                if (block == null) return Json.error(400, "InvalidBlockList");
                blob.writeBytes(block);
            }
            // Azure discards any staged block that the committed list leaves out. This stub keeps
            // every entry of up.blocks after the commit, so a later block list can still name
            // those blocks.
            up.blob = blob.toByteArray();
            return new LocalServer.Reply(201, "");
        });

        // Complete: the photo is made from the committed blob and the photo data, once.
        s.route("POST", "/api/v3/upload/{token}/complete", (r, st) -> {
            Store.Upload up = own(r, st);
            if (up == null) return Json.error(404, "no such upload");
            Map<?, ?> body = Json.GSON.fromJson(r.body, Map.class);
            if (up.blob == null || !Boolean.TRUE.equals(body.get("blobCommitted"))) return Json.error(409, "blob not committed");
            if (up.photoId == 0) up.photoId = makePhoto(up, (Map<?, ?>) body.get("photoData"), r, st).id;
            return Json.ok(obj("success", true));
        });

        s.route("GET", "/api/v3/upload/{token}/status", (r, st) -> {
            Store.Upload up = own(r, st);
            if (up == null) return Json.error(404, "no such upload");
            return Json.ok(up.photoId > 0 ? obj("status", "done", "photoId", up.photoId)
                    : obj("status", "processing", "photoId", 0, "retryAfter", 1000));
        });
    }

    private static String blobUrl(Store.Upload up, LocalServer.Req r, long validMillis) {
        up.key = UUID.randomUUID().toString().replace("-", "");
        up.expires = System.currentTimeMillis() + validMillis;
        return "http://" + r.host + "/blob/" + up.token + "?sig=" + up.key + "&se=" + up.expires;
    }

    /** The caller's upload of the path's token, or null. */
    private static Store.Upload own(LocalServer.Req r, Store st) {
        Store.User u = AuthHandlers.caller(r, st);
        Store.Upload up = st.uploads.get(r.vars.get("token"));
        return u == null || up == null || up.userId != u.id ? null : up;
    }

    /**
     * The photo of the upload with the compose screen's data (PhotoUploadRequest): a restaurant photo
     * ("poi"), one at a new unofficial restaurant named poiName, or home cooking.
     */
    private static Store.Photo makePhoto(Store.Upload up, Map<?, ?> data, LocalServer.Req r, Store st) {
        String name = "upload-" + up.token + ".jpg";
        st.images.put(name, up.blob);
        long restaurantId = 0;
        int cityId = (int) number(data.get("cityId"), st.users.get(up.userId).livingCityId);
        if ("poi".equals(data.get("publishType"))) {
            restaurantId = (long) number(data.get("orPoiId"), number(data.get("snapPoiId"), 0));
        } else if ("unofficialpoi".equals(data.get("publishType"))) {
            Store.Restaurant x = new Store.Restaurant();
            x.id = st.newId();
            x.cityId = cityId;
            Store.City city = st.city(cityId);
            x.regionId = city == null ? 0 : city.regionId;
            x.name.put("en", String.valueOf(data.get("poiName")));
            st.restaurants.add(x);
            restaurantId = x.id;
        }
        Store.Photo p = st.addPhoto(st.users.get(up.userId), restaurantId, PeopleHandlers.imageUrl(r, name));
        p.cityId = cityId;
        p.caption = text(data.get("caption"));
        p.dishName = text(data.get("dishName"));
        p.price = number(data.get("price"), -1);
        p.rating = (int) number(data.get("rating"), 0);
        p.photoTypeId = "environment".equals(data.get("photoType")) ? "2" : "selfie".equals(data.get("photoType")) ? "3" : "1";
        if (data.get("tagNames") instanceof List) for (Object t : (List<?>) data.get("tagNames")) p.tags.add(text(t).replaceFirst("^#", ""));
        if (data.get("snapUserIds") instanceof List) {
            for (Object id : (List<?>) data.get("snapUserIds")) {
                Store.User tagged = st.user(text(id));
                if (tagged != null) p.taggedUserIds.add(tagged.id);
            }
        }
        return p;
    }

    private static boolean nameHas(Map<String, String> name, String keyword) {
        for (String n : name.values()) if (n.toLowerCase(Locale.ROOT).contains(keyword)) return true;
        return false;
    }

    private static String text(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** A number sent as text ("12.5"), or fallback when absent or not a number. */
    private static double number(Object v, double fallback) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
