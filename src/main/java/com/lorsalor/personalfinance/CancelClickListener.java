/*
 * Click handler that logs the cancel choice and closes the Main activity it was built with.
 */
package com.lorsalor.personalfinance;

import android.view.View;

import unnamed.GeneralFunctions;

class CancelClickListener
implements View.OnClickListener 
{
	final Main main;
	
	CancelClickListener(Main main)
	{
		this.main = main;
	}

	@Override public void onClick(View v)
	{
		GeneralFunctions.logInfo("Main.onCreate", "cancel");
		main.finish();
	}
}
