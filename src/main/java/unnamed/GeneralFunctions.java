/*
 * Static helpers with no instances, shared by the screens. Settings flow from SharedPreferences
 * into AppGlobals once per process through initGlobalsIfNeeded, which then applies the language to
 * the resources of both contexts it is given. The web helpers build Nominatim and Google Places
 * URLs, fetch them with the blocking performHttpGet and parse the body as JSON, so on Android they
 * must run off the UI thread. buildAddressFromLocation and returnLocationResult turn a reverse
 * lookup into a PlaceInfo and hand it back as the activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: logs, settings, language, the partner app and the web services.
 */
public class GeneralFunctions {

    /**
     * Package of the partner app; getMarketUrl builds its store link from it.
     */
    private static final String HANDWALLET_PACKAGE = "lorsalor.handwallet";

    /**
     * Set on the first initGlobalsIfNeeded call and never cleared, so later calls skip reloading
     * for the life of the process.
     */
    private static boolean globalsLoaded = false;

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Records which screen started.
     */
    public static void sendLog(String where) {
        logInfo("sendLog", where);
    }

    /**
     * Loads the saved settings into AppGlobals once per process, then applies the language.
     */
    public static void initGlobalsIfNeeded(Context context, Context base) {
        if (globalsLoaded) {
            return;
        }
        // The flag is set before the reads, so even if loading throws, no later call retries it.
        globalsLoaded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A language handed in by the caller's intent wins over the saved one.
        if (AppGlobals.language.length() == 0) {
            AppGlobals.language = prefs.getString("language", "");
        }
        AppGlobals.searchLanguage = prefs.getString("searchlanguage", "");
        // Each int falls back to the current AppGlobals value, which on first load is its field
        // initializer, for example mapProvider 1.
        AppGlobals.secureConnection = readIntPreference(prefs, "mapSecuredConnection", AppGlobals.secureConnection);
        AppGlobals.mapProvider = readIntPreference(prefs, "mapProvider", AppGlobals.mapProvider);
        AppGlobals.satelliteMapProvider = readIntPreference(prefs, "satelliteMapProvider", AppGlobals.satelliteMapProvider);
        AppGlobals.mapType = readIntPreference(prefs, "mapType", AppGlobals.mapType);
        changeLanguageIfNeeded(context, base);
    }

    // The settings are saved as strings.
    private static int readIntPreference(SharedPreferences prefs, String key, int defaultValue) {
        try {
            return Integer.parseInt(prefs.getString(key, "" + defaultValue));
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public static void readLocaleFromIntent(Activity activity, Intent intent) {
        // A missing intent or extra changes nothing; an empty extra is stored, but
        // changeLanguageIfNeeded then does nothing.
        String language = intent == null ? null : intent.getStringExtra("language");
        if (language != null) {
            AppGlobals.language = language;
            changeLanguageIfNeeded(activity, activity.getBaseContext());
        }
    }

    public static void changeLanguageIfNeeded(Context context, Context base) {
        if (AppGlobals.language.length() == 0) {
            return;
        }
        Locale locale = new Locale(AppGlobals.language);
        // Only language codes are compared, so a region difference never triggers an update; when
        // they match, nothing is set.
        if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return;
        }
        Locale.setDefault(locale);
        // The caller's context and its base can hold separate Resources objects, so each non-null
        // one gets a copy of its configuration with the new locale.
        for (Context c : new Context[] { context, base }) {
            if (c != null) {
                Resources res = c.getResources();
                Configuration config = new Configuration(res.getConfiguration());
                config.setLocale(locale);
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
    }

    /**
     * 1 for a right-to-left layout, else 0.
     */
    public static int detectTextDirection(Context context) {
        // getLayoutDirection needs API 17; example: an Arabic layout gives 1, English gives 0.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : 0;
    }

    public static boolean isRtlLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Both he and iw are listed because Java's Locale may report Hebrew under either code;
        // matching ignores case.
        return indexOfStringIgnoreCase(language, new String[] { "he", "iw", "ar", "fa", "ur" }) >= 0;
    }

    public static void alignViewsRight(View view, boolean right) {
        // Recurses through every nested group; views that are neither groups nor text views, such
        // as images, keep their gravity.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                alignViewsRight(group.getChildAt(i), right);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
        }
    }

    /**
     * The installed version code of the package, -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getMarketUrl() {
        return "market://details?id=" + HANDWALLET_PACKAGE;
    }

    public static Uri getMarketUri() {
        return Uri.parse(getMarketUrl());
    }

    private static SharedPreferences.Editor editPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static void saveStringPreference(Context context, String key, String value) {
        // apply() updates the in-memory settings at once and writes to disk in the background, so
        // a reader right after sees the new value.
        editPreferences(context).putString(key, value).apply();
    }

    public static void saveIntPreference(Context context, String key, int value) {
        editPreferences(context).putInt(key, value).apply();
    }

    public static void saveLongPreference(Context context, String key, long value) {
        editPreferences(context).putLong(key, value).apply();
    }

    public static void saveFloatPreference(Context context, String key, float value) {
        editPreferences(context).putFloat(key, value).apply();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int indexOfStringIgnoreCase(String value, String[] values) {
        // Returns the first match, so duplicates give the lower index. Example: "AR" against
        // {"he","iw","ar"} gives 2. A null value matches nothing and gives -1.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isOnline(Context context) {
        return new ConnectivityChecker(context).isOnline();
    }

    /**
     * Blocking GET; returns the body as text and throws when the request fails.
     */
    public static String performHttpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Nominatim's usage policy asks for an identifying User-Agent.
            connection.setRequestProperty("User-Agent", "PersonalFinanceLocation/1.0");
            int responseCode = connection.getResponseCode();
            // Any status other than 200, even another 2xx, becomes an IOException naming the URL
            // and the code.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + responseCode);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read stops returning data, then decodes the whole body
            // as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static String getSearchLanguageParam(Context context) {
        // The context is not read. Example: searchLanguage "de" gives "&accept-language=de", and
        // an empty one gives "".
        return AppGlobals.searchLanguage.length() > 0 ? "&accept-language=" + AppGlobals.searchLanguage : "";
    }

