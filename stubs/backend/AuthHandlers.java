// Stand-in for the backend that can't be had: sign-in, session, OAuth and user info endpoints of the local server.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.Map;

final class AuthHandlers {

    private AuthHandlers() {
    }

    static void register(LocalServer s) {
        // Guest: a new guest user with its GuestAuthToken; else the user named by sso_user_id or user_name.
        s.legacy("snap.auth.user.session.start", (r, st) -> {
            Store.User u;
            String guestToken = null;
            if ("1".equals(r.param("is_guest"))) {
                u = st.addUser(null, null, null);
                u.guest = true;
                u.username = "";
                int cityId = Integer.parseInt(r.param("city_id", "0"));
                if (st.city(cityId) != null) u.livingCityId = cityId;
                guestToken = st.newAuthToken(u);
            } else {
                u = st.user(r.param("sso_user_id"));
                if (u == null) u = st.userByLogin(r.param("user_name"));
                if (u == null || u.guest) return Json.root(404, null);
            }
            return Json.root(200, obj("User", arr(sessionUser(u, guestToken))));
        });

        // Password logon by user name or e-mail: Root.Data[0].Auth[0]{Token, User[0]} as SnapApiClient.saveSession reads it.
        s.legacy("or.auth.user.gettoken", (r, st) -> {
            Store.User u = st.userByLogin(r.param("user_name"));
            if (u == null || u.password == null || !u.password.equals(r.param("password"))) return Json.root(401, null);
            return Json.root(200, obj("Auth", arr(obj("Token", st.newAuthToken(u), "User", arr(AccountHandlers.orUser(u))))));
        });

        // OAuth implicit grant: the bearer auth token buys an access token for the same user.
        s.route("GET", "/oauth2/authorize", (r, st) -> {
            Store.User u = st.userByToken(r.bearer);
            if (u == null) return Json.error(401, "unknown auth token");
            LocalServer.Reply reply = new LocalServer.Reply(302, "");
            reply.headers.put("Location", r.param("redirect_uri", "/") + "#access_token=" + st.newAccessToken(u)
                    + "&token_type=bearer&expires_in=86400");
            return reply;
        });

        // The user named by an id param, else the caller (bearer token).
        s.legacy("or.user.getinfo", (r, st) -> {
            String id = r.param("sso_user_id", r.param("user_id"));
            Store.User u = id != null ? st.user(id) : caller(r, st);
            if (u == null) return Json.root(404, null);
            return Json.root(200, obj("UserInfo", userInfo(u, st)));
        });
    }

    /** The user of the request's bearer token, else of its auth_token param, or null. */
    static Store.User caller(LocalServer.Req r, Store st) {
        Store.User u = st.userByToken(r.bearer);
        return u != null ? u : st.userByToken(r.param("auth_token"));
    }

    /** Root.Data[0].UserInfo as UserGetInfoApiModel (UserModel.parse plus Bio) and UserInfoPojo read it. */
    static Map<String, Object> userInfo(Store.User u, Store st) {
        String id = String.valueOf(u.id);
        Store.Country c = st.country(u.registerCountry);
        return obj("SSOUserId", id, "SnapUserId", id, "ORUserId", id, "Username", u.username, "Email", u.email,
                "RegisterCountryId", c == null ? 0 : c.id, "LivingCityId", u.livingCityId, "IsCelebrity", 0, "IsRestaurant", 0,
                "PhotoIcon", u.photoIcon, "CoverPhoto", u.coverPhoto, "Bio", u.bio, "UserPhoto", arr(obj("PhotoThumb", u.photoIcon)),
                "WeiboId", u.weiboId, "QQId", u.qqId);
    }

    private static Map<String, Object> sessionUser(Store.User u, String guestToken) {
        String id = String.valueOf(u.id);
        return obj("GuestAuthToken", guestToken, "SnapUserId", id, "ORUserId", id, "SSOUserId", id,
                "Username", u.username, "LivingCityId", String.valueOf(u.livingCityId),
                "RegisterCountry", u.registerCountry, "IsCelebrity", "0", "IsInitialized", "1", "UserStatus", "1");
    }
}
