/*
 * Click listener that runs MainActivity.invokeSearchClick with its stored activity whenever its
 * view is tapped.
 */
package com.lorsalor.personalfinance;

import android.view.View;

/**
 * The search button runs the search.
 */
class SearchButtonClickListener
implements View.OnClickListener
{
	final MainActivity activity;
	
	SearchButtonClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeSearchClick(activity);
	}
}