    public static JSONArray getOsmSearchResults(Activity activity, String query) throws Exception {
        // Asks for up to 10 results with address parts and simplified GeoJSON outlines. The query
        // is URL-encoded, so "Herzl 5" is sent as Herzl+5. A body that is not a JSON array throws.
        return new JSONArray(performHttpGet("https://nominatim.openstreetmap.org/search?format=json&addressdetails=1&polygon_geojson=1&polygon_threshold=0.005&limit=10&q="
                + URLEncoder.encode(query, "utf-8") + getSearchLanguageParam(activity)));
    }

    public static JSONObject getGooglePlacesResults(double lat, double lon, String query, int radius) throws Exception {
        // Coordinates are appended in Java's default double form, for example
        // location=32.8129,34.9991; the radius goes out unchanged and the key is the two parts
        // joined.
        return new JSONObject(performHttpGet("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + lat + "," + lon
                + "&radius=" + radius + "&keyword=" + URLEncoder.encode(query, "utf-8") + "&key=" + AppGlobals.apiKeyPart1 + AppGlobals.apiKeyPart2));
    }

    /**
     * Blocking reverse lookup at street level. resultCount and status are 1 when the service
     * answered with a place, 0 otherwise.
     */
    public static PlaceInfo buildAddressFromLocation(int source, Activity activity, double lat, double lon, int[] countryIds, String[] countryCodes) {
        // Zoom 18 asks for street-level detail whatever the map's zoom; source is only used in the
        // log line.
        JSONObject result = AddressFormatter.requestReverseGeocode(activity, lat, lon, 18.0);
        PlaceInfo place = AddressFormatter.buildPerfectAddress(activity, result);
        // An error field in the answer means no place, so the counts stay as buildPerfectAddress
        // set them.
        if (result != null && !result.has("error")) {
            place.resultCount = 1;
            place.status = 1;
        }
        logInfo("GeneralFunctions.buildAddressFromLocation", "source=" + source + ", found=" + place.resultCount);
        return place;
    }

    /**
     * Hands the place back to the caller and closes the screen. A null place gives the
     * coordinates alone.
     */
    public static void returnLocationResult(Activity activity, PlaceInfo place, double lat, double lon) {
        Intent data = new Intent();
        if (place != null) {
            // Cast to long because the caller reads a long extra; an int extra would come back
            // from getLongExtra as the default.
            data.putExtra("countryID", (long) place.countryId);
            data.putExtra("city", place.city);
            data.putExtra("address", place.address);
            data.putExtra("countryName", place.country);
            data.putExtra("stateName", place.state);
        }
        data.putExtra("lat", lat);
        data.putExtra("lon", lon);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
