// Stand-in for the backend that can't be had: endpoints for email login and register, SNS sign-in and sign-up, password reset.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.Map;

final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(LocalServer s) {
        // New account by e-mail, user name and password; the app logs on afterwards.
        s.legacy("or.auth.user.register", (r, st) -> {
            String email = r.param("email", ""), name = r.param("user_name", ""), password = r.param("password", "");
            if (email.isEmpty() || name.isEmpty() || password.isEmpty()) return Json.root(400, obj("Succeed", "0"));
            if (st.userByLogin(email) != null || st.userByLogin(name) != null) return Json.root(409, obj("Succeed", "0"));
            st.addUser(name, email, password);
            return Json.root(200, obj("Succeed", "1"));
        });

        for (boolean weibo : new boolean[]{true, false}) {
            String sns = weibo ? "weibo" : "qq";
            // SNS logon: a linked account gets an auth token; else Token and ConnectedUser's SSOUserId are empty, with
            // SNSEmailAlreadyUsed "1" and that account's name when the SNS e-mail belongs to an account.
            s.legacy("or.auth.user.gettokenwith" + sns, (r, st) -> {
                String snsId = r.param("sns_id", "");
                if (snsId.isEmpty() || r.param("sns_access_token", "").isEmpty()) return Json.root(400, null);
                Store.User u = userBySns(st, weibo, snsId);
                Store.User byEmail = u == null ? st.userByLogin(r.param("sns_email")) : null;
                Map<String, Object> user = u == null ? obj("SSOUserId", "") : orUser(u);
                Map<String, Object> snsObj = obj("SNSAccessToken", r.param("sns_access_token"), "SNSId", snsId, "SNSTypeId", weibo ? "1" : "2");
                return Json.root(200, obj("AccountNotReadyForMapping", "0",
                        "Auth", arr(obj("Token", u == null ? "" : st.newAuthToken(u), "User", arr(user))),
                        "SNSConnectedUser", arr(obj("SNS", arr(snsObj), "User", arr(user))),
                        "DefaultFBEmail", r.param("sns_email", ""), "SNSEmailAlreadyUsed", byEmail != null ? "1" : "0",
                        "SuggestedUsername", byEmail != null ? byEmail.username : r.param("sns_name", "")));
            });

            // Links the SNS account to the named account, proven by its password, or without one by the SNS e-mail
            // being the account's e-mail (the merge after SNSEmailAlreadyUsed).
            s.legacy("or.auth.user." + sns + "mapaccount", (r, st) -> {
                Store.User u = st.userByLogin(r.param("user_name"));
                String snsId = r.param("sns_id", ""), password = r.param("password", "");
                if (u == null || snsId.isEmpty()) return Json.root(404, null);
                boolean proven = password.isEmpty() ? u.email != null && u.email.equalsIgnoreCase(r.param("email"))
                        : password.equals(u.password);
                if (!proven) return Json.root(401, null);
                Store.User linked = userBySns(st, weibo, snsId);
                if (linked != null && linked != u) return Json.root(409, null);
                if (weibo) u.weiboId = snsId;
                else u.qqId = snsId;
                return Json.root(200, obj("Succeed", "1", "Auth", arr(obj("Token", st.newAuthToken(u), "User", arr(orUser(u))))));
            });

            // New account for an SNS user: Succeed "1" with its auth token, or "0" when the SNS account, e-mail or name is taken.
            s.legacy("or.auth.user.registerwith" + sns, (r, st) -> {
                String snsId = r.param("sns_id", ""), email = r.param("email", ""), name = r.param("user_name", "");
                if (snsId.isEmpty() || email.isEmpty() || name.isEmpty() || userBySns(st, weibo, snsId) != null
                        || st.userByLogin(email) != null || st.userByLogin(name) != null) {
                    return Json.root(200, obj("Succeed", "0"));
                }
                Store.User u = st.addUser(name, email, null);
                if (weibo) u.weiboId = snsId;
                else u.qqId = snsId;
                return Json.root(200, obj("Succeed", "1", "Auth", arr(obj("Token", st.newAuthToken(u), "User", arr(orUser(u))))));
            });
        }

        // Password reset mail: a message per language for a known e-mail, API status 404 for an unknown one.
        s.legacy("or.auth.user.forgetpassword", (r, st) -> {
            String email = r.param("email", "");
            Store.User u = st.userByLogin(email);
            if (u == null || !email.equalsIgnoreCase(u.email)) return Json.root(404, obj("Succeed", "0"));
            String en = "We have sent a link to reset your password to " + u.email + ".";
            return Json.root(200, obj("Succeed", "1", "MessageLangEN", en, "MessageLangTH", en,
                    "MessageLangTC", "重設密碼的連結已寄往 " + u.email + "。", "MessageLangSC", "重设密码的链接已发往 " + u.email + "。"));
        });
    }

    private static Store.User userBySns(Store st, boolean weibo, String snsId) {
        for (Store.User u : st.users.values()) {
            if (snsId.equals(weibo ? u.weiboId : u.qqId)) return u;
        }
        return null;
    }

    /** Auth[0].User[0] as ORUserModel reads it, with the linked Weibo and QQ ids. */
    static Map<String, Object> orUser(Store.User u) {
        return obj("SSOUserId", String.valueOf(u.id), "Name", u.username, "Email", u.email, "RegisterCountry", u.registerCountry,
                "WeiboId", u.weiboId, "QQId", u.qqId);
    }
}
