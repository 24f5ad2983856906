package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Forwards the main button to the confirm action.
 */
class MainButtonClickListener
implements View.OnClickListener
{
	final MainActivity activity;

	MainButtonClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View view)
	{
		MainActivity.invokeConfirmClick(activity);
	}
}
