/*
 * Holds one post: its actor and object as IObjectRef references, its publish time as a Date and
 * its sequence number as a string.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

import java.util.Date;

/**
 * A feed post: actor refers to a PersonObjectRef and object to a PhotoObjectRef.
 */
public class PostItem implements IItem {
    /**
     * Typed as IObjectRef, so a caller casts it to PersonObjectRef to read the user's fields.
     */
    private IObjectRef actor;
    private IObjectRef object;
    private Date published;
    private String seqNum;

    public IObjectRef getActor() {
        return actor;
    }

    public IObjectRef getObject() {
        return object;
    }

    public Date getPublished() {
        return published;
    }

    public String getSeqNum() {
        return seqNum;
    }
}
