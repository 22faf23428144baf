/*
 * Reports a tag area's focus changes along with its tag count, its typed text, and which tag
 * position to remove.
 */
package com.norvitix.snap.activity.photos.upload.interfaces;

/**
 * Told what happens in a tag area of the compose screen (PublishTagAreaRelativeLayout).
 */
public interface PublishTagAreaRelativeLayoutCallback {
    void onFocusChanged(int count, boolean hasFocus);

    void inputEditTextTextChanged(String s);

    void removePosition(int position);
}
