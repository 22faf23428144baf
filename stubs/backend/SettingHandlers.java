// Stand-in for the backend that can't be had: endpoints for settings, bio, switches, living city, blocked users, contact us.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SettingHandlers {

    /** The switches and their values until a user changes them: sharing 51/55/70, push 110-180, privacy 501. */
    static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        for (String id : new String[]{"51", "55", "70", "501"}) DEFAULTS.put(id, "0");
        for (String id : new String[]{"110", "140", "150", "170", "180"}) DEFAULTS.put(id, "1");
    }

    private SettingHandlers() {
    }

    static void register(LocalServer s) {
        // Root.Data[0].UserSetting: every switch as {SettingId, Value}.
        s.legacy("snap.user.setting.getlist", (r, st) -> {
            Store.User u = user(r, st);
            if (u == null) return Json.root(401, null);
            List<Object> list = new ArrayList<>();
            for (String id : DEFAULTS.keySet()) list.add(obj("SettingId", id, "Value", u.settings.getOrDefault(id, DEFAULTS.get(id))));
            return Json.root(200, obj("UserSetting", list));
        });

        s.legacy("snap.user.setting.update", (r, st) -> {
            Store.User u = user(r, st);
            if (u == null) return Json.root(401, null);
            String id = r.param("setting_id", "");
            String value = r.param("value", "");
            if (!DEFAULTS.containsKey(id) || !(value.equals("0") || value.equals("1"))) return Json.root(400, obj("Succeed", "0"));
            u.settings.put(id, value);
            return Json.root(200, obj("Succeed", "1"));
        });

        s.legacy("snap.user.livingcity.set", (r, st) -> {
            Store.User u = user(r, st);
            if (u == null) return Json.root(401, null);
            Store.City city;
            try {
                city = st.city(Integer.parseInt(r.param("city_id", "")));
            } catch (NumberFormatException e) {
                city = null;
            }
            if (city == null) return Json.root(404, obj("Succeed", "0"));
            u.livingCityId = city.id;
            return Json.root(200, obj("Succeed", "1"));
        });

        // The bio (or.user.setinfo, bio param); other fields are not sent by the app.
        s.legacy("or.user.setinfo", (r, st) -> {
            Store.User u = user(r, st);
            if (u == null) return Json.root(401, null);
            if (r.param("bio") != null) u.bio = r.param("bio");
            return Json.root(200, obj("Succeed", "1"));
        });

        // Root.Data[0].Users[0]{total, User[]}: the caller's blocked users, page (from 1) of per_page.
        s.legacy("snap.user.blacklist.getlist", (r, st) -> {
            Store.User u = user(r, st);
            if (u == null) return Json.root(401, null);
            List<Store.User> blocked = new ArrayList<>();
            for (Long id : st.blacklists.getOrDefault(u.id, Set.of())) if (st.users.get(id) != null) blocked.add(st.users.get(id));
            int perPage = Math.max(1, Integer.parseInt(r.param("per_page", "20")));
            int from = Math.max(0, Integer.parseInt(r.param("page", "1")) - 1) * perPage;
            List<Object> users = new ArrayList<>();
            for (int i = from; i < Math.min(blocked.size(), from + perPage); i++) users.add(PeopleHandlers.legacyUser(blocked.get(i), st));
            return Json.root(200, obj("Users", arr(obj("total", blocked.size(), "User", users))));
        });

        // A help/feedback message; it needs a comment and an enquiry type 1-3.
        s.legacy("or.other.contactus", (r, st) -> {
            String type = r.param("enquiry_type", "");
            if (r.param("comment", "").trim().isEmpty() || !(type.equals("1") || type.equals("2") || type.equals("3"))) {
                return Json.root(200, obj("Succeed", "0"));
            }
            st.contactMessages.add(new LinkedHashMap<>(r.params));
            return Json.root(200, obj("Succeed", "1"));
        });

        // Logout: the auth token (auth_token) and the access token (bearer) sent stop working,
        // and the push device under device_token is dropped.
        s.legacy("or.auth.user.droptoken", (r, st) -> {
            Store.User u = AuthHandlers.caller(r, st);
            if (u == null) return Json.root(401, null);
            st.authTokens.remove(r.param("auth_token", ""));
            st.accessTokens.remove(r.bearer == null ? "" : r.bearer);
            st.devices.remove(r.param("device_token", ""));
            return Json.root(200, obj("Succeed", "1"));
        });
    }

    /** The signed-in (non-guest) caller, with the UI language its request named, or null. */
    private static Store.User user(LocalServer.Req r, Store st) {
        Store.User u = AuthHandlers.caller(r, st);
        if (u == null || u.guest) return null;
        if (r.param("lang") != null) u.lang = r.param("lang");
        return u;
    }
}
