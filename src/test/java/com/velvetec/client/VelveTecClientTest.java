/*
 * Exercises the geolocation client under Robolectric, with shadowed location, Bluetooth and sensor
 * services plus the example's DeviceProcess shadow. setUp grants fine location and enables both
 * location providers and Bluetooth, and each test switches off what it needs. client() wires
 * listeners that append packets, failures and stop reasons to heard, and one that records each set
 * of disabled services into offSets. That last listener returns the test's choice of whether to go
 * on. Fixes are pushed through feed, which idles the main looper so the client's callbacks have
 * run before the assertions.
 */
package com.velvetec.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.velvetec.core.CustomFields;
import com.velvetec.core.DeviceConfig;

import examples.VelveTecExample;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VelveTecExample.DeviceProcess.class)
public class VelveTecClientTest {
    private Application app;
    private LocationManager locationManager;
    /**
     * Ordered record of everything the client reported: a raw JSON packet, "failed X" or "stopped
     * X". Tests therefore assert by index.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * One set per time the client reported services as off.
     */
    private final List<Set<IVelveTecClient.LocationServiceType>> offSets = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    /**
     * The flag is what the device-config listener returns. With false, the client fails when a
     * service is off; with true, it goes on locating without that service.
     */
    private VelveTecClient client(boolean goOnWithoutServices) throws Exception {
        VelveTecClient client = new VelveTecClient(app);
        client.setEventListener(new VelveTecClientListener() {
            @Override
            public void onGeolocationAvailable(String geoPacket) {
                heard.add(geoPacket);
            }

            @Override
            public void onGeolocationFailed(Error error, String message) {
                heard.add("failed " + error);
            }
        });
        client.setDeviceConfigEventListener(types -> {
            offSets.add(types);
            return goOnWithoutServices;
        });
        client.setStopUpdatingListener((error, message) -> heard.add("stopped " + error));
        // A single word with no spaces passes the licence format check, unlike an empty string or
        // two words.
        client.setLicense("no-licence-issued");
        return client;
    }

    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private void feed(Location fix) {
        shadowOf(locationManager).simulateLocation(fix);
        // simulateLocation only posts the update. Idling the main looper runs the client's
        // listener, so heard is filled before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packetCarriesTheFixTheRequestAndThePressure() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding a pressure sensor gives the client a sensor to listen to during the request.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        VelveTecClient client = client(false);
        client.setUserId("10000001");
        client.setGeolocationReason("BET PLACEMENT");
        client.getCustomFields().put("session_id", "token-1");
        client.setUserPhoneNumber("7025550100");
        client.requestGeolocation();
        // The reading is sent after requestGeolocation, once the client has registered its
        // listener. The timestamp of 1000000000 ns is 1000 ms, which is what the packet's pressure
        // field is checked to end with.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(null, 3, 1000000000L, new float[]{1013.25f}));
        feed(fix(36.1147, -115.1728));
        feed(fix(37.0, -117.0));   // one request, one packet

        assertEquals(1, heard.size());
        JSONObject packet = new JSONObject(heard.get(0));
        assertEquals("no-licence-issued", packet.getString("license"));
        DeviceConfig device = DeviceConfig.fromJson(packet.getJSONObject("device"));
        assertEquals("10000001", device.getLabel());
        // Coordinates are stored as decimal strings in the "location" entry, latitude first and
        // longitude second.
        assertEquals("36.1147", device.getEntries().get("location")[0]);
        assertEquals("-115.1728", device.getEntries().get("location")[1]);
        assertArrayEquals(new String[]{"7025550100"}, device.getEntries().get("phone"));
        CustomFields request = CustomFields.fromJson(packet.getJSONObject("request"));
        assertEquals("BET PLACEMENT", request.getLabel());
        // Only the session_id key put into the custom fields appears in the request.
        assertEquals(Collections.singletonList("session_id"), request.getKeys());
        assertEquals("{\"name\":\"session_id\",\"value\":\"token-1\"}", request.getItems().get(0).toJson().toString());
        assertTrue(packet.getString("pressure").endsWith("1000"));
        // Locating is over: the sensor listener is gone too.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void servicesThatAreOffAreAskedAbout() throws Exception {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        client(false).requestGeolocation();
        // With Bluetooth off and the listener returning false, the client reports exactly
        // {BLUETOOTH}. It fails with DISABLED_BLUETOOTH before any fix is fed.
        assertEquals(EnumSet.of(IVelveTecClient.LocationServiceType.BLUETOOTH), offSets.get(0));
        assertEquals("failed DISABLED_BLUETOOTH", heard.get(0));

        // Going on without Bluetooth still locates.
        client(true).requestGeolocation();
        feed(fix(36.1, -115.1));
        // The second entry is a JSON packet, so returning true let the request go ahead with
        // Bluetooth off.
        assertTrue(heard.get(1).startsWith("{"));

        // With no location provider on there is nothing to locate with.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        client(true).requestGeolocation();
        // With both providers off the request fails, even though the listener would allow going
        // on.
        assertEquals("failed DISABLED_LOCATION_SERVICES", heard.get(2));
    }

    @Test
    public void updatingSendsEachFixUntilLocationGoesOff() throws Exception {
        // Unlike requestGeolocation, startUpdating keeps reporting after its first packet.
        client(false).startUpdating();
        feed(fix(36.1, -115.1));
        feed(fix(36.2, -115.2));   // too soon after the first
        // Advancing the looper by the update interval makes the next fix due, so the third fix
        // gives the second packet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VelveTecClient.UPDATE_INTERVAL_MS));
        feed(fix(36.3, -115.3));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Idling lets the client see both providers turned off and report the stop as the third
        // entry.
        shadowOf(Looper.getMainLooper()).idle();
        // Three entries: packets for the first and third fixes, then the stop. The second fix gave
        // nothing.
        assertEquals(3, heard.size());
        assertEquals("stopped DISABLED_LOCATION_SERVICES", heard.get(2));
    }

    @Test
    public void licenceAndPermissionAreRequired() throws Exception {
        VelveTecClient client = new VelveTecClient(app);
        assertThrows(InvalidLicenseFormatException.class, () -> client.setLicense(""));
        assertThrows(InvalidLicenseFormatException.class, () -> client.setLicense("two words"));
        // A client with no licence set refuses to locate and throws IllegalStateException.
        assertThrows(IllegalStateException.class, client::requestGeolocation);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine-location permission is checked in the constructor, so no client can be built
        // without it.
        assertThrows(PermissionNotGrantedException.class, () -> new VelveTecClient(app));
    }
}
