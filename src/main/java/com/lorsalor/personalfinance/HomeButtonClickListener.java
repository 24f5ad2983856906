/*
 * Click listener for the home button: each tap calls MainActivity.invokeCurrentLocationClick with
 * the activity passed to the constructor.
 */
package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Centers on the current location, like the floating button.
 */
class HomeButtonClickListener 
implements android.view.View.OnClickListener
{
	final MainActivity activity;
	
	HomeButtonClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		MainActivity.invokeCurrentLocationClick(activity);
	}
}
