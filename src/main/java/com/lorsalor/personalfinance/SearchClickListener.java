package com.lorsalor.personalfinance;

import android.view.View;

/**
 * The search button and the search field both run the same search.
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
