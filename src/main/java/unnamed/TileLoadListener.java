package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Allow an object to receive notifications for tiles
 */
public interface TileLoadListener {
    /**
     * Each outcome has its own callback, which receives the TileRequest it concerns.
     */
    void onLoaded(TileRequest tile, Drawable result);

    void onFailed(TileRequest tile);

    void onCached(TileRequest tile, Drawable result);

    void onStarted(TileRequest tile);
}
