/*
 * Centers and zooms the osmdroid map on the best available position. The sources are tried in
 * order: the saved coordinates, then a saved country, city or address handed to
 * locateAddressOnMap, then the device position, then the map's current pixel center at zoom 3.
 * When a point is centered, it is marked as action locations 2 and 3, the zoom is stepped up, an
 * address lookup starts for it and the map animates to it. errPos tracks progress so any failure
 * is logged with the step it reached.
 */
package com.lorsalor.personalfinance;

import org.osmdroid.util.GeoPoint;

import unnamed.AddressFormatter;
import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class MapCenterRunnable
  implements Runnable
{
  final MainActivity activity;
  
  MapCenterRunnable(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    // Step reached so far, reported in the error log
    int errPos = 10;
    try
    {
      org.osmdroid.views.MapController controller = (org.osmdroid.views.MapController)MainActivity.getMapView(activity).getController();
      // The zoom is stepped up from here to maxZoom; the last fallback lowers maxZoom to 1 so no
      // zooming happens.
      int zoom = 1;
      int maxZoom = 18;
      boolean center;
      GeoPoint geoPoint;
      // Saved coordinates of exactly 0,0 count as none and fall through to the next source.
      if ((MainActivity.getSavedLat(activity) != 0.0D) || (MainActivity.getSavedLon(activity) != 0.0D))
      {
        errPos = 20;
        AppGlobals.mapLat = MainActivity.getSavedLat(activity);
        AppGlobals.mapLon = MainActivity.getSavedLon(activity);
        // GeoPoint takes integer microdegrees, so a latitude of 12.5 becomes 12500000, with any
        // fraction truncated toward zero.
        geoPoint = new GeoPoint((int)(AppGlobals.mapLat * 1000000.0D), (int)(AppGlobals.mapLon * 1000000.0D));
        center = true;
      }
      else if ((MainActivity.getSavedCountry(activity).length() > 0) || (MainActivity.getSavedCity(activity).length() > 0) || (MainActivity.getSavedAddress(activity).length() > 0))
      {
        // The saved address is located asynchronously, nothing to center on here
        activity.locateAddressOnMap(MainActivity.getSavedCountry(activity), MainActivity.getSavedState(activity), MainActivity.getSavedCity(activity), MainActivity.getSavedAddress(activity), 1);
        // Placeholder only so geoPoint is assigned; center is false and the method returns before
        // using it.
        geoPoint = new GeoPoint(0, 0);
        center = false;
      }
      else
      {
        errPos = 30;
        MainActivity.invokeUpdateMyLocation(activity, false);
        if ((AppGlobals.myLatitude != 0.0D) || (AppGlobals.myLongitude != 0.0D))
        {
          errPos = 40;
          AppGlobals.mapLat = AppGlobals.myLatitude;
          AppGlobals.mapLon = AppGlobals.myLongitude;
          geoPoint = new GeoPoint((int)(AppGlobals.mapLat * 1000000.0D), (int)(AppGlobals.mapLon * 1000000.0D));
          center = true;
        }
        else
        {
          errPos = 50;
          // With no position known, the point under the middle pixel of the view is used instead.
          geoPoint = (GeoPoint)MainActivity.getMapView(activity).getProjection().fromPixels(MainActivity.getMapView(activity).getWidth() / 2, MainActivity.getMapView(activity).getHeight() / 2);
          AppGlobals.mapLat = (geoPoint.getLatitudeE6() / 1000000.0D);
          AppGlobals.mapLon = (geoPoint.getLongitudeE6() / 1000000.0D);
          try
          {
            controller.setZoom(3);
          }
          catch (Throwable ignored) {}
          center = true;
          maxZoom = 1;
        }
      }
      if (!center) {
        return;
      }
      errPos = 70;
      MainActivity.invokeClearAndAddActionLocation(activity, 2, geoPoint);
      errPos = 80;
      MainActivity.invokeClearAndAddActionLocation(activity, 3, geoPoint);
      controller.setCenter(geoPoint);
      int currentZoom = MainActivity.getMapView(activity).getZoomLevel();
      // Zoom levels below 1 are ignored and stepping starts at 1. For example, a current zoom of
      // 15 sets 16, 17 and 18 in turn, skipping steps that throw.
      if (currentZoom >= 1) {
        zoom = currentZoom;
      }
      while (zoom < maxZoom)
      {
        zoom++;
        try
        {
          controller.setZoom(zoom);
        }
        catch (Throwable ignored) {}
      }
      errPos = 90;
      double maxZoomLevel = MainActivity.getMapView(activity).getMaxZoomLevel();
      // The lookup is given the map's maximum zoom level, not the level just reached.
      AddressFormatter.startLookup(activity, AppGlobals.mapLat, AppGlobals.mapLon, maxZoomLevel, MainActivity.getMapView(activity), MainActivity.getLocationAddressView(activity));
      controller.animateTo(geoPoint);
    }
    catch (Throwable e)
    {
      GeneralFunctions.logError("mMapView.post", "errPos=" + errPos + ", e=" + e.toString());
    }
  }
}
