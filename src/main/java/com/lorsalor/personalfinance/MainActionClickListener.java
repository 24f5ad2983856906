package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Despite its name, this button cancels.
 */
class MainActionClickListener
implements View.OnClickListener
{
	final MainActivity activity;
	
	MainActionClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeCancelClick(activity);
	}
}
