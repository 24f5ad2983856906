/*
 * Keeps the application context in a static field when the process starts, so code without a
 * Context can reach it through getAppContext. It returns null until onCreate has run.
 */
package com.lorsalor.personalfinance;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {

    private static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }
	
	@Override
	public void onCreate()
	{
        super.onCreate();
		MyApp.appContext = getApplicationContext();
	}
}
