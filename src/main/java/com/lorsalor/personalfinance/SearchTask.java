/*
 * Runs a place search for query on a background thread through the provider chosen by
 * AppGlobals.searchProvider, and stores the results in MainActivity. Then, on the UI thread, it
 * shows a no-results toast when nothing came back and marks the map position as action location 7.
 */
package com.lorsalor.personalfinance;

import android.os.AsyncTask;

import org.osmdroid.util.GeoPoint;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class SearchTask
  extends AsyncTask<Void, Void, Void>
{
  String query;
  final String tag;
  final MainActivity activity;
  
  SearchTask(MainActivity activity)
  {
    this.activity = activity;
    tag = "MainActivity.SearchAsync";
    query = "";
  }
  
  protected Void searchInBackground(Void... params)
  {
    int zoom = MainActivity.getMapView(activity).getZoomLevel();
    // Search radius shrinks as the zoom level grows
    int radius;
    if (zoom <= 1) {
      radius = 1000000;
    } else if ((zoom > 1) && (zoom < 20)) {
      radius = 1000000 / zoom;
    } else {
      radius = 50000;
    }
    try
    {
      int provider = AppGlobals.searchProvider;
      // Providers other than 1 and 2 run no search.
      if (provider == 1)
      {
        MainActivity.setPlacesResults(activity, GeneralFunctions.getGooglePlacesResults(AppGlobals.mapLat, AppGlobals.mapLon, query, radius));
      }
      else if (provider == 2)
      {
        MainActivity.setOsmResults(activity, GeneralFunctions.getOsmSearchResults(activity, query));
      }
    }
    catch (Throwable e)
    {
      GeneralFunctions.logError("MainActivity.SearchAsync", e.toString());
    }
    return null;
  }
  
  protected void showResults(Void result)
  {
    try
    {
      int provider = AppGlobals.searchProvider;
      if (provider == 1)
      {
        if ((MainActivity.getPlacesResults(activity) == null) || (MainActivity.getPlacesResults(activity).getJSONArray("results").length() == 0))
        {
          MainActivity.getToast(activity).setText(R.string.no_results);
          MainActivity.getToast(activity).show();
        }
      }
      else if ((provider == 2) && ((MainActivity.getOsmResults(activity) == null) || (MainActivity.getOsmResults(activity).length() == 0)))
      {
        MainActivity.getToast(activity).setText(R.string.no_results);
        MainActivity.getToast(activity).show();
      }
    }
    catch (Throwable e) {}
    GeoPoint geoPoint = new GeoPoint((int)(AppGlobals.mapLat * 1000000.0D), (int)(AppGlobals.mapLon * 1000000.0D));
    MainActivity.invokeClearAndAddActionLocation(activity, 7, geoPoint);
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    return searchInBackground(params);
  }
  
  @Override
  protected void onPostExecute(Void result)
  {
    showResults(result);
  }
}
