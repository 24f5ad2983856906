package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.lorsalor.personalfinance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

/**
 * Builds formatted address strings from Nominatim reverse geocode JSON data
 * and draws the boundary of a result's area on a map.
 */
public abstract class AddressFormatter {

    // -------------------------------------------------------------------------
    // Settlement names in Hebrew. A result with country id 275 whose city or
    // village is listed here is assigned country id 376.
    // -------------------------------------------------------------------------
    private static final Set<String> hebrewSettlementNames = new HashSet<String>(Arrays.asList(
            "אריאל", "מעלה אדומים", "ביתר עילית", "מודיעין עילית", "קרית ארבע", "אפרת", "אלון שבות", "כפר עציון",
            "ראש צורים", "מגדל עוז", "נווה דניאל", "תקוע", "נוקדים", "אלעזר", "מעלה עמוס", "גבעת זאב", "כוכב יעקב",
            "פסגות", "בית אל", "עפרה", "שילה", "עלי", "טלמון", "נחליאל", "חשמונאים", "מכמש", "כוכב השחר", "קדומים",
            "קרני שומרון", "אלקנה", "אורנית", "שערי תקווה", "צופים", "יצהר", "איתמר", "הר ברכה", "עינב", "אבני חפץ",
            "צופים", "פדואל", "ברוכין", "רחלים", "עתניאל", "סוסיא", "מעון", "כרמל", "שמעה", "טנא עומרים",
            "מעלה אפרים", "פצאל", "משואה", "בקעות", "חמדת", "רועי"));

    // -------------------------------------------------------------------------
    // English transliterations of the settlement names, used the same way when
    // Nominatim returns the name in English rather than Hebrew.
    // -------------------------------------------------------------------------
    private static final Set<String> westBankSettlements = new HashSet<String>(Arrays.asList(
            "Ariel", "Ma'ale Adumim", "Maale Adumim", "Beitar Illit", "Modi'in Illit",
            "Modiin Illit", "Kiryat Arba", "Efrat", "Alon Shvut", "Kfar Etzion",
            "Rosh Tzurim", "Migdal Oz", "Neve Daniel", "Tekoa", "Nokdim", "Elazar",
            "Ma'ale Amos", "Maale Amos", "Givat Ze'ev",
            "Givat Zeev", "Kochav Ya'akov", "Kochav Yaakov", "Psagot", "Beit El", "Ofra", "Shilo", "Eli"
            , "Talmon", "Nachliel", "Hashmonaim", "Ma'ale Mikhmas",
            "Maale Mikhmas", "Kochav HaShahar", "Kochav Hashahar", "Kedumim", "Karnei Shomron",
            "Elkana", "Oranit", "Sha'arei Tikva", "Shaarei Tikva", "Tzufim", "Yitzhar", "Itamar", "Har Bracha", "Enav",
            "Avnei Hefetz", "Peduel", "Brukhin", "Rechelim", "Otniel", "Susya", "Ma'on", "Maon", "Carmel", "Shim'a",
            "Shima", "Tene Omarim", "Ma'ale Efraim", "Maale Efraim", "Peza'el", "Pezael", "Massua", "Beka'ot",
            "Bekaot", "Hemdat", "Ro'i", "Roi"
    ));


