package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Tapping the field starts the search instead of only focusing the field.
 */
class SearchFieldClickListener
implements View.OnClickListener
{
	final MainActivity activity;
	
	SearchFieldClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeSearchClick(activity);
	}
}
