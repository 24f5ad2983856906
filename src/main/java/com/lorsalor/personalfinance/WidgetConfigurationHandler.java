/*
 * Handler that, on any message, such as the one StreetViewFetcher posts after saving an image,
 * redraws the configured widget through PersonalFinanceWidgetProvider.updateOneWidget.
 */
package com.lorsalor.personalfinance;

import android.os.Handler;
import android.os.Message;

import unnamed.GeneralFunctions;

class WidgetConfigurationHandler
extends Handler 
{
	final PersonalFinanceWidgetConfiguration configuration;
	
	WidgetConfigurationHandler(PersonalFinanceWidgetConfiguration configuration)
	{
		// The no-argument constructor binds to the creating thread's looper, so handleMessage runs
		// on that thread.
		super();
		this.configuration = configuration;
	}

	@Override public void handleMessage(Message msg)
	{
		GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.handleMessage", "got response");
		PersonalFinanceWidgetProvider.updateOneWidget(
			configuration,
			PersonalFinanceWidgetConfiguration.getWidgetId(configuration));
	}
}