    /**
     * Constructs a {@code PlaceInfo} object from a Nominatim reverse-geocode JSON result.
     *
     * @param act activity whose resources are used
     * @param obj Nominatim reverse geocode {@code JSONObject}; null returns a
     *            {@code PlaceInfo} with the unknown-location text
     * @return populated {@code PlaceInfo}
     */
    public static PlaceInfo buildPerfectAddress(Activity act, JSONObject obj) {

        // The unknown-location text is set first, so the early returns below still give a usable
        // label.
        PlaceInfo place = new PlaceInfo();
        String unknown = (String) act.getText(R.string.unknown_location);
        place.address = unknown;

        // A null result, as returned on any failed request, keeps the unknown text and countryId
        // at its default.
        if (obj == null)
            return place;

        // The empty default plus trim makes missing and whitespace-only fields both count as
        // absent.
        String name = obj.optString("name", "").trim();
        String display_name = obj.optString("display_name", "").trim();

        // Name falls back through amenity, shop, then leisure; the first non-empty one wins.
        if (name.length() == 0) {
            name = obj.optString("amenity", "").trim();

            if (name.length() == 0) {
                name = obj.optString("shop", "").trim();

                if (name.length() == 0) {
                    name = obj.optString("leisure", "").trim();
                }
            }
        }

        // Text shown when the result carries no address details
        String fallbackName;

        // Order of preference: name, then display_name, then the unknown text.
        if (name.length() == 0) {
            if (display_name.length() == 0) {
                fallbackName = unknown;
            } else {
                fallbackName = display_name;
            }
        } else {
            fallbackName = name;
        }

        JSONObject address = null;

        // getJSONObject throws when "address" is missing or is not an object; the catch leaves
        // address null.
        try {
            address = obj.getJSONObject("address");

        } catch (Throwable ignored) {
        }

        if (address == null) {
            place.address = fallbackName;
            return place;
        }

        // Build the candidate label list; entries are appended in display order
        // and may be skipped if they duplicate a part already collected.
        List<String> addrStrings = new ArrayList<String>();
        Resources r = act.getResources();
        // Parallel arrays: the code found at an index in countriesCodes maps to the id at the same
        // index in countriesIDs.
        int countries_ids[] = r.getIntArray(R.array.countriesIDs);
        String countries_codes[] = r.getStringArray(R.array.countriesCodes);

        // Country
        String country_code = address.optString("country_code", "").trim();
        int index = GeneralFunctions.indexOfStringIgnoreCase(country_code, countries_codes);

        // An unknown or empty country code is logged and gives countryId 0, which matches no
        // special rule below.
        if (index >= 0) {
            place.countryId = countries_ids[index];
        } else {
            GeneralFunctions.logError("MainActivity.buildPerfectAddress", "unknown country " + country_code);
            place.countryId = 0;
        }

        String road = address.optString("road", "").trim();
        String house_number = address.optString("house_number", "").trim();
        String village = address.optString("village", "").trim();
        String city = address.optString("city", "").trim();

        // City resolution order is city, town, village, municipality. With only village "X", city
        // and cityDisplay both become "X".
        if (city.length() == 0) {
            city = address.optString("town", "").trim();

            if (city.length() == 0) {
                // If neither city nor town is present, use the village, else the municipality
                if (village.length() == 0) {
                    city = address.optString("municipality", "").trim();
                } else {
                    city = village;
                }
            }
        }

        // Prefix the village when it differs from the city.
        String cityDisplay = city;

        // Example: village "A" with town "B" gives "A, B". The comparison ignores case, so an
        // equal village is not repeated.
        if (village.length() > 0 && !city.equalsIgnoreCase(village)) {
            cityDisplay = new StringBuilder(village).append(", ").append(city).toString();
        }

        // If the city holds both the Hebrew and the Arabic name of Jerusalem,
        // keep just the Hebrew name
        final String MIXED_NAME_SEP = " | ";

        // Only an exact match, ignoring case, of the combined name is reduced to the Hebrew name.
        if (cityDisplay.equalsIgnoreCase("ירושלים" + MIXED_NAME_SEP + "القدس")) {
            place.city = "ירושלים";
        } else {
            place.city = cityDisplay;
        }

        String neighbourhood = address.optString("neighbourhood", "").trim();
        String suburb = address.optString("suburb", "").trim();
        String quarter = address.optString("quarter", "").trim();
        String residential = address.optString("residential", "").trim();
        String state_district = address.optString("state_district", "").trim();
        String county = address.optString("county", "").trim();
        String region = address.optString("region", "").trim();
        String country = address.optString("country", "").trim();

        // For country id 275, move listed settlements to country id 376.
        if (place.countryId == 275) {
            // The country text set here is the same string tested at the country step, so the
            // country is then shown only when two other parts exist.
            if (hebrewSettlementNames.contains(city)) {
                place.countryId = 376;
                country = "ישראל";
            } else if (westBankSettlements.contains(city)) {
                place.countryId = 376;
                country = "ישראל";
            } else if (!village.isEmpty() && (hebrewSettlementNames.contains(village) || westBankSettlements.contains(village))) {
                place.countryId = 376;
                country = "ישראל";
            }
        }

        place.country = country;
        String state = address.optString("state", "").trim();
        place.state = state;

        // The state code decides whether the state is left out of the area text when the addresstype is "state".
        String state_code = getStateCode(address, "");
        // Stored even when it goes unused in the text below.
        place.stateCode = state_code;

        String addresstype = obj.optString("addresstype", "").trim();

        // A numeric road is a road number; prefix it with the Hebrew word for road
        String roadDescription = road;

        // Only all-digit roads are prefixed: "90" becomes "כביש 90", while "90a" stays as it is.
        if (isNumeric(road)) {
            roadDescription = "כביש " + road;
        }

        // The *_index values record list positions that also go into the area text; -1 means the
        // part was not added.
        int store_name_index = -1;

        // For POI (Point of Interest), add business name, if Nominatim returned it.
        if (name.length() > 0) {
            // Ensure the name is not just a number and not an exact duplicate of any other part
            if (!isNumeric(name) && differsFromAll(name, road, roadDescription, house_number, cityDisplay, city, village, country)) {
                store_name_index = addrStrings.size();
                addrStrings.add(name);
            }
        }

        int street_name_index = -1;

        // Add street and house number to address string, if Nominatim returned.
        if (road.length() > 0) {
            street_name_index = addrStrings.size();

            // Example: road "Herzl" with number "5" gives "Herzl 5".
            if (house_number.length() > 0) {
                // The number goes after the road name
                addrStrings.add(roadDescription + " " + house_number);
            } else {
                addrStrings.add(roadDescription);
            }
        } else if (house_number.length() > 0) {
            // If we only have a number and no road, it might be a building number
            String houseLabel = house_number;

            // A non-numeric house number such as "5a" is used without the prefix.
            if (isNumeric(house_number)) {
                houseLabel = "בית " + house_number;// Building number
            }

            street_name_index = addrStrings.size();
            addrStrings.add(houseLabel);
        }

        // With fewer than two parts so far, add the neighbourhood/quarter/suburb/residential area,
        // but only if it differs from the city names
        int preferred_item_index = -1;

        // At most one of neighbourhood, quarter, suburb and residential is added, in that
        // priority, and none once two parts are collected.
        if (addrStrings.size() < 2) {

            if (neighbourhood.length() > 0 && differsFromAll(neighbourhood, cityDisplay, city, village)) {
                preferred_item_index = addrStrings.size();
                addrStrings.add(neighbourhood);

            } else if (quarter.length() > 0 && differsFromAll(quarter, cityDisplay, city, village)) {
                preferred_item_index = addrStrings.size();
                addrStrings.add(quarter);

            } else if (suburb.length() > 0 && differsFromAll(suburb, cityDisplay, city, village)) {
                preferred_item_index = addrStrings.size();
                addrStrings.add(suburb);

            } else if (residential.length() > 0 && differsFromAll(residential, cityDisplay, city, village)) {
                preferred_item_index = addrStrings.size();
                addrStrings.add(residential);
            }
        }

        // City/town (with Village if applicable)
        if (cityDisplay.length() > 0) {
            // For Jerusalem with both names, add just the Hebrew name
            if (cityDisplay.equalsIgnoreCase("ירושלים" + MIXED_NAME_SEP + "القدس")) {
                addrStrings.add("ירושלים");
            } else {
                addrStrings.add(cityDisplay);
            }
        }

        // County
        // Adding the county only if it's different from the city and place names
        if (addrStrings.size() < 3 && county.length() > 0 && differsFromAll(county, cityDisplay, city, village, name)) {
            addrStrings.add(county);
        }

        // Adding the state district only if it's different from the city, county and place names
        if (addrStrings.size() < 3 && state_district.length() > 0 && differsFromAll(state_district, cityDisplay, city, village, county, name)) {
            addrStrings.add(state_district);
        }

        // Adding the region only if it's different from the names already considered
        if (addrStrings.size() < 3 && region.length() > 0 && differsFromAll(region, cityDisplay, city, village, county, state_district, name)) {
            addrStrings.add(region);
        }

        // The state is only added for large countries
        int state_index = -1;

        // Besides the size limit, the state needs a large-country code and must differ from every
        // part considered before it.
        if (addrStrings.size() < 3 && isLargeCountry(country_code) && state.length() > 0 && differsFromAll(state, cityDisplay, city, village, county, state_district, region, name)) {
            state_index = addrStrings.size();
            addrStrings.add(state);
        }

        // Country
        if (country.length() > 0) {
            // For Israel, only show if we have at least two other elements.
            if (addrStrings.size() >= 2 || !country.equalsIgnoreCase("ישראל")) {
                addrStrings.add(country);
            }
        }

        StringBuilder sbDetails = new StringBuilder();
        StringBuilder sbArea = new StringBuilder();

        // Two strings are generated: the full address details and the area text:
        for (int i = 0; i < addrStrings.size(); i++) {
            // Caps both strings at four parts.
            if (i >= 4) {
                break;    // At most four elements are used.
            }

            if (sbDetails.length() > 0) {
                sbDetails.append(", ");
            }

            sbDetails.append(addrStrings.get(i));

            // Add to the area text if:
            // 1. Not (addresstype="state" AND we have state_code AND it's a Federal country)
            // 2. Index is store_name, street, preferred local, or state (if applicable)
            boolean isLargeCountryWithStateCode = isLargeCountry(country_code) && state_code.length() > 0 && !needsRegion(country_code);
            // The state reaches the area text only for large non-federal codes: es, it, gb, id and
            // cn.
            boolean showStateInArea = (i == state_index && state_index >= 0) && needsRegion(country_code);

            // For addresstype "state" in a large federal country with a state code, the area text
            // stays empty. Otherwise it takes only the name, street, local-area and qualifying
            // state parts, never the city or country.
            if ((!addresstype.equalsIgnoreCase("state") || !isLargeCountryWithStateCode) && (i == store_name_index || i == street_name_index || i == preferred_item_index || showStateInArea)) {
                if (sbArea.length() > 0) {
                    sbArea.append(", ");
                }

                sbArea.append(addrStrings.get(i));
            }
        }

        // If nothing was appended, use the display name or the unknown string
        if (sbDetails.length() == 0) {
            // Reached only when no parts were collected at all.
            sbDetails.append(display_name.length() == 0 ? unknown : display_name);
        }

        place.address = sbDetails.toString();
        // May be empty, for example when only the city and country were found.
        place.area = sbArea.toString();

        return place;
    }

