/*
 * Holds one reference typed only as IObjectRef, so a caller casts it to BannerObjectRef before
 * use.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * A feed banner; object refers to a BannerObjectRef.
 */
public class BannerItem implements IItem {
    private IObjectRef object;

    public IObjectRef getObject() {
        return object;
    }
}
