/*
 * Resolves the device's current position from AppGlobals into a place on a background thread and
 * publishes it to MainActivity. Then, on the UI thread, it copies the address into
 * AppGlobals.myAddress when there are results. The coordinates read at the start are kept. If the
 * position moved while the lookup ran, a fresh task is chained to resolve the newer position.
 */
package com.lorsalor.personalfinance;

import android.os.AsyncTask;
import android.os.Build;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;
import unnamed.PlaceInfo;
import unnamed.HoneycombHelper;

class AddressLookupTask
  extends AsyncTask<Void, Void, Void>
{
  /**
   * Position the lookup used; it is compared with AppGlobals afterwards to detect movement during
   * the lookup, e.g. a start of 10.0,20.0 against a current 10.5,20.0 chains a new task.
   */
  double startLat;
  double startLon;
  final MainActivity activity;
  
  AddressLookupTask(MainActivity activity)
  {
    this.activity = activity;
  }
  
  protected Void lookupAddress(Void... params)
  {
    startLat = AppGlobals.myLatitude;
    startLon = AppGlobals.myLongitude;
    MainActivity.setLocatedAddress(activity, GeneralFunctions.buildAddressFromLocation(4, activity, startLat, startLon, MainActivity.getCountryIds(activity), MainActivity.getCountryCodes(activity)));
    return null;
  }
  
  protected void showAddress(Void result)
  {
    // A null result is replaced with an empty PlaceInfo so the resultCount read below cannot fail
    // on null.
    if (MainActivity.getLocatedAddress(activity) == null) {
      MainActivity.setLocatedAddress(activity, new PlaceInfo());
    }
    if (MainActivity.getLocatedAddress(activity).resultCount > 0) {
      AppGlobals.myAddress = MainActivity.getLocatedAddress(activity).address;
    }
    // No follow-up runs when the position is 0,0, which means unset, or unchanged.
    if (((AppGlobals.myLatitude == 0.0D) && (AppGlobals.myLongitude == 0.0D)) || ((startLat == AppGlobals.myLatitude) && (startLon == AppGlobals.myLongitude))) {
      return;
    }
    // The own position changed meanwhile, start a new location lookup
    MainActivity.setMyLocationTask(activity, new AddressLookupTask(activity));
    // Honeycomb and later start the task through HoneycombHelper; older versions call execute
    // directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      HoneycombHelper.executeTask(MainActivity.getMyLocationTask(activity));
      return;
    }
    MainActivity.getMyLocationTask(activity).execute(new Void[0]);
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    return lookupAddress(params);
  }
  
  @Override
  protected void onPostExecute(Void result)
  {
    showAddress(result);
  }
}
