package unnamed;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileRequestState;

/**
 * Allow an object to receive notifications for tiles
 */
public interface TileLoadListener {
    /**
     * Each outcome has its own callback, which receives the MapTileRequestState it concerns.
     */
    void onLoaded(MapTileRequestState tile, Drawable result);

    void onFailed(MapTileRequestState tile);

    void onCached(MapTileRequestState tile, Drawable result);

    void onStarted(MapTileRequestState tile);
}
