/*
 * Holds one tag's name, which can only be read through getName.
 */
package com.norvitix.snap.activity.photos.upload.pojo;

/**
 * A free-text tag from the server's tag list.
 */
public class FreeTextTag {
    private String name;

    public String getName() {
        return name;
    }
}
