/*
 * Background address lookup for GetCurrentLocation. doInBackground snapshots the activity's
 * coordinates and resolves them into a PlaceInfo; onPostExecute compares that snapshot with the
 * activity's position at that moment. On a match the result goes back to the activity, otherwise a
 * fresh task is stored in the activity and started, so lookups repeat until one completes for an
 * unchanged position.
 */
package com.lorsalor.personalfinance;

import android.os.AsyncTask;
import android.os.Build;

import unnamed.GeneralFunctions;
import unnamed.HoneycombHelper;
import unnamed.PlaceInfo;

class LocationLookupTask
extends AsyncTask<Void, Void, Void>
{
	double latitude, longitude;
	PlaceInfo result;
	/**
	 * Copied from the lookup result; stays 0 if the lookup throws.
	 */
	short status = 0;
	final GetCurrentLocation outer;
	
	public LocationLookupTask(GetCurrentLocation outer)
	{
		this.outer = outer;
	}

	protected Void fetchLocation(Void... params) {
		this.latitude = GetCurrentLocation.getLatitude(outer);
		this.longitude = GetCurrentLocation.getLongitude(outer);
		this.status = 0;
		try
    	{
    		this.result = GeneralFunctions.buildAddressFromLocation(
    			1,
    			outer,
    			this.latitude,
    			this.longitude,
    			GetCurrentLocation.getCountryIds(outer),
    			GetCurrentLocation.getCountryCodes(outer));
    		// If buildAddressFromLocation throws, result keeps its earlier value, null for a new
    		// task.
    		this.status = this.result.status;
    	}
    	catch (Throwable ex)
    	{
    		GeneralFunctions.logError("GetCurrentLocation.doInBackground", ex.toString());
    	}
		return null;
	}
	
	protected void handleResult(Void result)
	{
		// the position may have changed while the lookup was running
		boolean finished = false;
		// Exact double equality: any movement at all, however small, starts another lookup.
		if ((this.latitude == GetCurrentLocation.getLatitude(outer)) &&
			(this.longitude == GetCurrentLocation.getLongitude(outer)))
		{
			finished = true;
		}
		if (finished)
		{
			GeneralFunctions.logInfo("GetCurrentLocation", "onPostExecuteFin");
			GeneralFunctions.returnLocationResult(outer, this.result, GetCurrentLocation.getLatitude(outer), GetCurrentLocation.getLongitude(outer));
		}
		else
		{
			GeneralFunctions.logInfo("GetCurrentLocation", "onPostExecuteRedo");
			GetCurrentLocation.setLocationTask(outer, new LocationLookupTask(outer));
			// On Honeycomb and later the helper starts the task; older versions call execute
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				HoneycombHelper.executeTask(GetCurrentLocation.getLocationTask(outer));
			}
			else
			{
				GetCurrentLocation.getLocationTask(outer).execute();
			}
		}
	}

	@Override protected Void doInBackground(Void... params)
	{
		return fetchLocation(params);
	}
	
    @Override protected void onPostExecute(Void result)
	{
		handleResult(result);
	}
}
