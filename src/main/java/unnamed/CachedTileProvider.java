/*
 * Serves map tiles straight from a BitmapTileCache: the bitmap stored under a tile index is
 * wrapped in a drawable marked as scaled, and a cache miss yields null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.ExpirableBitmapDrawable;

/**
 * A tile loader that loads tiles from a configured {@link BitmapTileCache}.
 */
public class CachedTileProvider extends TileLoader {

	/**
	 * Same cache handed to the superclass, kept here for direct lookups.
	 */
	final BitmapTileCache tileCache;

	protected CachedTileProvider(BitmapTileCache aTileCache) {
		super(aTileCache);
		tileCache = aTileCache;
	}

	@Override
	public Drawable loadDrawable(final long pMapTileIndex) {
		Drawable result = null;
		Bitmap b = tileCache.getBitmap(pMapTileIndex);
		if (b != null) {
			result = new BitmapDrawable(b);
			ExpirableBitmapDrawable.setState(result, ExpirableBitmapDrawable.SCALED);
		}
		return result;
	}
}
