/*
 * Static helpers that keep sign-in data in two preference files: "weibo-session" holds the uid,
 * access token, expiry and profile image URL, and "weibo-info" holds profile fields. Every method
 * opens its file anew from the given context, and each write commits synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboSessionStore
{
    public static void saveAccessToken(Context context, Oauth2AccessToken accessToken)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-session", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uid", accessToken.getUid());
        editor.putString("access_token", accessToken.getToken());
        editor.putLong("expires_in", accessToken.getExpiresTime());
        // The commit result is not returned here, unlike in saveWeiboInfo and saveProfileImageUrl.
        editor.commit();
    }

    public static void clearAccessToken(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-session", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing empties the whole session file, so the profile image URL stored there goes with
        // the token.
        editor.clear();
        editor.commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context)
    {
        // Never returns null: with nothing stored, the token has empty uid and token strings and
        // an expiry of 0, so callers must check it themselves.
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        SharedPreferences settings = context.getSharedPreferences("weibo-session", Context.MODE_APPEND);
        accessToken.setUid(settings.getString("uid", ""));
        accessToken.setToken(settings.getString("access_token", ""));
        accessToken.setExpiresTime(settings.getLong("expires_in", 0L));
        return accessToken;
    }

    /**
     * Arguments come as name, uid, email, gender, dob, while birthday is written before gender; a
     * null value removes that key rather than storing null.
     */
    public static boolean saveWeiboInfo(String name, String uid, String email, String gender, String dob, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("weibo-username", name);
        editor.putString("weibo-id", uid);
        editor.putString("weibo-email", email);
        editor.putString("weibo-birthday", dob);
        editor.putString("weibo-gender", gender);
        return editor.commit();
    }

    public static String readUsername(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        // Each reader returns null when its key is absent, as after a save with a null value.
        return settings.getString("weibo-username", null);
    }

    public static String readWeiboId(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        return settings.getString("weibo-id", null);
    }

    public static String readEmail(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        return settings.getString("weibo-email", null);
    }

    public static String readGender(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        return settings.getString("weibo-gender", null);
    }

    public static String readBirthday(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("weibo-info", Context.MODE_PRIVATE);
        return settings.getString("weibo-birthday", null);
    }

    public static boolean saveProfileImageUrl(String url, Context context)
    {
        // Kept in the session file, not the info file, so it shares that file's lifetime with the
        // token.
        SharedPreferences settings = context.getSharedPreferences("weibo-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("profile_image_url", url);
        return editor.commit();
    }

}
