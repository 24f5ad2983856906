/*
 * Click listener whose every tap calls MainActivity.invokeConfirmClick with the activity it was
 * built with; the view argument is ignored.
 */
package com.lorsalor.personalfinance;

import android.view.View;

/**
 * Forwards the confirm button to the confirm action.
 */
class ConfirmLocationClickListener
implements View.OnClickListener
{
	final MainActivity activity;

	ConfirmLocationClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick(View view)
	{
		MainActivity.invokeConfirmClick(activity);
	}
}
