/*
 * Invisible osmdroid overlay that turns a confirmed single tap into a selected map position: it
 * converts the tap pixel to a GeoPoint, marks it through MainActivity, stores it in AppGlobals and
 * starts an address lookup for it.
 */
package com.lorsalor.personalfinance;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.AddressFormatter;
import unnamed.AppGlobals;
import unnamed.GeneralFunctions;
import org.osmdroid.views.overlay.Overlay;

class MapTapOverlay
extends Overlay
{
	final MainActivity activity;
	
	MapTapOverlay(MainActivity activity)
    {
		this.activity = activity;
    }

	@Override public void draw(Canvas canvas,
			MapView mapView, boolean shadow) {
    }

    @Override public boolean onSingleTapConfirmed(final MotionEvent e, final MapView mapView)
    {
    	GeneralFunctions.logInfo("MainActivity.onSingleTapConfirmed", "start");
    	GeoPoint geoPoint;
		try
		{
			// convert the tapped pixel into a map position
            geoPoint = (GeoPoint)MainActivity.getMapView(activity).getProjection().fromPixels((int)e.getX(), (int)e.getY());
            MainActivity.invokeClearAndAddActionLocation(activity, 1, geoPoint);
            // E6 values are millionths of a degree, e.g. 48856600 / 1E6 gives 48.8566.
            AppGlobals.mapLat = geoPoint.getLatitudeE6() / 1E6;
            AppGlobals.mapLon = geoPoint.getLongitudeE6() / 1E6;
            AppGlobals.locationSource = 4;
			double zoomMapView = MainActivity.getMapView(activity).getZoomLevelDouble();
			// Unless searchProvider is 1, AddressFormatter looks up the address using the current
			// map zoom; provider 1 uses MainActivity's own lookup.
			if (AppGlobals.searchProvider != 1)
			{
				AddressFormatter.startLookup(
				activity,
				AppGlobals.mapLat,
				AppGlobals.mapLon,
				zoomMapView,
				mapView,
				MainActivity.getLocationAddressView(activity));
			}
			else
			{
				MainActivity.invokeStartAddressLookup(activity);
			}
		}
		catch (Throwable ex)
		{
			GeneralFunctions.logError("MainActivity.onSingleTapConfirmed", ex.toString());
		}
        // The tap is reported as handled even when conversion or lookup fails.
        return true;
    }
}
