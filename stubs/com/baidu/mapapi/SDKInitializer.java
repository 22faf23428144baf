// Stand-in for the Baidu map SDK (can't be had here): nothing to set up, the map draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Empty here; Baidu's sets up the SDK before any MapView.
     */
    public static void initialize(Context context) {
    }
}