    /**
     * Extracts the state-level code (2-3 letters) from Nominatim address details.
     * <p>
     * Uses {@code ISO3166-2-lvl4} and falls back to {@code state_code}.
     * Example: "NY" (from "US-NY").
     *
     * @param addressDetails Nominatim address JSONObject
     * @param fallbackState not used
     * @return state code (2-3 letters) or empty string if not found
     */
    private static String getStateCode(JSONObject addressDetails, String fallbackState) {
        // 1. Try ISO3166-2-lvl4
        String iso = addressDetails.optString("ISO3166-2-lvl4", "").trim();
        // Example: "US-NY" gives "NY". Only the text after the first dash is used, and a code
        // outside 2–3 characters falls through to state_code.
        if (iso.contains("-")) {
            String code = iso.split("-")[1].toUpperCase();
            if (code.length() >= 2 && code.length() <= 3) return code;
        }

        // 2. Try state_code
        String code = addressDetails.optString("state_code", "").trim().toUpperCase();
        if (code.length() >= 2 && code.length() <= 3) return code;

        // Returned when neither field yields a 2–3 character code.
        return "";
    }

    /**
     * Fetches the reverse-geocoding result for the given position and zoom level,
     * then formats it into a {@code PlaceInfo}.
     *
     * <p><b>Blocking</b>: this method makes a synchronous HTTP request and must
     * be called from a background thread.
     *
     * @param act the Activity instance
     * @param lat  the location's latitude
     * @param lon  the location's longitude
     * @param mapZoom calling map's zoom level (used to choose the API zoom parameter)
     * @return populated {@code PlaceInfo}, with the unknown-location text on failure
     */
    public static PlaceInfo fetchAddress(Activity act, double lat, double lon, double mapZoom) {

        JSONObject obj = requestReverseGeocode(act, lat, lon, mapZoom);
        PlaceInfo place = buildPerfectAddress(act, obj);

        return place;
    }

