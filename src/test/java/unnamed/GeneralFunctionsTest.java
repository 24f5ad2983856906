/*
 * Checks GeneralFunctions against the local StandInServer under Robolectric: a search by place
 * name, building a PlaceInfo from coordinates, and handing a chosen place back to the calling
 * activity as a result Intent. setUp resets the shared search language and starts the server
 * before each test, so every request is answered from its place data.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorsalor.personalfinance.AppTestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralFunctionsTest {

    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).get();
        AppGlobals.searchLanguage = "";
        AppTestSupport.startStandIn();
    }

    @Test
    public void osmSearchReturnsMatchesForName() throws Exception {
        JSONArray found = GeneralFunctions.getOsmSearchResults(act, "Haifa");
        // Both Haifa places match, and StandInServer sorts hits by importance with the highest
        // first, so 103 comes before 101.
        assertEquals(2, found.length());
        assertEquals("103", found.getJSONObject(0).getString("place_id"));
        assertEquals("101", found.getJSONObject(1).getString("place_id"));
    }

    @Test
    public void addressFromLocationCountsFoundPlace() {
        // A point beside the house gives one result, status 1 and the full address. At 0,0 nothing
        // lies within reverse range, the error object comes back, and both count and status drop
        // to 0.
        PlaceInfo p = GeneralFunctions.buildAddressFromLocation(1, act, 32.8129, 34.9991, null, null);
        assertEquals(1, p.resultCount);
        assertEquals(1, p.status);
        assertEquals("Herzl 5, Hadar HaCarmel, Haifa, Israel", p.address);
        p = GeneralFunctions.buildAddressFromLocation(1, act, 0, 0, null, null);
        assertEquals(0, p.resultCount);
        assertEquals(0, p.status);
    }

    @Test
    public void returnLocationResult() {
        PlaceInfo p = new PlaceInfo();
        p.countryId = 376;
        p.city = "Haifa";
        p.address = "Herzl 5";
        p.country = "Israel";
        p.state = "Haifa District";
        // Expected to set RESULT_OK, put the place's fields as extras and finish the activity.
        GeneralFunctions.returnLocationResult(act, p, 32.5, 34.5);
        Intent data = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
        // getLongExtra gives the default 0 when the extra was put as an int, so this also checks
        // that countryID is stored as a long.
        assertEquals(376L, data.getLongExtra("countryID", 0));
        assertEquals("Haifa", data.getStringExtra("city"));
        assertEquals("Herzl 5", data.getStringExtra("address"));
        assertEquals("Israel", data.getStringExtra("countryName"));
        assertEquals("Haifa District", data.getStringExtra("stateName"));
        assertEquals(32.5, data.getDoubleExtra("lat", 0), 0);
        assertEquals(34.5, data.getDoubleExtra("lon", 0), 0);

        Activity other = Robolectric.buildActivity(Activity.class).get();
        GeneralFunctions.returnLocationResult(other, null, 1.5, 2.5);
        data = shadowOf(other).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        // With a null place only lat and lon are put, so the extras hold exactly two entries.
        assertEquals(2, data.getExtras().size());
        assertEquals(2.5, data.getDoubleExtra("lon", 0), 0);
    }
}
