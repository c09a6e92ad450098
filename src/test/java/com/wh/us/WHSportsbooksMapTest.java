package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.awi.cbscore.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Sportsbook locations: a marker and a list row for each, and the map on the user's location. */
@Config(qualifiers = "h1200dp")
public class WHSportsbooksMapTest extends WHJobTestBase {

    @Test
    public void theMapShowsEverySportsbookAndTheUser() {
        Location lasVegas = new Location(LocationManager.GPS_PROVIDER);
        lasVegas.setLatitude(36.1147);
        lasVegas.setLongitude(-115.1728);
        lasVegas.setTime(System.currentTimeMillis());
        shadowOf(run.host.app.getSystemService(LocationManager.class)).simulateLocation(lasVegas);
        run.login("10000001", "1234");
        run.openMenu();
        run.press("Sportsbooks");
        run.awaitText("100 Fremont Street");

        List<GoogleMap> map = new ArrayList<>();
        ((MapView) run.view(R.id.mapView)).getMapAsync(map::add);
        run.await(a -> !map.isEmpty() && !map.get(0).getMarkers().isEmpty());
        // nearest first: the list was asked for around the user
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.get(0).getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[Strip Sportsbook, Downtown Sportsbook, Reno Sportsbook]", titles.toString());
        assertEquals(36.1147, map.get(0).getCameraTarget().latitude, 1e-4);
        assertEquals(-115.1728, map.get(0).getCameraTarget().longitude, 1e-4);
    }
}
