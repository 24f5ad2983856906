/*
 * Draws each home-screen widget from values saved per widget ID in the default shared preferences.
 * updateOneWidget builds up to two text lines from address, city, state and country, falling back
 * to coordinates. It attaches a click intent that opens PersonalFinanceWidgetPressed with the
 * widget ID in its data URI, sets the street-view bitmap if one is stored as Base64, and then
 * pushes the views to AppWidgetManager. onUpdate runs it for every ID the system passes, and the
 * configuration activity calls it directly after saving a location.
 */
package com.lorsalor.personalfinance;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.RemoteViews;

import unnamed.GeneralFunctions;

public class PersonalFinanceWidgetProvider extends AppWidgetProvider {

	private static void enableButton(Context context, RemoteViews remoteView, int widgetId)
	{
		try
		{
			Intent intent = new Intent(context, PersonalFinanceWidgetPressed.class); // This is to give a different action for each widget
			// PendingIntent matching compares an intent's data but not its extras. Putting the ID
			// in the URI keeps the request-code-0 PendingIntents of different widgets from being
			// merged.
			intent.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(widgetId)));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			remoteView.setOnClickPendingIntent(R.id.personalfinance, pendingIntent);
		}
		catch (Exception ebutton)
		{
			GeneralFunctions.logError("PersonalFinanceWidgetProvider.enableButton", ebutton.toString());
		}
	}
	
	public static void updateOneWidget(Context context, int widgetId)
	{
		SharedPreferences prefs = null;
		RemoteViews remoteView = null;
		try { remoteView = new RemoteViews(context.getPackageName(), R.layout.personalfinance); }
		catch (Exception eremote) { }
		try { prefs = PreferenceManager.getDefaultSharedPreferences(context); } catch (Exception epref) { }
		if (remoteView != null)
		{
			String countryName = "";
			try { countryName = prefs.getString("wcn"+widgetId, ""); }
			catch (Exception eCountryName) { }
			if (countryName == null) countryName = "";
			String stateName = "";
			try { stateName = prefs.getString("wsn"+widgetId, ""); }
			catch (Exception eStateName) { }
			if (stateName == null) stateName = "";
			String city = "";
			try { city = prefs.getString("wc"+widgetId, ""); }
			catch (Exception eCity) { }
			if (city == null) city = "";
			String address = "";
			try { address = prefs.getString("wa"+widgetId, ""); }
			catch (Exception eAddress) { }
			if (address == null) address = "";

			// A missing "svs" key reads as 0, and the image is drawn only when it is 1.
			int streetViewStatus = -1;
			try { streetViewStatus = prefs.getInt("svs"+widgetId, 0); } catch (Exception est) { }
			
			int displayLines = 0;
			// Address should be the first line
			if (address.length() > 0) { displayLines = 1; }
			else address = "";
			// Example: address "", city "Paris", state "", country "France" gives "Paris\nFrance"
			// with two lines. With both an address and a city set, the count is already 2, so
			// state, country and coordinates are skipped.
			if (city.length() > 0) { if (displayLines > 0) address += "\n"; displayLines++; address += city; }
			// (state - only if fewer than 2 lines)
			if ((displayLines < 2) && (stateName.length() > 0)) { if (displayLines > 0) address += "\n"; displayLines++; address += stateName; }
			// (country - only if fewer than 2 lines)
			if ((displayLines < 2) && (countryName.length() > 0)) { if (displayLines > 0) address += "\n"; displayLines++; address += countryName; }
            // Coordinates fill a free slot only when at least one is non-zero. They add two text
            // lines but count as one. Example: only "France" saved gives "France\nLat:…\nLon:…".
            if (displayLines < 2) // Displaying latitude and longitude
            {
            	float latd = 0, lond = 0;
        		try { latd = prefs.getFloat("lat"+widgetId, 0); }
                catch (Exception eLatitude) { }
        		try { lond = prefs.getFloat("lon"+widgetId, 0); }
                catch (Exception eLongitude) { }
                if ((latd != 0) || (lond != 0))
                {
                    if (displayLines > 0) address += "\n";
                    address += "Lat:"+latd+"\n"+"Lon:"+lond;
                    displayLines++;
                }
            }
			// With nothing saved at all, the widget shows the unknown-location string.
			if (displayLines <= 0) address = context.getString(R.string.unknown_location);
			remoteView.setTextViewText(R.id.address, address);
			remoteView.setImageViewResource(R.id.grid_image, R.drawable.location_widget);
			enableButton(context, remoteView, widgetId);
			
			if (streetViewStatus == 1)
			{
				// Street view image is stored as a Base64 string
				int errSt = 1;
				try
				{
					String encodedImage = prefs.getString("sv"+widgetId, "");
					errSt = 2;
					byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
					errSt = 3;
					Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					errSt = 5;
					remoteView.setImageViewBitmap(R.id.streetview, bmp);
				}
				catch (Exception eSV)
				{
					GeneralFunctions.logError("PersonalFinanceWidgetProvider.updateOneWidget-1", "errstage="+errSt+", e="+eSV.toString());
				}
			}
			
			// updateStage plays the same role: 1 means getInstance failed, and 2 means
			// updateAppWidget failed.
			int updateStage = 1;
			try
			{
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				updateStage = 2;
				appWidgetManager.updateAppWidget(widgetId, remoteView);
			}
			catch (Exception e)
			{
				GeneralFunctions.logError("PersonalFinanceWidgetProvider.updateOneWidget-2", "errstage="+updateStage+", e="+e.toString());
			}
		}
	}
        
	@Override
    public void onReceive(Context context, Intent intent)
	{
		// The base AppWidgetProvider dispatches update broadcasts to onUpdate below.
		super.onReceive(context, intent);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Each widget is redrawn on its own from its own preference keys.
        for (int i = 0; i < appWidgetIds.length; i++)
            updateOneWidget(context, appWidgetIds[i]);
    }
}
