package com.lorsalor.personalfinance;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.AddressFormatter;
import unnamed.AppGlobals;
import org.osmdroid.views.overlay.Overlay;

/**
 * Routes map touches through a GestureDetector. A long press selects a location, and each callback
 * is also forwarded to gestureListener when it is non-null.
 */
public class MapGestureOverlay
  extends Overlay
  implements GestureDetector.OnGestureListener
{
  private GestureDetector detector = new GestureDetector(this);
  private GestureDetector.OnGestureListener gestureListener;
  final MainActivity activity;
  
  public MapGestureOverlay(MainActivity paramMainActivity)
  {
    activity = paramMainActivity;
  }
  
  public boolean onDown(MotionEvent paramMotionEvent)
  {
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    boolean bool;
    if (localOnGestureListener != null) {
      bool = localOnGestureListener.onDown(paramMotionEvent);
    } else {
      bool = false;
    }
    return bool;
  }
  
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    boolean bool;
    if (localOnGestureListener != null) {
      bool = localOnGestureListener.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    } else {
      bool = false;
    }
    return bool;
  }
  
  /**
   * Marks the pressed point, makes it the map position and starts an address lookup for it.
   * locationSource is set to 4 before the lookup starts.
   */
  public void onLongPress(MotionEvent paramMotionEvent)
  {
    GeoPoint localObject1 = (GeoPoint)MainActivity.getMapView(activity).getProjection().fromPixels((int)paramMotionEvent.getX(), (int)paramMotionEvent.getY());
    MainActivity.invokeClearAndAddActionLocation(activity, 5, localObject1);
    // Microdegrees back to degrees, for example 48856600 gives 48.8566.
    AppGlobals.mapLat = (localObject1.getLatitudeE6() / 1000000.0D);
    AppGlobals.mapLon = (localObject1.getLongitudeE6() / 1000000.0D);
    AppGlobals.locationSource = 4;
    // Provider 1 uses the activity's own lookup; any other value calls AddressFormatter directly.
    if (AppGlobals.searchProvider == 1)
    {
      MainActivity.invokeStartAddressLookup(activity);
    }
    else
    {
      double d1 = MainActivity.getMapView(activity).getZoomLevelDouble();
      AddressFormatter.startLookup(activity, AppGlobals.mapLat, AppGlobals.mapLon, d1, MainActivity.getMapView(activity), MainActivity.getLocationAddressView(activity));
    }
    // The forwarded listener sees the press only after the map position has been updated.
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    if (localOnGestureListener != null) {
      localOnGestureListener.onLongPress(paramMotionEvent);
    }
  }
  
  /**
   * Always returns false whatever the listener returns, so onTouchEvent reports the event
   * unhandled and the map can still pan.
   */
  public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    if (localOnGestureListener != null) {
      localOnGestureListener.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    }
    return false;
  }
  
  public void onShowPress(MotionEvent paramMotionEvent)
  {
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    if (localOnGestureListener != null) {
      localOnGestureListener.onShowPress(paramMotionEvent);
    }
  }
  
  public boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    GestureDetector.OnGestureListener localOnGestureListener = gestureListener;
    if (localOnGestureListener != null) {
      localOnGestureListener.onSingleTapUp(paramMotionEvent);
    }
    // Also false, so taps stay unhandled here as well.
    return false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent, MapView paramMapView)
  {
    // True only when the detector reports the event consumed, which never happens for scrolls and
    // single taps.
    if (detector.onTouchEvent(paramMotionEvent)) {
      return true;
    }
    return false;
  }
}
