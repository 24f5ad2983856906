/*
 * Plain mutable static fields that many classes read and write directly; their initial values are
 * the fallbacks readIntPreference uses when a setting is missing or unreadable.
 */
package unnamed;

/**
 * State shared by the screens and tasks of the app, loaded from the saved settings by
 * GeneralFunctions.initGlobalsIfNeeded.
 */
public class AppGlobals {

    // settings (1 street / 2 satellite; providers 1 OpenStreetMap or USGS, 2 ArcGIS)
    public static String language = "";
    public static String searchLanguage = "";
    public static int secureConnection = 0;
    public static int mapProvider = 1;
    public static int satelliteMapProvider = 2;
    public static int mapType = 1;
    public static boolean restartRequired = false;
    public static boolean mapProviderChanged = false;

    // 1 Google Places and the activity's own lookup, 2 OpenStreetMap and AddressFormatter
    public static int searchProvider = 2;

    // the picked point, the map point and the device position
    public static double actionLatitude;
    public static double actionLongitude;
    /**
     * MapLocationLookupTask compares these with its snapshot to detect a move; MarkerOverlay
     * overwrites them when a search or history marker is tapped.
     */
    public static double mapLat;
    public static double mapLon;
    public static double myLatitude;
    public static double myLongitude;
    public static int locationSource;

    /**
     * locatedPlace is filled by AddressLookupTask and currentPlace by MapLocationLookupTask, which
     * replaces a null value with an empty PlaceInfo.
     */
    public static PlaceInfo locatedPlace;
    public static PlaceInfo currentPlace;
    public static String myAddress = "";
    public static String currentAddress = "";
    public static long lastUpdateMillis;

    public static double[] historyLats;
    public static double[] historyLons;
    public static int[] historyCounts;

    // The Street View key is not part of the app; the parts stay empty.
    public static String apiKeyPart1 = "";
    public static String apiKeyPart2 = "";
}
