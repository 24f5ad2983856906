/*
 * Click handler that ends the GetCurrentLocation screen with RESULT_CANCELED and an empty result
 * intent, so the caller gets no location back.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class GetCurrentLocationCancelListener
implements View.OnClickListener
{
	final GetCurrentLocation location;
	
	GetCurrentLocationCancelListener(GetCurrentLocation location)
	{
		this.location = location;
	}

	@Override public void onClick(View v)
	{
		Intent resultIntent = new Intent();
		this.location.setResult(Activity.RESULT_CANCELED, resultIntent);
		this.location.finish();
	}
}
