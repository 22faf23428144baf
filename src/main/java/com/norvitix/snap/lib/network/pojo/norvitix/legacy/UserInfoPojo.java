/*
 * Holds a Root whose Data is created at construction with an empty UserInfo, so
 * getRoot().getData().UserInfo is never null from the start; the four UserInfo strings stay null
 * until filled in.
 */
package com.norvitix.snap.lib.network.pojo.norvitix.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

/**
 * Reply of or.user.getinfo: Data.UserInfo describes the user.
 */
public class UserInfoPojo {

    public static class Root extends SharedRoot<Data> {
        public Root() {
            super(new Data());
        }
    }

    public static class Data {
        public UserInfo UserInfo = new UserInfo();
    }

    public static class UserInfo {
        public String Username;
        public String Bio;
        public String CoverPhoto;
        public String PhotoIcon;
    }

    /**
     * One Root per instance, built once and returned as is by getRoot.
     */
    private final Root Root = new Root();

    public Root getRoot() {
        return Root;
    }
}
