/*
 * Click handler that opens the market URL from GeneralFunctions in a view intent, then closes
 * Main.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import unnamed.GeneralFunctions;

class DownloadClickListener
implements View.OnClickListener
{
    final Main main;
    
	DownloadClickListener(Main main)
	{
		this.main = main;
	}

	@Override public void onClick(View v)
	{
		GeneralFunctions.logInfo("Main.onCreate", "download");
		Uri uriUrl = Uri.parse(GeneralFunctions.getMarketUrl());
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		main.startActivity(launchBrowser);
		// finish runs after startActivity, so Main does not stay on the back stack behind the
		// launched viewer.
		main.finish();
	}
}
