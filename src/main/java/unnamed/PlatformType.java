/*
 * The two platforms that a login, profile or post result can name.
 */
package unnamed;

/**
 * The sign-in and share platform a PlatformStatusListener result comes from.
 */
public enum PlatformType {
    Weibo, QQ
}
