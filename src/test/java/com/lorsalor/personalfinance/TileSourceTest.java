/*
 * Robolectric tests of the URLs StreetTileSource and ImageryTileSource build for one tile, with
 * the provider chosen through AppGlobals before each source is constructed.
 */
package com.lorsalor.personalfinance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class TileSourceTest
{
	// zoom 5, x 7, y 11
	private static final long TILE = MapTileIndex.getTileIndex(5, 7, 11);

	private static StreetTileSource street(boolean proxied)
	{
		return new StreetTileSource(null, "street", 0, 19, 256, ".png",
			new String[] { "https://proxy.example/p?u=" }, "", new TileSourcePolicy(), proxied);
	}

	private static ImageryTileSource imagery(boolean secured)
	{
		return new ImageryTileSource(null, "imagery", 0, 19, 256, ".jpg", new String[] { "https://unused.example/" }, "", secured, "http");
	}

	@Test
	public void streetUrls()
	{
		AppGlobals.mapProvider = 2;
		// Provider 2 puts the row before the column, zoom/y/x or 5/11/7, with no extension.
		// Provider 1 uses zoom/x/y and appends the ".png" extension.
		assertEquals("https://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/5/11/7", street(false).getTileURLString(TILE));
		AppGlobals.mapProvider = 1;
		assertEquals("https://tile.openstreetmap.org/5/7/11.png", street(false).getTileURLString(TILE));
		// When proxied, the whole tile URL is percent-encoded and appended to the first base URL
		// passed in.
		assertEquals("https://proxy.example/p?u=https%3A%2F%2Ftile.openstreetmap.org%2F5%2F7%2F11.png", street(true).getTileURLString(TILE));
	}

	@Test
	public void imageryUrls()
	{
		AppGlobals.satelliteMapProvider = 2;
		assertEquals("https://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/5/11/7", imagery(false).getTileURLString(TILE));
		// Secured imagery wraps the encoded tile URL in a fixed proxy address. The base URL given
		// to the constructor appears in none of the imagery results.
		assertEquals("http://www.mapproxy.example/MapProxy/general.asp?url=https%3A%2F%2Fservices.arcgisonline.com%2FArcGIS%2Frest%2Fservices%2FWorld_Imagery%2FMapServer%2Ftile%2F5%2F11%2F7",
			imagery(true).getTileURLString(TILE));
		AppGlobals.satelliteMapProvider = 1;
		assertEquals("https://basemap.nationalmap.gov/arcgis/rest/services/USGSImageryTopo/MapServer/tile/5/11/7", imagery(false).getTileURLString(TILE));
	}
}
