/*
 * The two share targets a login config can name as its default.
 */
package unnamed;

/**
 * Where a share goes by default (LoginConfig.defaultLoginStyle).
 */
public enum SharePlatform {
    WEB_DIALOG, WECHAT
}
