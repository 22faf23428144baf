package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

/**
 * Base class for tile providers. It holds the current tile source, the tile cache and the handler
 * that is notified when a tile has been loaded or has failed.
 */
public abstract class MapTileProviderBase implements TileRequestListener, MapTileProviderInterface {
    protected Context context;
    private boolean useDataConnection = true;
    /** current tile source */
    private TileSource tileSource;
    /**
     * Maintains a cache of tiles that are ready for display.
     */
    protected final MapTileCache tileCache;

    /**
     * Handler reference, so it can pass messages along after loading a tile.
     */
    private Handler handler;
    /**
     * Stays empty until a tile source or subclass sets it.
     */
    protected String name = "";


    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Constructor for MapTileProviderBase.
     *
     * @param context The context.
     * @param tileSource The tile source
     * @param handler A Handler that is notified when a new tile is completed.
     */
    public MapTileProviderBase(final Context context, final TileSource tileSource, final Handler handler) {
        // The handler may be null, in which case load and failure notices are dropped.
        super();
        this.context = context;
        this.handler = handler;
        this.tileSource = tileSource;

        // create the tile cache
        this.tileCache = createTileCache(context);
    }

    /**
     * These getters require a non-null tile source.
     */
    public float getMaximumZoomLevel() {
        return this.tileSource.getMaximumZoomLevel();
    }
    public float getMinimumZoomLevel()
    {
        return this.tileSource.getMinimumZoomLevel();
    }

    public int getTileSizePixels()
    {
        return this.tileSource.getTileSizePixels();
    }

    public BoundingBox getBoundingBox() {
        return this.tileSource.getBoundingBox();
    }

    /**
     * Sets a new source for the Map Tiles. The previous source is detached.
     *
     * @param tileSource
     */
    public void setTileSource(final TileSource tileSource) {
        // The old source is detached before it is replaced. Setting null keeps the previous name.
        if (this.tileSource != null) {
            this.tileSource.detach();
        }

        this.tileSource = tileSource;
        if (this.tileSource != null)
        {
            this.name = tileSource.getName();
        }
    }

    /**
     * Gets the current tile source
     *
     * @return The tile source
     */
    public TileSource getTileSource() {
        return this.tileSource;
    }
    
    public String getName() {
        return name;
    }

    public MapTileCache createTileCache(Context context) {
        return new MapTileCache(context);
    }

    public MapTileProviderBase(final Context aContext, final TileSource tileSource) {
        this(aContext, tileSource, null);
    }


    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void onTileLoaded(TileRequest tileRequest, Drawable drawable)
    {
        // A load is signalled as what 0 with the tile key as obj.
        if (handler != null) {
            Message msg = new Message();
            msg.obj = tileRequest.getTile().getKey();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void onTileFailed(TileRequest tileRequest)
    {
        // A failure is signalled as what 1 and carries no tile information.
        if (handler != null)
            handler.sendEmptyMessage(1);
    }

    @Override
    public void onTileLoaded(TileRequest tileRequest, final BitmapTileDrawable drawable)
    {
        // A drawable without a bitmap is not cached, but the handler is still notified.
        putTileBitmap(tileRequest.getTile(), drawable.getBitmap());

        if (handler != null)
            handler.sendEmptyMessage(0);
    }

    public void putTileBitmap(final MapTile tile, final Bitmap bitmap)
    {
        // A null bitmap is ignored, so the cache never gets an empty entry.
        if(bitmap == null) {
            return;
        }

        DrawableUtils.markStale(tileCache.put(tile, bitmap));
    }

    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    public void setCacheCapacity(final int capacity) {
        this.tileCache.getConfig().setCapacity(capacity);
    }

    public void setCacheEnabled(boolean enabled) {
        tileCache.setEnabled(enabled);
    }

    /**
     * Indicates whether providers that need the data connection may be used to load tiles.
     *
     * @see #setUseDataConnection(boolean)
     */
    public boolean isUseDataConnection() {
        return useDataConnection;
    }

    /**
     * When set to false, providers that need the data connection are skipped.
     *
     * @see #isUseDataConnection()
     */
    public void setUseDataConnection(boolean aMode) {
        useDataConnection = aMode;
    }
    
    public boolean hasNoTileSource(){
        return tileSource == null;
    }

    /**
     * These guard against createTileCache returning null.
     */
    public BitmapTileDrawable getCachedTile(MapTile tile) {
        return tileCache != null ? tileCache.get(tile) : null;
    }

    public Bitmap getCachedBitmap(int key, int tileSizePixels) {
        return tileCache != null ? tileCache.getBitmap(key, tileSizePixels) : null;
    }
    
    public abstract Drawable getTileDrawable(MapTile mapTile, boolean load);
    public abstract void detach();

    
}
