package com.lorsalor.personalfinance;

import android.view.View;

/**
 * A tap on the search bar runs the same search as the search button.
 */
class SearchClickListener 
implements View.OnClickListener
{
	final MainActivity activity;

	SearchClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeSearchClick(activity);
	}
}
