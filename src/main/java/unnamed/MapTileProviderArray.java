/*
 * Serves map tiles by trying an ordered list of module providers for each tile. getTileDrawable
 * returns a ready cached drawable when it can. Otherwise it stores one TileRequest per tile in
 * tileRequests and hands it to the first provider findProvider accepts. onTileFailed and the
 * BitmapTileDrawable overload of onTileLoaded call findProvider again to pass the request on, and
 * drop it once no provider is left. Tiles that used up all providers while online are kept in
 * failedTiles and skipped, until the network is offline or data use is turned off, which clears
 * the list. Zoom range, bounds and tile size come from the provider list, which setTileSource
 * empties.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapTileProviderArray
        extends MapTileProviderBase {

    /**
     * In-flight requests keyed by tile, guarded by the map's own monitor. An entry here stops a
     * second load of the same tile.
     */
    protected final HashMap<MapTile, TileRequest> tileRequests = new HashMap();
    /**
     * Tiles for which every provider failed while the network was online.
     */
    protected final List<MapTile> failedTiles = new ArrayList();
    /**
     * Providers in the order given, guarded by synchronizing on the list.
     */
    protected final List<MapTileModuleProvider> tileProviders;

    //is the network available? We won't even attempt if it is not, and will thus
    //fall back on locally cached tiles
    protected final NetworkStateChecker networkChecker;

    protected MapTileProviderArray(Context context, TileSource tileSource, CityMarker cityMarker)
    {
        // With no providers, every request fails as soon as it is made.
        this(context, tileSource, cityMarker, null);
    }

    public MapTileProviderArray(Context context, TileSource tileSource, CityMarker cityMarker, MapTileModuleProvider[] providers)
    {
        super(context, tileSource);
        networkChecker = new NetworkStateChecker(context);
        this.tileProviders = new ArrayList<>();
        if (providers != null) {
            // A non-null array must hold at least one provider, since the name is taken from its
            // first element.
            this.name = providers[0].getName();
            Collections.addAll(this.tileProviders, providers);
        }

    }

    /**
     * Detaches the tile source and every provider, then drops all pending requests.
     */
    @Override
    public void detach()
    {
        if (getTileSource() != null) {
            getTileSource().detach();
        }

        synchronized (this.tileProviders)
        {
            for (MapTileModuleProvider provider : tileProviders){
                provider.detach();
            }
        }

        synchronized(this.tileRequests) {
            this.tileRequests.clear();
        }
    }

    /**
     * A missing checker counts as offline.
     */
    private boolean shouldSkipNetwork() {
        if (this.networkChecker == null) {
            return true;
        } else {
            return this.networkChecker.isOffline();
        }

    }

    /**
     * The failed list is honoured only while online with data use allowed. Any other state clears
     * it, so those tiles are tried again. For example, a tile that failed online is skipped until
     * the device goes offline once, after which it is retried.
     */
    private boolean isRecentlyFailed(MapTile tile) {
        if (this.failedTiles.size() > 0) {
            if (!shouldSkipNetwork() && isUseDataConnection()) {
                if(this.failedTiles.contains(tile)){
                    return true;
                }
            } else{
                this.failedTiles.clear();
            }
        }
        return false;
    }

    @Override
    public Drawable getTileDrawable(MapTile tile, boolean loadIfMissing) {
        BitmapTileDrawable drawable;
        // A recently failed tile gets null without any new load.
        if (isRecentlyFailed(tile)) {
            drawable = null;
        } else {
            drawable = this.tileCache.get(tile);

            //do we have a valid tile (with drawable)?
            if (drawable != null && drawable.isReady() && !DrawableUtils.checkRecycled(drawable)) {
                drawable.setCached(true);
                return drawable;
            }

            // Returns null even when a cached drawable that is not ready was found.
            if (!loadIfMissing) return null;

            //is the tile already being loaded?
            boolean exists;
            synchronized (this.tileRequests){
                exists = this.tileRequests.containsKey(tile);
            }
            if(!exists) {
                TileRequest tileRequest;
                synchronized(this.tileProviders){
                    // The request takes a snapshot of the providers, so later changes to the list
                    // do not reorder this request's candidates.
                    MapTileModuleProvider[] tileProvidersArray = new MapTileModuleProvider[this.tileProviders.size()];
                    tileProvidersArray = this.tileProviders.toArray(tileProvidersArray);
                    tileRequest = new TileRequest(tile, tileProvidersArray, this);
                }

                synchronized (this.tileRequests){
                    // This is rechecked under the lock because another thread may have added the
                    // tile since the first check. In that case the new request is dropped.
                    if(!this.tileRequests.containsKey(tile)) {
                        this.tileRequests.put(tile, tileRequest);
                    } else {
                        //it was likely added before reaching this point
                        return null;
                    }
                }

                // If no provider accepts the request, it goes straight to failure handling, which
                // removes it.
                MapTileModuleProvider provider = this.findProvider(tileRequest);
                if(provider != null) {
                    provider.loadTile(tileRequest);
                } else{
                    onTileFailed(tileRequest);
                }
            }
        }

        // After a load has started or is already running, this is the cached drawable that was not
        // ready, or null.
        return drawable;
    }

    @Override
    public void onTileLoaded(TileRequest tileRequest, Drawable drawable) {
        synchronized(this.tileRequests) {
            this.tileRequests.remove(tileRequest.getTile());
        }
        super.onTileLoaded(tileRequest, drawable);
    }

    @Override
    public void onTileFailed(TileRequest tileRequest)
    {
        // Moves the request to the next accepted provider. Only when none is left is it removed,
        // recorded and reported to the base, which sends message 1.
        MapTileModuleProvider provider = findProvider(tileRequest);
        if (provider != null)
            provider.loadTile(tileRequest);
        else {
            synchronized(this.tileRequests) {
                // implicit provider complete
                this.tileRequests.remove(tileRequest.getTile());
            }
            // Failures while offline are not recorded, so those tiles are retried once the network
            // returns.
            if (!shouldSkipNetwork())
                this.failedTiles.add(tileRequest.getTile());

            super.onTileFailed(tileRequest);
        }
    }

    @Override
    public void onTileLoaded(TileRequest tileRequest, BitmapTileDrawable drawable)
    {
        // The bitmap is cached and the handler notified first. The request then still moves on to
        // any remaining accepted provider, and is removed only when none is left.
        super.onTileLoaded(tileRequest, drawable);

        MapTileModuleProvider provider = findProvider(tileRequest);
        if (provider != null)
            provider.loadTile(tileRequest);
        else {
            synchronized (this.tileRequests) {
                // implicit provider complete
                this.tileRequests.remove(tileRequest.getTile());
            }
        }
    }

    //selects a valid provider for the TileRequest based on network availablity and zoom level -- returns null if none found
    protected MapTileModuleProvider findProvider(TileRequest tileRequest)
    {
        MapTileModuleProvider provider;
        boolean shouldSkipProvider;
        boolean offlineMode;
        boolean shouldIgnoreProvider;
        // Providers are consumed from the request until one is still in the current list, is
        // usable under the data-connection setting, and covers the tile's zoom. Rejected providers
        // are not revisited by later calls. For example, a provider covering zooms 0 to 17 is
        // passed over for a zoom 18 tile.
        do {
            provider = tileRequest.getNextProvider();
            if (provider == null)
                return null;

            shouldSkipProvider = hasProvider(provider) ? false : true;
            // A provider is rejected here only when data use is off and the provider needs the
            // network.
            offlineMode = (isUseDataConnection()) || (!provider.isNetworkRequired()) ? false : true;
            int zoomLevel = tileRequest.getTile().getZoomLevel();
            shouldIgnoreProvider = (zoomLevel < provider.getMinimumZoomLevel()) || (zoomLevel > provider.getMaximumZoomLevel()) ? true : false;
        }
        while ((shouldSkipProvider) || (offlineMode) || (shouldIgnoreProvider));
        return provider;
    }

    public boolean hasProvider(MapTileModuleProvider provider)
    {
        synchronized (this.tileProviders) {
            return this.tileProviders.contains(provider);
        }
    }

    @Override
    public float getMaximumZoomLevel()
    {
        // Takes the maximum over the providers, or 0 when there are none.
        float result = 0.0F;

        synchronized (this.tileProviders) {
            Iterator iterator = this.tileProviders.iterator();

            while (true) {
                if (!iterator.hasNext())
                    break;
                MapTileModuleProvider provider = (MapTileModuleProvider) iterator
                        .next();

                result = Math.max(result, provider.getMaximumZoomLevel());
            }

            return result;
        }
    }

    @Override
    public float getMinimumZoomLevel()
    {
        // Starts at 22, so with no providers this returns 22, and no provider minimum above 22 can
        // raise it.
        float result = 22.0F;

        synchronized (this.tileProviders) {
            Iterator iterator = this.tileProviders.iterator();

            while (true) {
                if (!iterator.hasNext())
                    break;
                MapTileModuleProvider provider = (MapTileModuleProvider) iterator.next();

                result = Math.min(result, provider.getMinimumZoomLevel());
            }
        }

        return result;
    }

    @Override
    public void setTileSource(TileSource tileSource)
    {
        super.setTileSource(tileSource);

        // Only failedTiles and the providers are cleared. Pending requests then find none of their
        // providers in the list, so each one ends as a failure.
        this.failedTiles.clear();
        synchronized(this.tileProviders) {
            this.tileProviders.clear();
        }
    }

    /**
     * Whether no tile provider is left.
     *
     * @return If true, the list of tile providers is empty.
     */
    @Override
    public boolean hasNoTileSource() {
        synchronized(this.tileProviders) {
            return tileProviders.size() == 0;
        }
    }

    @Override
    public BoundingBox getBoundingBox()
    {
        // Takes the union of every provider's box, or null when there are no providers.
        BoundingBox boundingBox = null;

        synchronized (this.tileProviders) {
            Iterator iterator = this.tileProviders.iterator();

            while (true) {
                if (!iterator.hasNext())
                    break;

                BoundingBox box = ((MapTileModuleProvider) iterator
                        .next()).getBoundingBox();
                if (boundingBox == null){
                    boundingBox = box;
                }else {
                    boundingBox = boundingBox.union(box);
                }
            }
        }
        return boundingBox;
    }

    @Override
    public int getTileSizePixels()
    {
        int size = 0;

        synchronized (this.tileProviders) {
            Iterator iterator = this.tileProviders.iterator();

            // Only the first provider's size is used, giving 0 when there are no providers.
            if (iterator.hasNext()) {
                MapTileModuleProvider provider = (MapTileModuleProvider) iterator.next();
                size += provider.getTileSizePixels();
            }
        }

        return size;
    }

}
