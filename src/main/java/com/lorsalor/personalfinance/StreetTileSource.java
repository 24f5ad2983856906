/*
 * Supplies osmdroid with street map tile URLs, choosing the server from AppGlobals.mapProvider on
 * each call and, when proxied, putting the URL behind the source's base URL.
 */
package com.lorsalor.personalfinance;

import java.net.URLEncoder;

import unnamed.AppGlobals;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;

class StreetTileSource
extends OnlineTileSourceBase
{
	final MainActivity activity;
	final boolean proxied;

	StreetTileSource(
		MainActivity activity,
		String name,
		int zoomMin,
		int zoomMax,
		int tileSizePixels,
		String imageFilenameEnding,
		String[] aBaseUrl,
		String copyrightNotice,
		TileSourcePolicy tileSourcePolicy,
		boolean proxied)
	{
		super(name, zoomMin, zoomMax, tileSizePixels, imageFilenameEnding,
			aBaseUrl, copyrightNotice, tileSourcePolicy);
		this.activity = activity;
		this.proxied = proxied;
	}

	@Override public String getTileURLString(final long pTileIndex)
	{
		String result;
		if (AppGlobals.mapProvider == 2)
		{
			// The two servers order the path differently: provider 2 uses zoom/Y/X, the other
			// zoom/X/Y.png, e.g. zoom 3, x 4, y 2 gives 3/2/4 or 3/4/2.png.
			result =
				"https://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/" +
				MapTileIndex.getZoom(pTileIndex) + "/" + MapTileIndex.getY(pTileIndex) + "/" + MapTileIndex.getX(pTileIndex);
		}
		else
		{
			result =
				"https://tile.openstreetmap.org/" +
				MapTileIndex.getZoom(pTileIndex) + "/" + MapTileIndex.getX(pTileIndex) + "/" + MapTileIndex.getY(pTileIndex) + ".png";
		}
		if (proxied)
		{
			try
			{
				// the base URL serves as the proxy prefix
				String encoded = URLEncoder.encode(result, "UTF-8");
				// getBaseUrl returns one of the aBaseUrl entries and the encoded tile URL is
				// appended as is; if encoding throws, the direct URL is returned.
				result = getBaseUrl() + encoded;
			}
			catch (Throwable ex)
			{
			}
		}
		return result;
	}
}
