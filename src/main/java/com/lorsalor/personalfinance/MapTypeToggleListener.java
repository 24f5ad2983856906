/*
 * Toggles AppGlobals.mapType between 1 and 2 on each click, saves it, then refreshes the switcher
 * thumbnail and the tile source in MainActivity.
 */
package com.lorsalor.personalfinance;

import android.view.View;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class MapTypeToggleListener
implements View.OnClickListener 
{
	final MainActivity activity;
	
	MapTypeToggleListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		// Any value other than 1 becomes 1.
		if (AppGlobals.mapType == 1)
		{
			AppGlobals.mapType = 2;
		}
		else
		{
			AppGlobals.mapType = 1;
		}
		GeneralFunctions.saveStringPreference(
			activity,
			"mapType",
			"" + AppGlobals.mapType);
		MainActivity.invokeUpdateMapSwitcherThumb(activity, true);
		MainActivity.invokeUpdateMapSource(activity);
	}
}
