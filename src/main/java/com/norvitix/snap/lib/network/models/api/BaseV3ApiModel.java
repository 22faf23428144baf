/*
 * Holds a v3 reference whose fields are set by callers; ObjectType maps the wire text to a
 * constant.
 */
package com.norvitix.snap.lib.network.models.api;

/**
 * A v3 object reference: its type and id, plus the seqNum of the item that carried it.
 */
public class BaseV3ApiModel {
    public ObjectType objectType;
    public String id;
    public String seqNum;

    public enum ObjectType {
        Photo("Photo"),
        Poi("Poi"),
        Person("Person"),
        UnofficialPoi("UnofficialPoi");

        private String name;

        ObjectType(String name) {
            this.name = name;
        }

        /**
         * Case-insensitive match on the wire string; null for null or unknown text.
         */
        public static ObjectType fromString(String text) {
            // Walks values() in order and returns the first match, so "poi" and "POI" both give
            // Poi, while "Place" gives null.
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
}
