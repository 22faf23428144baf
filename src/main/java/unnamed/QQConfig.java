/*
 * A single mutable static that holds the QQ application id string.
 */
package unnamed;

/**
 * The app's registration with QQ.
 */
public class QQConfig {
    public static String appId = "YOUR_QQ_APP_ID";
}
