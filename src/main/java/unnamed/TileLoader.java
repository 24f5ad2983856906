/*
 * Abstract source that turns a packed map tile index into a drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class TileLoader {

    protected TileLoader(BitmapTileCache aTileCache) {
    }

    public abstract Drawable loadDrawable(long pMapTileIndex);
}
