/*
 * Runs a street-level reverse lookup of the shared map position off the UI thread, then writes the
 * result to the location text view. doInBackground snapshots AppGlobals.mapLat and mapLon and
 * stores the place in AppGlobals.currentPlace. onPostExecute runs on the UI thread and shows that
 * place. If the shared position no longer matches the snapshot, it registers and starts a fresh
 * task through MainActivity, so lookups chain until the map holds still.
 */
package com.lorsalor.personalfinance;

import android.os.AsyncTask;
import android.os.Build;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;
import unnamed.PlaceInfo;
import unnamed.HoneycombHelper;

/**
 * Reverse-geocodes the map position in the background and shows the result. It starts a new lookup
 * when the map moved while this one ran.
 */
class MapLocationLookupTask
  extends AsyncTask<Void, Void, Void>
{
  /**
   * Written on the background thread in lookupLocation and read in showLocation; AsyncTask runs
   * doInBackground before onPostExecute, so the read sees the written values.
   */
  double startLat;
  double startLon;
  final MainActivity activity;
  
  public MapLocationLookupTask(MainActivity activity)
  {
    this.activity = activity;
  }
  
  protected Void lookupLocation(Void... params)
  {
    // Snapshot of the position, compared after the lookup to detect a move.
    startLat = AppGlobals.mapLat;
    startLon = AppGlobals.mapLon;
    // Source 3 is only logged by buildAddressFromLocation; the result replaces
    // AppGlobals.currentPlace even when the lookup found nothing.
    AppGlobals.currentPlace = GeneralFunctions.buildAddressFromLocation(3, activity, startLat, startLon, MainActivity.getCountryIds(activity), MainActivity.getCountryCodes(activity));
    return null;
  }
  
  protected void showLocation(Void result)
  {
    PlaceInfo place = AppGlobals.currentPlace;
    // A null result is replaced by an empty PlaceInfo, whose resultCount of 0 leads to the
    // unknown-location text.
    if (place == null)
    {
      place = new PlaceInfo();
      AppGlobals.currentPlace = place;
    }
    if (place.resultCount > 0)
    {
      MainActivity.getLocationAddressView(activity).setText(AppGlobals.currentPlace.address);
      // Only a found place updates currentAddress; a failed lookup leaves the last good address
      // there while the view shows the unknown text.
      AppGlobals.currentAddress = AppGlobals.currentPlace.address;
    }
    else
    {
      String suffix = "";
      if (!GeneralFunctions.isOnline(activity)) {
        // Offline, the text becomes the unknown-location string followed by a dash and the
        // no-connection string.
        suffix = "-" + activity.getText(R.string.no_internet_connection);
      }
      MainActivity.getLocationAddressView(activity).setText(activity.getText(R.string.unknown_location) + suffix);
    }
    // The comparison is exact, so any change, however small, starts another lookup.
    if ((startLat == AppGlobals.mapLat) && (startLon == AppGlobals.mapLon)) {
      return;
    }
    // The map position changed meanwhile, look it up again
    MainActivity.setAddressTask(activity, new MapLocationLookupTask(activity));
    // From API 11 the task goes through HoneycombHelper; older versions call execute directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      HoneycombHelper.executeTask(MainActivity.getAddressTask(activity));
      return;
    }
    MainActivity.getAddressTask(activity).execute(new Void[0]);
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    return lookupLocation(params);
  }
  
  @Override
  protected void onPostExecute(Void result)
  {
    showLocation(result);
  }
}
