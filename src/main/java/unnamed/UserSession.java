/*
 * Holds the current user in static fields that callers read and write directly; nothing reaches
 * storage until save. save writes every field to the "user_session" preferences and restore reads
 * them all back. clear wipes the file and then restores, leaving every field null and the city 0.
 * Until restore runs, getters return null and 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in (or guest) user of the session, kept in SharedPreferences.
 */
public class UserSession {
    private static final String PREFS_NAME = "user_session";
    private static String userId;
    private static String orUserId;
    private static String ssoUserId;
    private static String username;
    private static String email;
    private static String firstName;
    private static String lastName;
    private static String avatarUrl;
    private static String coverPhotoUrl;
    private static String weiboId;
    private static String qqId;
    /**
     * 0 until setProfile sets it or restore loads it.
     */
    private static int livingCityId;
    /**
     * Persisted by enum constant name, so the saved name must still match a constant, or valueOf
     * throws during restore.
     */
    private static Country2 registerCountry;

    /**
     * The snap user id.
     */
    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setOrUserId(String id) {
        orUserId = id;
    }

    public static String getSsoUserId() {
        return ssoUserId;
    }

    public static void setSsoUserId(String id) {
        ssoUserId = id;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String address) {
        email = address;
    }

    public static String getFirstName() {
        return firstName;
    }

    public static String getLastName() {
        return lastName;
    }

    public static String getAvatarUrl() {
        return avatarUrl;
    }

    public static void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public static String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public static void setCoverPhotoUrl(String url) {
        coverPhotoUrl = url;
    }

    public static String getWeiboId() {
        return weiboId;
    }

    public static void setWeiboId(String id) {
        weiboId = id;
    }

    public static String getQqId() {
        return qqId;
    }

    public static void setQqId(String id) {
        qqId = id;
    }

    public static int getLivingCityId() {
        return livingCityId;
    }

    public static Country2 getRegisterCountry() {
        return registerCountry;
    }

    public static void saveCountry(Country2 country) {
        registerCountry = country;
    }

    /**
     * A user with an account (not a guest) is signed in.
     */
    public static boolean isLoggedOn() {
        // Needs an SSO id and a non-guest AuthSession, so a guest that has an id still counts as
        // signed out.
        return ssoUserId != null && !AuthSession.isGuest();
    }

    /**
     * Takes the profile fields of an or.user.getinfo UserInfo object.
     */
    static void setProfile(String name, String mail, String first, String last, String avatar, String cover, int cityId) {
        // Replaces all seven fields at once, including nulls; the ids are left untouched.
        username = name;
        email = mail;
        firstName = first;
        lastName = last;
        avatarUrl = avatar;
        coverPhotoUrl = cover;
        livingCityId = cityId;
    }

    public static void save(Context context) {
        // apply writes in the background, but the fields already hold the values, so readers in
        // this process see them at once. A null field is stored as a removed key, which restore
        // reads back as null.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId)
                .putString("or_user_id", orUserId)
                .putString("sso_user_id", ssoUserId)
                .putString("username", username)
                .putString("email", email)
                .putString("first_name", firstName)
                .putString("last_name", lastName)
                .putString("avatar_url", avatarUrl)
                .putString("cover_photo_url", coverPhotoUrl)
                .putString("weibo_id", weiboId)
                .putString("qq_id", qqId)
                .putInt("living_city_id", livingCityId)
                .putString("register_country", registerCountry == null ? null : registerCountry.name())
                .apply();
    }

    /**
     * Loads the saved user, dropping unsaved changes.
     */
    public static void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every field is overwritten, so values set since the last save are lost.
        userId = prefs.getString("user_id", null);
        orUserId = prefs.getString("or_user_id", null);
        ssoUserId = prefs.getString("sso_user_id", null);
        username = prefs.getString("username", null);
        email = prefs.getString("email", null);
        firstName = prefs.getString("first_name", null);
        lastName = prefs.getString("last_name", null);
        avatarUrl = prefs.getString("avatar_url", null);
        coverPhotoUrl = prefs.getString("cover_photo_url", null);
        weiboId = prefs.getString("weibo_id", null);
        qqId = prefs.getString("qq_id", null);
        // 0 when no city was saved.
        livingCityId = prefs.getInt("living_city_id", 0);
        String country = prefs.getString("register_country", null);
        registerCountry = country == null ? null : Country2.valueOf(country);
    }

    public static void clear(Context context) {
        // commit runs synchronously, so restore reads the emptied file and resets every field to
        // null and the city to 0.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        restore(context);
    }
}
