// Stand-in for the Mapbox SDK's tile layer (can't be had here): names the map whose tiles are shown.
package unnamed;

public class MapEngineTileSource {
    public final String mapId;

    public MapEngineTileSource(String mapId) {
        this.mapId = mapId;
    }
}
