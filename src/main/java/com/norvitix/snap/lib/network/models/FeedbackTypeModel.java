/*
 * Holds the id and the display name of one report reason.
 */
package com.norvitix.snap.lib.network.models;

/**
 * One reason a photo can be reported for; id is sent back as reason_id.
 */
public class FeedbackTypeModel {
    public String id;
    public String name;
}
