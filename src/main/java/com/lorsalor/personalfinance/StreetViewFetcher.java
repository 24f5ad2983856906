/*
 * Runnable that downloads a 256x256 street-level image for one widget position and stores it in
 * preferences. The URL carries the coordinates plus the configuration's heading and pitch. A 200
 * reply is decoded, re-encoded as JPEG, Base64-encoded and saved, a status of 1 is saved, and the
 * handler is told. Any other reply or an exception saves status 2 instead. It blocks on the
 * network, so it must run off the main thread.
 */
package com.lorsalor.personalfinance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class StreetViewFetcher
implements Runnable 
{
	final double latitude;
	final double longitude;
	final PersonalFinanceWidgetConfiguration configuration;
	final Handler handler;
	
	StreetViewFetcher(
		PersonalFinanceWidgetConfiguration configuration,
		double latitude,
		double longitude,
		Handler handler)
	{
		this.configuration = configuration;
		this.latitude = latitude;
		this.longitude = longitude;
		this.handler = handler;
	}

	@Override public void run()
	{
		try
		{
			GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.streetView", "w=256, h=256");
			// Doubles are joined with their default string form, e.g. 40.5 and -73.25 give
			// location=40.5,-73.25.
			URL url = new URL(
				"https://maps.googleapis.com/maps/api/streetview" +
				"?size=256x256" +
				"&location=" + latitude + "," + longitude +
				"&fov=90" +
				"&heading=" + PersonalFinanceWidgetConfiguration.getHeading(configuration) +
				"&pitch=" + PersonalFinanceWidgetConfiguration.getPitch(configuration) +
				"&key=" + AppGlobals.apiKeyPart1 + AppGlobals.apiKeyPart2);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			int responseCode = connection.getResponseCode();
			// Only a 200 reply stores the image and notifies the handler. An exception writes the
			// failed status 2 and sends no message.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.streetView", "length="+PersonalFinanceWidgetConfiguration.getStateId(configuration));
				Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				// Quality 100 keeps the re-encoded JPEG close to the decoded image; decodeStream
				// returns null for undecodable data, which throws here and ends as status 2.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
				byte[] jpeg = byteStream.toByteArray();
				String encoded = Base64.encodeToString(jpeg, Base64.DEFAULT);
				// Keys are per widget, e.g. widget id 7 uses sv7 for the image and svs7 for its
				// status.
				GeneralFunctions.saveStringPreference(configuration, "sv" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), encoded);
				GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 1);
				Message msg = new Message();
				msg.obj = "OK";
				handler.sendMessage(msg);
			}
			else
			{
				GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 2);
				GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.streetView", "GET request did not work "+ responseCode);
			}
			connection.disconnect();
		}
		catch (Throwable ex)
		{
			GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 2);
			GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.streetView", ex.toString());
		}
	}
}
