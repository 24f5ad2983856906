/*
 * Click listener that calls MainActivity.invokeCurrentLocationClick with its stored activity on
 * every tap, the same call HomeButtonClickListener makes.
 */
package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Same action as HomeButtonClickListener, used for the floating button.
 */
class FloatingButtonClickListener
implements android.view.View.OnClickListener
{
	final MainActivity activity;
	
	FloatingButtonClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeCurrentLocationClick(activity);
	}
}
