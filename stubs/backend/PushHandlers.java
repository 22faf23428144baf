// Stand-in for the backend that can't be had: endpoints for push device tokens and crash reports.
package backend;

import static backend.Json.obj;

import java.util.LinkedHashMap;
import java.util.Map;

final class PushHandlers {

    private PushHandlers() {
    }

    static void register(LocalServer s) {
        // Stores the device under its token (a new registration replaces the old one) for the caller, if any.
        s.legacy("snap.push.senddevicetoken", (r, st) -> {
            String token = r.param("device_token", "");
            if (token.isEmpty()) return Json.root(400, obj("Succeed", "0"));
            Store.Device d = new Store.Device();
            d.token = token;
            Store.User u = AuthHandlers.caller(r, st);
            d.userId = u == null ? 0 : u.id;
            d.cityId = parseInt(r.param("city_id"));
            d.regionId = parseInt(r.param("region_id"));
            d.provider = r.param("push_provider", "");
            d.deviceType = r.param("device_type", "");
            d.osVer = r.param("os_ver", "");
            st.devices.put(token, d);
            return Json.root(200, obj("Succeed", "1"));
        });

        // A crash report (CrashReportManager): form fields raw (the stack trace), contact, userID, description.
        s.route("POST", "/api/crashes/{appId}", (r, st) -> {
            if (r.param("raw", "").isEmpty()) return Json.error(400, "raw missing");
            Map<String, String> crash = new LinkedHashMap<>(r.params);
            crash.put("appId", r.vars.get("appId"));
            st.crashes.add(crash);
            return new LocalServer.Reply(201, Json.GSON.toJson(obj("id", st.crashes.size())));
        });
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
