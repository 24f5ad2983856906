/*
 * Click handler that makes GetCurrentLocation look up its location again through its static
 * refreshLocation helper.
 */
package com.lorsalor.personalfinance;

import android.view.View;

class GetCurrentLocationRetryListener
implements View.OnClickListener
{
	final GetCurrentLocation location;
	
	GetCurrentLocationRetryListener(GetCurrentLocation location)
	{
		this.location = location;
	}

	@Override public void onClick(View v)
	{
		GetCurrentLocation.refreshLocation(location);
	}
}
