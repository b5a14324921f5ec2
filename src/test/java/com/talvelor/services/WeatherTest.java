/*
 * Checks the weather shown in the control centre against a local stub weather server. Before each
 * test a stub with one station at the point locate() reports is started, and its address is stored
 * under WEATHER_URL for the service to call. The tests cover three cases: fetching when nothing is
 * stored or the data is 31 minutes old, reusing data saved 5 minutes ago without a fetch, and
 * storing nothing when there is no location or the server is down.
 */
package com.talvelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.R;
import com.talvelor.utils.Utils;
import com.talvelor.weatherstub.WeatherStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private SharedPreferences prefs;
    private WeatherStubServer stub;
    private MAccessibilityService s;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        stub = new WeatherStubServer(List.of(new WeatherStubServer.Station(
                48.1, 11.6, "Europe/Berlin", 293.15f, 500, "Rain", "light rain", "10d")), 0);
        // The port is read back from the running stub, so the URL is only known once the stub has
        // started.
        prefs.edit().putString("WEATHER_URL", "http://127.0.0.1:" + stub.getPort()).commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void locate() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.1);
        l.setLongitude(11.6);
        // The last known GPS fix at 48.1, 11.6 is the same point as the stub's only station.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private String temp() {
        return ((TextView) s.statusBarView.findViewById(R.id.weather_tv)).getText().toString();
    }

    private int icon() {
        ImageView view = s.statusBarView.findViewById(R.id.weather_iv);
        // Compares the resource id the shown drawable was created from, since the view holds only
        // the drawable.
        return ((ShadowDrawable) Shadow.extract(view.getDrawable())).getCreatedFromResId();
    }

    // Opens the control centre and runs the main looper until the text shows (5 s at most, 0.5 s for null).
    private void open(String expected) throws InterruptedException {
        ControlCentreTest.swipe(s, 200);
        // A null expected value never equals the text, so that case always runs all ten rounds.
        // Otherwise the loop stops as soon as the text matches.
        for (int i = 0; i < (expected == null ? 10 : 100) && !temp().equals(expected); i++) {
            // Real sleeps between idles give work outside the main looper, such as the request to
            // the stub, time to finish before its result is looked for.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void missingOrStaleWeatherIsFetchedStoredAndShown() throws Exception {
        locate();
        s = ServiceStart.start();
        // The stub's 293.15 is shown as 20°C, since 293.15 − 273.15 = 20.
        open("20°C");
        assertEquals("20°C", temp());
        assertEquals(R.drawable.weather_rain, icon());
        assertTrue(prefs.getString("WEATHER_DATA", "").contains("\"temp\":293.15"));
        ControlCentreTest.swipe(s, -200);
        // Moving the fetch time back 31 minutes makes the stored data stale, so reopening must
        // fetch again. With unit F, the same 20°C reads 68°F, as 20 × 9/5 + 32 = 68.
        prefs.edit().putLong("WEATHER_DATE", System.currentTimeMillis() - 31 * 60000)
                .putString("WEATHER_UNIT", "F").commit();
        open("68°F");
        assertEquals("68°F", temp());
        // A new fetch rewrites WEATHER_DATE to roughly the current time.
        assertTrue(System.currentTimeMillis() - prefs.getLong("WEATHER_DATE", 0) < 60000);
    }

    @Test
    public void freshWeatherIsShownWithoutFetch() throws Exception {
        locate();
        String cached = "{\"current\":{\"temp\":263.15,\"weather\":[{\"icon\":\"13d\"}]},"
                + "\"hourly\":[{\"rain\":{\"1h\":2.5}}]}";
        long date = System.currentTimeMillis() - 5 * 60000;
        // Data 5 minutes old counts as fresh. 263.15 shows as −10°C, and the stored text and date
        // stay exactly as saved, so no fetch replaced them.
        prefs.edit().putString("WEATHER_DATA", cached).putLong("WEATHER_DATE", date).commit();
        s = ServiceStart.start();
        open(null);
        assertEquals("-10°C", temp());
        assertEquals(R.drawable.weather_snow, icon());
        assertEquals(cached, prefs.getString("WEATHER_DATA", null));
        // The hourly "1h" rain amount is parsed into the rain field of the first hourly entry.
        assertEquals(2.5f, Utils.retrieveWeatherInfo(s).hourly.get(0).rain.rain, 0);
        assertEquals(date, prefs.getLong("WEATHER_DATE", 0));
    }

    @Test
    public void noLocationOrServiceDownStoresNothing() throws Exception {
        s = ServiceStart.start();
        // The text shown before any weather loads, kept to show that a failed fetch changes
        // nothing.
        String shown = temp();
        open(null);
        ControlCentreTest.swipe(s, -200);
        locate();
        // The location is now known but the server has stopped, so the fetch cannot succeed.
        stub.stop();
        open(null);
        assertNull(prefs.getString("WEATHER_DATA", null));
        assertEquals(shown, temp());
        assertEquals(R.drawable.weather_clear, icon());
    }
}
