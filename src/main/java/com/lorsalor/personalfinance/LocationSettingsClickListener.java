/*
 * Click handler that opens the system location source settings on top of GetCurrentLocation, which
 * is not finished, so the user can return.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.view.View;

class LocationSettingsClickListener
implements View.OnClickListener
{
	final GetCurrentLocation location;
	
	LocationSettingsClickListener(GetCurrentLocation location)
	{
		this.location = location;
	}

	@Override public void onClick(View v)
	{
		Intent locationSettings = new Intent(
			android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		location.startActivity(locationSettings);
	}
}
