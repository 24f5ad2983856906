package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Centers on the current location, like the second toolbar button.
 */
class ToolbarClickListener 
implements android.view.View.OnClickListener
{
	final MainActivity activity;
	
	ToolbarClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		MainActivity.invokeCurrentLocationClick(activity);
	}
}
