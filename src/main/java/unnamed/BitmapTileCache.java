/*
 * Gives the cached bitmap for a packed osmdroid map tile index.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTileCache {
    Bitmap getBitmap(long pMapTileIndex);
}
