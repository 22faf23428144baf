/*
 * A callback that receives the list index of the friend suggestion the user chose.
 */
package com.norvitix.snap.activity.photos.upload.interfaces;

/**
 * Told which friend suggestion (its position in the list) was picked.
 */
public interface PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback {
    void publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(int position);
}
