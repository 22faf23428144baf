/*
 * Holds one topic as plain public fields, with lists for child topics and child items, plus two
 * enums that map wire strings to constants. Their fromString methods turn text from a response
 * into those constants. The object is Serializable, so its stored form is tied to
 * serialVersionUID.
 */
package com.norvitix.snap.lib.network.models;

import com.norvitix.snap.lib.network.models.api.TopicItemApiModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicModel implements Serializable {
    private static final long serialVersionUID = -7120818450970310930L;

    public long id;
    public String name;
    public String title;
    public String description;
    public String coverUrl;
    public ObjectType objectType;
    public SubType subtype;
    /**
     * Starts empty rather than null, so callers can iterate or add without a null check;
     * childrenList below follows the same rule.
     */
    public ArrayList<TopicModel> subTopicModel = new ArrayList<>();
    public long followerCount;
    public int cityId;
    public String hint;
    public boolean isBookmarked;
    public String seoUrlRestaurant;
    public String seoUrlDish;

    public boolean isShowBookmarkFilter;

    public int countryId;

    public ArrayList<TopicItemApiModel> childrenList = new ArrayList<>();

    public enum ObjectType {
        topicGroupRef("topicGroupRef"),
        topicGroup("topicGroup"),
        topicRef("topicRef"),
        topic("Topic"),
        trending("trending");

        private String name;

        ObjectType(String name) {
            this.name = name;
        }

        /**
         * Returns the wire string, which differs from the constant's name() only for topic, whose
         * string is "Topic".
         */
        public String getType() {
            return name;
        }

        /**
         * Matches case-insensitively against the wire strings, so "topic" and "TOPIC" both give
         * topic; null or unmatched text gives null, not an exception.
         */
        public static ObjectType fromString(String text) {
            if (text != null) {
                for (ObjectType b : ObjectType.values()) {
                    if (text.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    public enum SubType {
        food("food"),
        level2("level2"),
        level1("level1"),
        location("location");

        private String name;

        SubType(String name) {
            this.name = name;
        }

        public String getType() {
            return name;
        }

        /**
         * Works like ObjectType.fromString: case-insensitive, with null for null input or unknown
         * text such as "level3".
         */
        public static SubType fromString(String text) {
            if (text != null) {
                for (SubType b : SubType.values()) {
                    if (text.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }
}
