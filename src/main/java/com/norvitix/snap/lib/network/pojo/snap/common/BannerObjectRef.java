/*
 * Carries only the id by which a banner item finds this entry among a feed's objects.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public class BannerObjectRef implements IObjectRef {
    private String id;

    @Override
    public String getId() {
        return id;
    }
}
