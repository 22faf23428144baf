/*
 * Holds one feed user: display name, ids, two flag strings, the register country and an optional
 * image, all exposed through read-only getters.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * A user in a feed. isCelebrity and isRestaurant are "1" when set.
 */
public class PersonObjectRef implements IObjectRef {
    private String id;
    private String displayName;
    private String ssoUserId;
    /**
     * A string, so a check compares it with "1"; null or any other value means not set.
     */
    private String isCelebrity;
    private String isRestaurant;
    /**
     * Stays 0 when not set.
     */
    private int registerCountryId;
    /**
     * May be null, so callers check it before calling getUrl.
     */
    private Image image;

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSsoUserId() {
        return ssoUserId;
    }

    public String getIsCelebrity() {
        return isCelebrity;
    }

    public String getIsRestaurant() {
        return isRestaurant;
    }

    public int getRegisterCountryId() {
        return registerCountryId;
    }

    public Image getImage() {
        return image;
    }
}
