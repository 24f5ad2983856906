/*
 * Map overlay that runs every touch through its own GestureDetector, with itself as the listener.
 * A long press turns the touched pixel into a map position, marks it as action location 5, stores
 * it in AppGlobals and starts an address lookup for it. The other gestures are passed on to
 * gestureListener when it is non-null, and otherwise report false.
 */
package com.lorsalor.personalfinance;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.AddressFormatter;
import unnamed.AppGlobals;
import org.osmdroid.views.overlay.Overlay;

public class MapGestureOverlay
  extends Overlay
  implements GestureDetector.OnGestureListener
{
  private GestureDetector detector = new GestureDetector(this);
  private GestureDetector.OnGestureListener gestureListener;
  final MainActivity activity;
  
  public MapGestureOverlay(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onDown(MotionEvent event)
  {
    if (gestureListener != null) {
      return gestureListener.onDown(event);
    }
    return false;
  }
  
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if (gestureListener != null) {
      return gestureListener.onFling(e1, e2, velocityX, velocityY);
    }
    return false;
  }
  
  public void onLongPress(MotionEvent event)
  {
    // The screen pixel is projected to a GeoPoint in microdegrees, then divided by 1000000 for
    // degrees, e.g. 12500000 becomes 12.5.
    GeoPoint geoPoint = (GeoPoint)MainActivity.getMapView(activity).getProjection().fromPixels((int)event.getX(), (int)event.getY());
    MainActivity.invokeClearAndAddActionLocation(activity, 5, geoPoint);
    AppGlobals.mapLat = (geoPoint.getLatitudeE6() / 1000000.0D);
    AppGlobals.mapLon = (geoPoint.getLongitudeE6() / 1000000.0D);
    AppGlobals.locationSource = 4;
    // Search provider 1 starts the activity's own lookup; any other provider uses AddressFormatter
    // with the current fractional zoom level.
    if (AppGlobals.searchProvider == 1)
    {
      MainActivity.invokeStartAddressLookup(activity);
    }
    else
    {
      double zoomMapView = MainActivity.getMapView(activity).getZoomLevelDouble();
      AddressFormatter.startLookup(activity, AppGlobals.mapLat, AppGlobals.mapLon, zoomMapView, MainActivity.getMapView(activity), MainActivity.getLocationAddressView(activity));
    }
    if (gestureListener != null) {
      gestureListener.onLongPress(event);
    }
  }
  
  /**
   * Returns false even when the delegate handles the scroll, so onTouchEvent does not claim the
   * event.
   */
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    if (gestureListener != null) {
      gestureListener.onScroll(e1, e2, distanceX, distanceY);
    }
    return false;
  }
  
  public void onShowPress(MotionEvent event)
  {
    if (gestureListener != null) {
      gestureListener.onShowPress(event);
    }
  }
  
  public boolean onSingleTapUp(MotionEvent event)
  {
    if (gestureListener != null) {
      gestureListener.onSingleTapUp(event);
    }
    return false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event, MapView mapView)
  {
    if (detector.onTouchEvent(event)) {
      return true;
    }
    return false;
  }
}
