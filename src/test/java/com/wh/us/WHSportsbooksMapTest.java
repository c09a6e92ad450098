package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.awi.cbscore.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.wh.us.activities.WHMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Sportsbook locations: a marker and a list row for each, and the map on the user's location. */
@Config(qualifiers = "h1200dp")
public class WHSportsbooksMapTest extends WHJobTestBase {

    @Test
    public void theMapShowsEverySportsbookAndTheUser() {
        phoneIsInLasVegas();
        run.login("10000001", "1234");
        GoogleMap map = openSportsbooks();
        run.awaitText("100 Fremont Street");
        run.await(a -> !map.getMarkers().isEmpty());
        // nearest first: the list was asked for around the user
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[Strip Sportsbook, Downtown Sportsbook, Reno Sportsbook]", titles.toString());
        assertEquals(36.1147, map.getCameraTarget().latitude, 1e-4);
        assertEquals(-115.1728, map.getCameraTarget().longitude, 1e-4);
    }

    /**
     * The user leaves the map before the phone finds its place, which then moves nothing; later, with the location
     * not yet allowed, the map fits the sportsbooks that arrive after it has loaded.
     */
    @Test
    public void aMapLeftOrWithoutTheLocationStillServesTheUser() {
        run.login("10000001", "1234");
        openSportsbooks();
        run.openMenu();
        run.press(text(R.string.nav_item_about));
        phoneIsInLasVegas();
        run.await(a -> a instanceof WHMainActivity);

        shadowOf(run.host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GoogleMap map;
        synchronized (ReflectionHelpers.getField(run.server, "store")) { // the server answers once the map has loaded
            map = openSportsbooks();
            ShadowLooper.idleMainLooper();
        }
        // the fit's box runs from Las Vegas up to Reno
        run.await(a -> map.getCameraTarget().latitude > 36);
        assertEquals(-117.48, map.getCameraTarget().longitude, 0.1);
    }

    private void phoneIsInLasVegas() {
        Location lasVegas = new Location(LocationManager.GPS_PROVIDER);
        lasVegas.setLatitude(36.1147);
        lasVegas.setLongitude(-115.1728);
        lasVegas.setTime(System.currentTimeMillis());
        shadowOf(run.host.app.getSystemService(LocationManager.class)).simulateLocation(lasVegas);
    }

    private GoogleMap openSportsbooks() {
        run.openMenu();
        run.press("Sportsbooks");
        List<GoogleMap> map = new ArrayList<>();
        ((MapView) run.view(R.id.mapView)).getMapAsync(map::add);
        run.await(a -> !map.isEmpty());
        return map.get(0);
    }
}