    /**
     * Requests the reverse geocode JSON from Nominatim API.
     * 
     * <p><b>Blocking</b>: this method makes a synchronous HTTP request and must
     * be called from a background thread.
     * 
     * @param context the Context instance
     * @param lat the location's latitude
     * @param lon the location's longitude
     * @param mapZoom calling map's zoom level (used to choose the API zoom parameter)
     * @return JSONObject with reverse geocode result, or null if failed
     */
    public static JSONObject requestReverseGeocode(Context context, double lat, double lon, double mapZoom) {

        int zoom;
        String polygon_geojson;

        // Below map zoom 5 ask at zoom 1, up to 12 use the map zoom, both with the
        // area polygon; otherwise ask at zoom 18 without the polygon.
        if (mapZoom < 5.0) {
            zoom = 1;
            polygon_geojson = "1";
        } else if (mapZoom <= 12.0) {
            zoom = (int) mapZoom;
            polygon_geojson = "1";
        } else {
            zoom = 18;
            polygon_geojson = "0";
        }

        JSONObject jObj;

        try {
            // The polygon is requested only when wanted, with polygon_threshold to simplify its
            // outline.
            String params = polygon_geojson.equals("1") ? "&polygon_geojson=1&polygon_threshold=0.005" : "";
            String languageParam = GeneralFunctions.getSearchLanguageParam(context);

            // Locale.US keeps a decimal point in lat and lon whatever the device locale; %f writes
            // six decimals.
            String strResult = GeneralFunctions.performHttpGet(String.format(Locale.US, "https://nominatim.openstreetmap.org/reverse?format=json"
                    + params + "&lat=%f&lon=%f&zoom=%d&addressdetails=1" + languageParam, lat, lon, zoom));

            // Generate a json object based on the string given.
            jObj = new JSONObject(strResult);

        } catch (Throwable e) {
            // Any failure, whether network or JSON parsing, yields null, which buildPerfectAddress
            // turns into the unknown text.
            return null;
        }

        return jObj;
    }

