package com.norvitix.snap.lib.network.pojo.snap.common;

/**
 * An entry of a feed's "items": a post or a banner.
 */
public interface IItem {
}
