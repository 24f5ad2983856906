/*
 * Click listener that passes every tap on its view to MainActivity.invokeCancelClick, together
 * with the activity given at construction.
 */
package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Forwards the cancel button to the cancel action.
 */
class CancelLocationClickListener
implements View.OnClickListener
{
	final MainActivity activity;
	
	CancelLocationClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View v)
	{
		MainActivity.invokeCancelClick(activity);
	}
}
