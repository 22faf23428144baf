/*
 * Declares the string id that every feed object type returns, which items use to point at objects.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * An entry of a feed's "objects", found by its id.
 */
public interface IObjectRef {
    String getId();
}
