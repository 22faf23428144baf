/*
 * Two options passed to the sign-in calls; the enum has no other behavior.
 */
package unnamed;

/**
 * Option handed to the Weibo and QQ sign-in calls: the market signed in for (CN), or a plain
 * sign-in (LOGIN_TYPE_NORMAL_LOGIN).
 */
public enum CountryCode {
    CN,
    LOGIN_TYPE_NORMAL_LOGIN
}
