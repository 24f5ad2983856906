/*
 * Static Robolectric helpers that set up the emulated device and drive asynchronous work. The
 * setup helpers change shadows of the application's package and location managers before an
 * activity is built. waitFor and settle then pump the main looper with real sleeps, because
 * background threads post their results back to it.
 */
package com.lorsalor.personalfinance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/**
 * What the host gives the app under Robolectric: the stand-in servers, HandWallet, the device
 * position, and time for the background work.
 */
public final class AppTestSupport
{
	private AppTestSupport() {}

	public static void startStandIn()
	{
		StandInServer.start();
	}

	/** Installs HandWallet at the given version, with a launcher activity. */
	public static void installHandWallet(int versionCode)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "lorsalor.handwallet";
		info.versionCode = versionCode;
		// The package record lets getAppVersionCode see versionCode; installing again with another
		// version replaces it, as LauncherTest does with 20 and then 26.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("lorsalor.handwallet");
		// The launcher entry lets an intent aimed at the package resolve to an activity, so the
		// app can open it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, resolveInfo());
	}

	private static android.content.pm.ResolveInfo resolveInfo()
	{
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "lorsalor.handwallet";
		ri.activityInfo.name = "lorsalor.handwallet.Main";
		return ri;
	}

	/** Turns the network provider on with a last known position. */
	public static void setDevicePosition(double lat, double lon)
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// Also becomes the provider's last known location.
		shadowOf(lm).simulateLocation(location);
	}

	/** Turns every location provider off. */
	public static void setNoLocationProvider()
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	/** Runs the main looper until the condition holds (background threads post back to it), 10 s at most. */
	public static boolean waitFor(BooleanSupplier condition)
	{
		// 200 rounds of 50 ms give the 10 s cap; the looper is idled before each check, so results
		// posted back are applied first.
		for (int i = 0; i < 200; i++)
		{
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
			try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
		// Timing out returns false instead of throwing; callers wrap the call in assertTrue.
		return false;
	}

	/** Lets the background work started so far finish, and runs what it posted back. */
	public static void settle()
	{
		// 30 rounds of 50 ms give about 1.5 s of idling; the extra idle afterwards runs what was
		// posted during the last sleep.
		for (int i = 0; i < 30; i++)
		{
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
		ShadowLooper.idleMainLooper();
	}
}
