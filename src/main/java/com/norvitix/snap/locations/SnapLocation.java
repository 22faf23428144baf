/*
 * Extends an Android Location, copied through Location's copy constructor, with a tag from its own
 * Provider enum.
 */
package com.norvitix.snap.locations;

import android.location.Location;

public class SnapLocation extends Location {

    public SnapLocation(Location location) {

        super(location);
    }

    public SnapLocation(Location location, Provider provider) {

        super(location);

        setProvider(provider);
    }

    /**
     * Overloads rather than overrides Location.setProvider(String); the enum tag is kept apart
     * from Location's own provider string.
     */
    public void setProvider(Provider provider) {

        this.provider = provider;
    }

    private Provider provider;

    public enum Provider {
        Goolge,
        Baidu,
        Default
    }
}
