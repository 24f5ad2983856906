package com.lorsalor.personalfinance;

import java.net.URLEncoder;

import unnamed.AppGlobals;
import unnamed.c4;
import unnamed.d7;
import unnamed.t6;

/**
 * Builds street tile URLs. The provider is read on every call.
 */
class StreetTileSource
extends d7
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
		t6 tileSourcePolicy,
		boolean proxied)
	{
		super(name, zoomMin, zoomMax, tileSizePixels, imageFilenameEnding,
			aBaseUrl, copyrightNotice, tileSourcePolicy);
		this.activity = activity;
		this.proxied = proxied;
	}

	@Override public String l(final long pTileIndex)
	{
		String result;
		if (AppGlobals.mapProvider == 2)
		{
			result =
				"https://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/" +
				c4.e(pTileIndex) + "/" + c4.d(pTileIndex) + "/" + c4.c(pTileIndex);
		}
		else
		{
			// The last two path parts are swapped compared with the ArcGIS URL. Keep the order
			// that matches each service.
			result =
				"https://tile.openstreetmap.org/" +
				c4.e(pTileIndex) + "/" + c4.c(pTileIndex) + "/" + c4.d(pTileIndex) + ".png";
		}
		if (proxied)
		{
			try
			{
				// the base URL serves as the proxy prefix
				String encoded = URLEncoder.encode(result, "UTF-8");
				// If encoding fails, the direct, unproxied URL is returned.
				result = j() + encoded;
			}
			catch (Throwable ex)
			{
			}
		}
		return result;
	}
}