    /**
     * Returns {@code true} for large countries that are not federal.
     *
     * @param countryCode ISO 3166-1 alpha-2 code
     */
    private static boolean needsRegion(String countryCode) {
        // Every federal code is also a large country, so this is true only for es, it, gb, id and
        // cn.
        return isLargeCountry(countryCode) && !isFederalCountry(countryCode);
    }

    /**
     * Returns {@code true} if the country's administrative structure is federal (states/provinces).
     *
     * @param code ISO 3166-1 alpha-2 code
     */
    private static boolean isFederalCountry(String code) {
        // A null code gives false, and the match ignores case.
        if (code == null) return false;
        switch (code.toLowerCase()) {
            case "us":
            case "ca":
            case "au":
            case "br":
            case "in":
            case "de":
            case "ru":
            case "mx":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns {@code true} when the Nominatim result points at a precise place
     * (house, POI or a small bounding box), {@code false} when it only identifies
     * a larger area.
     *
     * @param obj Nominatim result JSONObject
     * @return true if the position is precise
     */
    public static boolean isPreciseLocation(JSONObject obj) {
        if (obj == null) {
            return false;
        }

        // A missing class or type becomes "" and matches none of the checks below.
        String osmClass = obj.optString("class", "");
        String osmType = obj.optString("type", "");

        // 1. Precise Point Location (House, Specific POI)
        if (osmType.equals("house") || osmType.equals("supermarket") || osmType.equals("mall")  ||
                osmType.equals("station") || osmType.equals("address") || osmType.equals("village") ||
                osmType.equals("hamlet") || osmType.equals("isolated_dwelling")) {
            return true;
        }

        // 2. Precise Classes (POIs like shops, amenities)
        if (osmClass.equals("building") || osmClass.equals("amenity") ||
                osmClass.equals("shop") || osmClass.equals("supermarket") ||
                osmClass.equals("craft") || osmClass.equals("mall") ||
                osmClass.equals("office") || osmClass.equals("tourism") ||
                osmClass.equals("leisure")) {
            return true;
        }

        // 3. Bounding Box Check
        // If the boundingbox is very small, it represents a street/POI rather than a large city/region.
        try {
            // Nominatim orders the box as minLat, maxLat, minLon, maxLon. getDouble also parses
            // numeric strings. A missing or short array throws, and that step is skipped.
            JSONArray bbox = obj.getJSONArray("boundingbox");
            double minLat = bbox.getDouble(0);
            double maxLat = bbox.getDouble(1);
            double minLon = bbox.getDouble(2);
            double maxLon = bbox.getDouble(3);
            
            double latDiff = Math.abs(maxLat - minLat);
            double lonDiff = Math.abs(maxLon - minLon);
            
            // A locality gets the larger threshold (in degrees).
            double threshold = osmType.equals("locality") ? 0.005 : 0.002;
            
            // Both spans must be under the threshold. Example: 0.001° by 0.0015° is precise, but
            // 0.001° by 0.003° is precise only for a locality.
            if (latDiff < threshold && lonDiff < threshold) {
                return true;
            }
        } catch (Throwable ignored) {}

        // 4. Fallback to Generic Exclusion
        if (osmClass.equals("boundary") || osmClass.equals("place") || osmClass.equals("highway")) {
             // If it wasn't caught by type, class or bounding box, it's too large/administrative.
             return false;
        }

        return false;
    }

    /**
     * Checks if a string consists only of digits.
     */
    private static boolean isNumeric(String str) {
        // Null and empty are not numeric. Character.isDigit also accepts non-ASCII digits.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns {@code true} if {@code var} does not case-insensitively equal any
     * of the provided {@code others}. Used as a de-duplication guard when
     * assembling the address label.
     *
     * @param var    candidate string to check
     * @param others strings to compare against
     * @return {@code true} when {@code var} differs from all of them
     */
    public static boolean differsFromAll(String var, String... others) {
        for (String other : others) {
            // A null var throws. A null entry in others never matches, because
            // equalsIgnoreCase(null) is false.
            if (var.equalsIgnoreCase(other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs an {@link AddressLookupTask} for the given position in a background thread.
     *
     * @param activity the Activity instance
     * @param lat    the location's latitude
     * @param lon    the location's longitude
     * @param mapZoom  calling map's zoom level (used to choose the API zoom parameter)
     * @param mapView   target map view
     * @param tvTarget text view in which to show the address
     */
    public static void startLookup(Activity activity, double lat, double lon, double mapZoom, MapView mapView, TextView tvTarget) {

        // Each call starts its own thread. AddressLookupTask takes the text view before the map
        // view, the reverse of this method's order.
        new Thread(new AddressLookupTask(activity, lat, lon, mapZoom, tvTarget, mapView)).start();
    }

    /**
     * Parses the {@code geojson} block of a Nominatim reverse-geocode response
     * and adds {@code Polygon} overlays to {@code mapView} showing the boundary of the
     * matched area.
     *
     * <p>Supports both {@code Polygon} and {@code MultiPolygon}.
     *
     * <p>Coordinate order: GeoJSON uses {@code [longitude, latitude]}, opposite
     * to OSMDroid's {@code GeoPoint(latitude, longitude)}.
     *
     * <p><b>UI-thread only</b>: calls {@link org.osmdroid.views.MapView#invalidate()}
     * when done.
     *
     * @param mapView map view on which to draw the polygon
     * @param obj     a Nominatim result {@code JSONObject}
     */
    public static void drawAreaPolygon(org.osmdroid.views.MapView mapView, JSONObject obj) {

        try {
            JSONObject geojson = obj.optJSONObject("geojson");

            // Results requested above map zoom 12 carry no geojson, so nothing is drawn for them.
            if (geojson != null) {
                String type = geojson.optString("type");
                JSONArray coordinates = geojson.optJSONArray("coordinates");

                if (coordinates == null) {
                    return;
                }

                Polygon polygon = new Polygon();
                polygon.setInfoWindow(null);
                polygon.setOnClickListener(new AreaClickListener());
                // Alpha 75 of 255 gives a red fill at about 29% opacity.
                polygon.getFillPaint().setColor(Color.argb(75, 255, 0, 0));
                polygon.getOutlinePaint().setColor(Color.RED);
                polygon.getOutlinePaint().setStrokeWidth(2);
                List<GeoPoint> points = new ArrayList<GeoPoint>();

                if (type.equalsIgnoreCase("Polygon")) {
                    // Only the outer ring, index 0, is drawn; any holes are ignored.
                    JSONArray ring = coordinates.getJSONArray(0);

                    for (int j = 0; j < ring.length(); j++) {
                        JSONArray point = ring.getJSONArray(j);
                        // GeoJSON stores [lon, lat], so index 1 is read first for GeoPoint(lat,
                        // lon).
                        points.add(new GeoPoint(point.getDouble(1), point.getDouble(0)));
                    }

                    polygon.setPoints(points);
                    mapView.getOverlays().add(polygon);

                } else if (type.equalsIgnoreCase("MultiPolygon")) {

                    for (int i = 0; i < coordinates.length(); i++) {
                        JSONArray polygonArray = coordinates.getJSONArray(i);
                        JSONArray ring = polygonArray.getJSONArray(0);
                        points = new ArrayList<GeoPoint>();

                        for (int j = 0; j < ring.length(); j++) {
                            JSONArray point = ring.getJSONArray(j);
                            points.add(new GeoPoint(point.getDouble(1), point.getDouble(0)));
                        }

                        // Each part gets its own polygon and AreaPartClickListener, and no outline
                        // colour or width is set on it.
                        polygon = new Polygon();
                        polygon.setInfoWindow(null);
                        polygon.setOnClickListener(new AreaPartClickListener());
                        polygon.getFillPaint().setColor(Color.argb(75, 255, 0, 0));
                        polygon.setPoints(points);
                        mapView.getOverlays().add(polygon);
                    }
                }

                // Redrawn once, after all polygons are added.
                mapView.invalidate();
            }

        } catch (Exception e) {
            // Parts added before a failure stay on the map.
            GeneralFunctions.logError("AddressFromLatLon.drawAreaPolygon", e.toString());
        }
    }

    /**
     * Returns {@code true} if the country is large enough to warrant including the
     * state/province level in the formatted address.
     *
     * @param countryCode ISO 3166-1 alpha-2 code (e.g. "us" for USA)
     * @return {@code true} if the state field may be appended to the address
     */
    public static boolean isLargeCountry(String countryCode) {
        // A null code gives false, and the match ignores case. Every code in isFederalCountry also
        // appears here.
        if (countryCode == null) return false;

        switch (countryCode.toLowerCase()) {
            case "us": // United States
            case "au": // Australia
            case "br": // Brazil
            case "in": // India
            case "ca": // Canada
            case "id": // Indonesia
            case "cn": // China
            case "mx": // Mexico
            case "ru": // Russia
            case "de": // Germany
            case "es": // Spain
            case "it": // Italy
            case "gb": // United Kingdom
                return true;
            default:
                return false;
        }
    }
}
