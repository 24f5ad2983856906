/*
 * Runs the MainActivity search when the keyboard's search action is pressed in the search field.
 */
package com.lorsalor.personalfinance;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener
implements TextView.OnEditorActionListener
{
	final MainActivity activity;
	
	SearchEditorActionListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean onEditorAction(
		TextView v,
		int actionId,
		KeyEvent event)
	{
		// Other actions return false, so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			MainActivity.invokeSearchClick(activity);
			// Returning true marks the action consumed, so the keyboard does not also handle it.
			return true;
		}
		else
		{
			return false;
		}
	}
}
