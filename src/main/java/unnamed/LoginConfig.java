/*
 * Holds one shared, mutable default login style, initially WEB_DIALOG.
 */
package unnamed;

public class LoginConfig {
    public static SharePlatform defaultLoginStyle = SharePlatform.WEB_DIALOG;
}
