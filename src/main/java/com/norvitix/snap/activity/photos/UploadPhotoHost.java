/*
 * Implemented by a screen so other code can ask it to begin a photo upload.
 */
package com.norvitix.snap.activity.photos;

import com.norvitix.snap.lib.network.models.PoiModel;

/**
 * Screen that can start the photo upload flow, for a restaurant (or none) with a dialog title.
 */
public interface UploadPhotoHost {
    void startUploadPhoto(PoiModel poi, String title);
}
