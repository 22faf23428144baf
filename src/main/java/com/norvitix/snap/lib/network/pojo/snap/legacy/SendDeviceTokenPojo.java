/*
 * Holds a Root built with an empty Data, so getRoot().getData() is never null. Succeed stays null
 * until filled, and any value other than "1" means the token was not stored.
 */
package com.norvitix.snap.lib.network.pojo.snap.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

/**
 * Reply of snap.push.senddevicetoken: Data.Succeed is "1" when the token was stored.
 */
public class SendDeviceTokenPojo {

    public static class Root extends SharedRoot<Data> {
        public Root() {
            super(new Data());
        }
    }

    public static class Data {
        public String Succeed;
    }

    private final Root Root = new Root();

    public Root getRoot() {
        return Root;
    }
}
