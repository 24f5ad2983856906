/*
 * Checks AddressFormatter under Robolectric. buildPerfectAddress turns a geocoding JSON result
 * into a PlaceInfo with address, city, area, state, stateCode, country and countryId.
 * isPreciseLocation judges a result by its class, type and bounding box, and requestReverseGeocode
 * fetches a result over HTTP. Each test first resets the shared AppGlobals.searchLanguage, and the
 * request test runs against the local StandInServer, which answers from its place data file. Most
 * inputs are lenient JSON literals with single quotes and bare keys, which org.json accepts.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lorsalor.personalfinance.AppTestSupport;
import com.lorsalor.personalfinance.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressFormatterTest {

    private Activity act;
    private String unknown;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).get();
        // The fallback text expected wherever no usable name or address is found; reading it from
        // resources keeps the assertions in step with the app's string.
        unknown = act.getString(R.string.unknown_location);
        // A static shared by every test; resetting it keeps a setting left by an earlier test from
        // changing the formatting checked here.
        AppGlobals.searchLanguage = "";
    }

    private static JSONObject j(String json) throws Exception {
        return new JSONObject(json);
    }

    // A result whose only content is the given address object.
    private PlaceInfo place(String address) throws Exception {
        // The argument is spliced in unquoted, so it must itself be a JSON object literal such as
        // {city:'C'}.
        return AddressFormatter.buildPerfectAddress(act, j("{address:" + address + "}"));
    }

    @Test
    public void nameFallsBackWithoutAddress() throws Exception {
        // Without an address object the expected order is name, amenity, shop, leisure,
        // display_name: each line gives one candidate and one of lower rank. The second line shows
        // that a blank name counts as missing.
        assertEquals("N", AddressFormatter.buildPerfectAddress(act, j("{name:'N',amenity:'A'}")).address);
        assertEquals("A", AddressFormatter.buildPerfectAddress(act, j("{name:' ',amenity:'A',shop:'S'}")).address);
        assertEquals("S", AddressFormatter.buildPerfectAddress(act, j("{shop:'S',leisure:'L'}")).address);
        assertEquals("L", AddressFormatter.buildPerfectAddress(act, j("{leisure:'L',display_name:'D'}")).address);
        assertEquals("D", AddressFormatter.buildPerfectAddress(act, j("{display_name:'D'}")).address);
        // An error object from the service and a null result both give the unknown-location text
        // rather than an exception.
        assertEquals(unknown, AddressFormatter.buildPerfectAddress(act, j("{error:'Unable to geocode'}")).address);
        assertEquals(unknown, AddressFormatter.buildPerfectAddress(act, null).address);
    }

    @Test
    public void cityTownVillageMunicipalityOrder() throws Exception {
        // City beats town, and town or village beats municipality.
        assertEquals("C", place("{city:'C',town:'T',municipality:'M'}").city);
        assertEquals("T", place("{town:'T',municipality:'M'}").city);
        assertEquals("V", place("{village:'V',municipality:'M'}").city);
        assertEquals("M", place("{municipality:'M'}").city);
        // With both a village and a town, the expected city joins them village first as "V, T",
        // and the full address appends the country name after it.
        PlaceInfo p = place("{village:'V',town:'T',country_code:'fr',country:'France'}");
        assertEquals("V, T", p.city);
        assertEquals("V, T, France", p.address);
    }

    @Test
    public void settlementsMoveTo376AndIsraelNeedsTwoParts() throws Exception {
        // A ps result whose city is Ariel moves to countryId 376 with the Hebrew country name.
        // Nablus keeps 275 and the service's country name. The village is checked too, so Eli
        // inside Nablus still moves.
        PlaceInfo p = place("{city:'Ariel',country_code:'ps',country:'Palestinian Territories'}");
        assertEquals(376, p.countryId);
        assertEquals("ישראל", p.country);
        // With only one part the moved address leaves out the country, but a road plus a town adds
        // it, as the test name says.
        assertEquals("Ariel", p.address);
        assertEquals("Herzl, Ariel, ישראל", place("{road:'Herzl',town:'Ariel',country_code:'ps'}").address);
        assertEquals(376, place("{city:'אריאל',country_code:'ps'}").countryId);
        assertEquals(376, place("{village:'Eli',city:'Nablus',country_code:'ps'}").countryId);
        p = place("{city:'Nablus',country_code:'ps',country:'Palestinian Territories'}");
        assertEquals(275, p.countryId);
        // Outside the move, the country is appended even after a single part.
        assertEquals("Nablus, Palestinian Territories", p.address);
    }

    @Test
    public void jerusalemKeepsHebrewName() throws Exception {
        // A bilingual name split by " | " is expected to keep only the part before the bar, and as
        // a single part it gets no country appended.
        PlaceInfo p = place("{city:'ירושלים | القدس',country_code:'il',country:'ישראל'}");
        assertEquals("ירושלים", p.city);
        assertEquals("ירושלים", p.address);
    }

    @Test
    public void roadAndHouseNumbers() throws Exception {
        // A road made only of digits gets the Hebrew road prefix, and a digits-only house number
        // with no road gets the house prefix. A letter, as in 90a or 5a, leaves the value as it
        // is. The house number follows the road after a space.
        assertEquals("כביש 90, Eilat", place("{road:'90',city:'Eilat'}").address);
        assertEquals("כביש 90 3, Eilat", place("{road:'90',house_number:'3',city:'Eilat'}").address);
        assertEquals("90a, Eilat", place("{road:'90a',city:'Eilat'}").address);
        assertEquals("בית 5, Eilat", place("{house_number:'5',city:'Eilat'}").address);
        assertEquals("5a, Eilat", place("{house_number:'5a',city:'Eilat'}").address);
    }

    @Test
    public void areaTextAndStateCode() throws Exception {
        // For es the state stays in the address and in area. Area drops city and country, giving
        // "Sierpes 5, Andalucía".
        PlaceInfo es = place("{road:'Sierpes',house_number:'5',city:'Sevilla',state:'Andalucía',country_code:'es',country:'España'}");
        assertEquals("Sierpes 5, Sevilla, Andalucía, España", es.address);
        assertEquals("Sierpes 5, Andalucía", es.area);
        // For us the state is in the address but not in area. stateCode is the part after the
        // hyphen of ISO3166-2-lvl4 (US-IL gives IL) and wins over state_code.
        PlaceInfo us = place("{road:'Main St',city:'Springfield',state:'Illinois','ISO3166-2-lvl4':'US-IL',state_code:'xx',country_code:'us',country:'United States'}");
        assertEquals("Main St, Springfield, Illinois, United States", us.address);
        assertEquals("Main St", us.area);
        assertEquals("IL", us.stateCode);
        assertEquals("Illinois", us.state);
        assertEquals("United States", us.country);
        assertEquals(840, us.countryId);
        // With no ISO key, state_code is used upper-cased (idf gives IDF). A name leads both
        // address and area, and the fr address leaves out the state.
        PlaceInfo fr = AddressFormatter.buildPerfectAddress(act, j("{name:'Cafe',address:{suburb:'Marais',city:'Paris',state:'IdF',state_code:'idf',country_code:'fr',country:'France'}}"));
        assertEquals("Cafe, Marais, Paris, France", fr.address);
        assertEquals("Cafe, Marais", fr.area);
        assertEquals("IDF", fr.stateCode);
        // When the result is itself the state, area is empty rather than repeating it; the same
        // data typed as a city keeps Illinois as area.
        String state = "{name:'Illinois',addresstype:'%s',address:{state:'Illinois','ISO3166-2-lvl4':'US-IL',country_code:'us'}}";
        assertEquals("", AddressFormatter.buildPerfectAddress(act, j(String.format(state, "state"))).area);
        assertEquals("Illinois", AddressFormatter.buildPerfectAddress(act, j(String.format(state, "city"))).area);
    }

    @Test
    public void preciseLocation() throws Exception {
        // Null is expected to be imprecise, and a house or an amenity precise whatever its box.
        assertFalse(AddressFormatter.isPreciseLocation(null));
        assertTrue(AddressFormatter.isPreciseLocation(j("{class:'place',type:'house'}")));
        assertTrue(AddressFormatter.isPreciseLocation(j("{class:'amenity',type:'cafe'}")));
        // Boxes are [min lat, max lat, min lon, max lon]. The latitude span is 0.001, and the
        // longitude span is 0.0015, 0.003 or 0.006. A suburb passes at 0.0015 but not at 0.003,
        // and a locality passes at 0.003 but not at 0.006, so a locality is allowed a larger box.
        String box = "{class:'place',type:'%s',boundingbox:['32.0','32.001','34.0','%s']}";
        assertTrue(AddressFormatter.isPreciseLocation(j(String.format(box, "suburb", "34.0015"))));
        assertFalse(AddressFormatter.isPreciseLocation(j(String.format(box, "suburb", "34.003"))));
        assertTrue(AddressFormatter.isPreciseLocation(j(String.format(box, "locality", "34.003"))));
        assertFalse(AddressFormatter.isPreciseLocation(j(String.format(box, "locality", "34.006"))));
        assertFalse(AddressFormatter.isPreciseLocation(j("{class:'boundary',type:'administrative'}")));
    }

    @Test
    public void reverseRequestZoomAndPolygon() throws Exception {
        // Points the geocoding requests at the local StandInServer before the first call.
        AppTestSupport.startStandIn();
        // Beside the house (101) inside Haifa (103, with an outline).
        JSONObject o = AddressFormatter.requestReverseGeocode(act, 32.813, 34.999, 12.5);
        // Above zoom 12 the nearest place wins and no outline comes back. At 12 and below the
        // expected answer is the outlined area with its geojson polygon, also at the fractional
        // zoom 4.9.
        assertEquals("101", o.getString("place_id"));
        assertFalse(o.has("geojson"));
        o = AddressFormatter.requestReverseGeocode(act, 32.813, 34.999, 12);
        assertEquals("Haifa", o.getString("name"));
        assertEquals("Polygon", o.getJSONObject("geojson").getString("type"));
        o = AddressFormatter.requestReverseGeocode(act, 32.813, 34.999, 4.9);
        assertEquals("103", o.getString("place_id"));
        assertTrue(o.has("geojson"));
        // Nothing near: the service's error object is handed on as it is.
        assertTrue(AddressFormatter.requestReverseGeocode(act, 0, 0, 18).has("error"));
        // A failed request (the stand-in answers 500 without its data) gives null.
        String data = System.getProperty("stubs.data");
        // StandInServer rereads this path on every request, so a missing file makes the next
        // request fail with 500. The finally block restores the property so later tests read the
        // real data.
        System.setProperty("stubs.data", "missing.json");
        try {
            assertNull(AddressFormatter.requestReverseGeocode(act, 32.813, 34.999, 18));
        } finally {
            if (data == null) System.clearProperty("stubs.data"); else System.setProperty("stubs.data", data);
        }
    }
}
