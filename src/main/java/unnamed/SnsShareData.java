/*
 * Holds one linked SNS account per SnsAccount: its type, token, openId and username, as plain
 * public fields.
 */
package unnamed;

/**
 * The SNS accounts a new photo is also posted to (PhotoUploadRequest.snsTokens).
 */
public class SnsShareData {
    public static class SnsAccount {
        /** "WB" or "QQ". */
        public String type;
        public String token;
        public String openId;
        public String username;
    }
}
