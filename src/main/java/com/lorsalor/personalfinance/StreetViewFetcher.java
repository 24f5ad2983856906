package com.lorsalor.personalfinance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

/**
 * Fetches one Street View image off the UI thread, then stores it in preferences for the widget.
 */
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
			// the display size is read, but a fixed 256x256 image is requested
			Display display = configuration.getWindowManager().getDefaultDisplay();
			display.getWidth();
			display.getHeight();
			GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.streetView", "w=256, h=256");
			PersonalFinanceWidgetConfiguration.getFlags(configuration);
			PersonalFinanceWidgetConfiguration.getStatus(configuration);
			String keyPrefix = AppGlobals.apiKeyPrefix;
			String keyPrefixCopy = AppGlobals.apiKeyPrefix;
			// The heading comes from getFlags and the pitch from getStatus of the configuration.
			URL url = new URL(
				"https://maps.googleapis.com/maps/api/streetview" +
				"?size=256x256" +
				"&location=" + latitude + "," + longitude +
				"&fov=90" +
				"&heading=" + PersonalFinanceWidgetConfiguration.getFlags(configuration) +
				"&pitch=" + PersonalFinanceWidgetConfiguration.getStatus(configuration) +
				"&key=" + AppGlobals.apiKeyPart1 + AppGlobals.apiKeyPart2);
			HttpURLConnection icon = (HttpURLConnection) url.openConnection();
			icon.setRequestMethod("GET");

			icon.setRequestProperty("User-Agent", "Mozilla/5.0");
			int responseCode = icon.getResponseCode();
			// Only a 200 reply stores the image and notifies the handler. An exception writes the
			// failed status 2 and sends no message.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				int x = PersonalFinanceWidgetConfiguration.getStateId(configuration);
				GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.streetView", "length="+x);
				// A body that cannot be decoded gives null here. The NullPointerException that
				// follows is caught below.
				Bitmap bitmap = BitmapFactory.decodeStream(icon.getInputStream());
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				// The image is stored as base64 JPEG at quality 100 under "sv" plus the widget id.
				// "svs" is set to 1 for success.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
				byte[] jpeg = byteStream.toByteArray();
				String encoded = Base64.encodeToString(jpeg, Base64.DEFAULT);
				GeneralFunctions.saveStringPreference(configuration, "sv" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), encoded);
				GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 1);
				Message msg = new Message();
				msg.obj = "OK";
				handler.sendMessage(msg);
			}
			else
			{
				// Status 2 marks a failed request. The older "sv" image is left unchanged.
				GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 2);
				GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.streetView", "GET request did not work "+ responseCode);
			}
			icon.disconnect();
		}
		catch (Throwable ex)
		{
			GeneralFunctions.saveIntPreference(configuration, "svs" + PersonalFinanceWidgetConfiguration.getWidgetId(configuration), 2);
			GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.streetView", ex.toString());
		}
	}
}
