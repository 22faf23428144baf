// Stand-in for the Mapbox SDK's marker icon (can't be had here): the drawable a marker shows.
package unnamed;

import android.graphics.drawable.Drawable;

public class MarkerIconDrawable {
    public final Drawable drawable;

    public MarkerIconDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
