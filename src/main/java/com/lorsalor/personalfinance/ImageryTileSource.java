/*
 * Supplies osmdroid with satellite image tile URLs. The server is chosen from
 * AppGlobals.satelliteMapProvider on every call, so a changed setting applies to tiles fetched
 * afterwards; when proxied, the URL is wrapped in a proxy request.
 */
package com.lorsalor.personalfinance;

import java.net.URLEncoder;

import unnamed.AppGlobals;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

class ImageryTileSource
extends OnlineTileSourceBase
{
	final MainActivity activity;
	final boolean proxied;
	final String proxyScheme;

	ImageryTileSource(
		MainActivity activity,
		String name,
		int zoomMin,
		int zoomMax,
		int tileSizePixels,
		String imageFilenameEnding,
		String[] aBaseUrl,
		String copyrightNotice,
		boolean proxied,
		String proxyScheme)
	{
		super(name, zoomMin, zoomMax, tileSizePixels, imageFilenameEnding,
			aBaseUrl, copyrightNotice);
		this.activity = activity;
		this.proxied = proxied;
		this.proxyScheme = proxyScheme;
	}

	@Override public String getTileURLString(final long pTileIndex)
	{
		String result;
		if (AppGlobals.satelliteMapProvider == 2)
		{
			// Provider 2 uses the arcgisonline imagery server, whose path runs zoom, then Y, then
			// X, e.g. zoom 3, x 4, y 2 gives tile/3/2/4.
			result =
				"https://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/" +
				MapTileIndex.getZoom(pTileIndex) + "/" + MapTileIndex.getY(pTileIndex) + "/" + MapTileIndex.getX(pTileIndex);
		}
		else
		{
			result =
				"https://basemap.nationalmap.gov/arcgis/rest/services/USGSImageryTopo/MapServer/tile/" +
				MapTileIndex.getZoom(pTileIndex) + "/" + MapTileIndex.getY(pTileIndex) + "/" + MapTileIndex.getX(pTileIndex);
		}
		if (proxied)
		{
			try
			{
				// The whole tile URL is percent-encoded as the url query value, with proxyScheme
				// as the scheme; if encoding throws, the unproxied URL is returned.
				result = proxyScheme + "://www.mapproxy.example/MapProxy/general.asp?url=" + URLEncoder.encode(result, "UTF-8");
			}
			catch (Throwable ex)
			{
			}
		}
		return result;
	}
}
