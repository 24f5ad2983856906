package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Same action as ToolbarClickListener, used for a second button.
 */
class SecondToolbarClickListener
implements android.view.View.OnClickListener
{
	final MainActivity activity;
	
	SecondToolbarClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeCurrentLocationClick(activity);
	}
}
