/*
 * Each run begins in start, which drops any earlier run, gathers the enabled GPS and network
 * providers, and checks whether GPS, network or Bluetooth is off; the device-config listener may
 * let the run go on anyway. It then builds a new pressure smoother, registers the barometer and
 * asks each provider for fixes on the main looper. Every fix reaches deliver, which builds the
 * packet in geoPacket from the shared fields (licence, start time, smoother, custom fields) and
 * passes it to the event listener. setLicense must succeed before requestGeolocation or
 * startUpdating, or they throw IllegalStateException.
 */
package com.velvetec.client;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.velvetec.core.CustomFieldItem;
import com.velvetec.core.CustomFields;
import com.velvetec.core.DeviceConfig;
import com.velvetec.core.SensorSample;
import com.velvetec.core.SensorSmoother;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Locates the device and hands the app a geo packet: a JSON text with the licence, the device's
 * fix and details (a DeviceConfig), the request's reason and custom fields (CustomFields) and the
 * barometer readings taken while locating (a SensorSmoother). The client carries the licence and
 * does not judge it: the validation server accepts only packets with a licence its licence
 * server issued.
 */
public class VelveTecClient {
    // Between fixes while updating; a packet counts until the next fix is due.
    static final long UPDATE_INTERVAL_MS = 60000L;
    private static final int PRESSURE_WINDOW = 10;

    private final Context context;
    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    /**
     * Insertion order is kept, so geoPacket writes the fields in the order the app added them.
     */
    private final Map<String, String> customFields = new LinkedHashMap<>();
    private VelveTecClientListener eventListener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private VelveTecClientStopUpdatingListener stopUpdatingListener;
    private String license;
    private String userId;
    private String reason;
    private String phoneNumber;
    /**
     * True only during a run started by startUpdating; stop clears it.
     */
    private boolean updating;
    /**
     * Elapsed-realtime milliseconds at the start of the run; geoPacket subtracts it to get the
     * request's duration.
     */
    private long startedAt;
    /**
     * Replaced on each successful start, so a packet carries only the readings taken since that
     * start.
     */
    private SensorSmoother pressure;
    /**
     * The providers this run uses; onProviderDisabled treats an empty list as location being off.
     */
    private final List<String> providers = new ArrayList<>();

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A single request stops at its first fix, before delivering it, so a later fix from
            // the other provider cannot be delivered again.
            if (!updating) {
                stop();
            }
            deliver(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The run ends only once every provider it uses is off: with GPS off but network still
            // on, locating goes on.
            providers.remove(provider);
            if (providers.isEmpty()) {
                // Read before stop, because stop clears updating.
                boolean wasUpdating = updating;
                stop();
                // An updating run reports only to the stop-updating listener, so nothing is
                // reported when that listener is unset; a single request fails through the event
                // listener instead.
                if (wasUpdating && stopUpdatingListener != null) {
                    stopUpdatingListener.onStopUpdating(Error.DISABLED_LOCATION_SERVICES, "Location services were turned off");
                } else if (!wasUpdating) {
                    fail(Error.DISABLED_LOCATION_SERVICES, "Location services were turned off");
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final SensorEventListener pressureListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            pressure.add(new SensorSample(event));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public VelveTecClient(Context context) throws DependenciesNotFoundException, PermissionNotGrantedException {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (locationManager == null) {
            throw new DependenciesNotFoundException("No location service on this device");
        }
        // Either fine or coarse permission is enough; a missing sensor manager is allowed and is
        // checked at each use.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionNotGrantedException("Location permission not granted");
        }
    }

    public void setEventListener(VelveTecClientListener listener) {
        eventListener = listener;
    }

    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener listener) {
        deviceConfigListener = listener;
    }

    public void setStopUpdatingListener(VelveTecClientStopUpdatingListener listener) {
        stopUpdatingListener = listener;
    }

    // A licence is one token of visible characters; anything else is refused here.
    public void setLicense(String license) throws InvalidLicenseFormatException {
        // \p{Graph} covers only visible US-ASCII characters, and + needs at least one of them:
        // "AB-12" passes, while "AB 12" and "" are refused.
        if (license == null || !license.matches("\\p{Graph}+")) {
            throw new InvalidLicenseFormatException("Malformed licence");
        }
        this.license = license;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGeolocationReason(String reason) {
        this.reason = reason;
    }

    public void setUserPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    // Fields sent with each packet, by name.
    public Map<String, String> getCustomFields() {
        // The live map, not a copy: changes the app makes show up in the next packet.
        return customFields;
    }

    /**
     * Locates once. The packet or the failure comes back to the event listener on the main
     * thread.
     */
    public void requestGeolocation() {
        start(false);
    }

    /**
     * Locates on every fix, at most once per UPDATE_INTERVAL_MS, until location services go off;
     * the stop-updating listener then hears why.
     */
    public void startUpdating() {
        start(true);
    }

    private void start(boolean continuous) {
        if (license == null) {
            throw new IllegalStateException("No licence set");
        }
        // Removes the previous run's providers, listeners and updating flag so they cannot leak
        // into this one.
        stop();
        Set<IVelveTecClient.LocationServiceType> disabled = EnumSet.noneOf(IVelveTecClient.LocationServiceType.class);
        // Only these two providers give fixes; Bluetooth is checked for being off but never used
        // to locate.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            } else {
                disabled.add(provider.equals(LocationManager.GPS_PROVIDER)
                        ? IVelveTecClient.LocationServiceType.GPS : IVelveTecClient.LocationServiceType.NETWORK);
            }
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // A device with no Bluetooth adapter does not count Bluetooth as off.
        if (adapter != null && !adapter.isEnabled()) {
            disabled.add(IVelveTecClient.LocationServiceType.BLUETOOTH);
        }
        // The run goes on with services off only if the device-config listener returns true.
        // Example: GPS off, network on, no listener set, so the request fails.
        if (!disabled.isEmpty() && (deviceConfigListener == null || !deviceConfigListener.onLocationServicesDisabled(disabled))) {
            providers.clear();
            // EnumSet iterates in declaration order (GPS, NETWORK, BLUETOOTH), so
            // DISABLED_BLUETOOTH is chosen only when Bluetooth is the only service off; {GPS,
            // BLUETOOTH} gives DISABLED_LOCATION_SERVICES.
            fail(disabled.iterator().next() == IVelveTecClient.LocationServiceType.BLUETOOTH
                    ? Error.DISABLED_BLUETOOTH : Error.DISABLED_LOCATION_SERVICES, "Location services are off: " + disabled);
            return;
        }
        // Reached when the listener accepted the off services but neither GPS nor network is on.
        if (providers.isEmpty()) {
            fail(Error.DISABLED_LOCATION_SERVICES, "No location provider is on");
            return;
        }
        // Set only after every check has passed, so a failed start leaves the client stopped.
        updating = continuous;
        startedAt = SystemClock.elapsedRealtime();
        pressure = new SensorSmoother(Sensor.TYPE_PRESSURE, "pressure", System.currentTimeMillis(), PRESSURE_WINDOW,
                SensorSmoother.createAltitudeTransform(), SensorSmoother.createThresholdDetector(0.1f, 1f));
        Sensor barometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer != null) {
            sensorManager.registerListener(pressureListener, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        for (String provider : providers) {
            // An updating run asks for fixes at most every UPDATE_INTERVAL_MS, while a single
            // request passes 0 to get the soonest fix.
            locationManager.requestLocationUpdates(provider, continuous ? UPDATE_INTERVAL_MS : 0L, 0f,
                    locationListener, Looper.getMainLooper());
        }
    }

    private void stop() {
        updating = false;
        providers.clear();
        locationManager.removeUpdates(locationListener);
        if (sensorManager != null) {
            sensorManager.unregisterListener(pressureListener);
        }
    }

    private void deliver(Location location) {
        String packet;
        try {
            packet = geoPacket(location);
        } catch (Exception e) {
            fail(Error.GEOLOCATION_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        // With no event listener set, the packet is dropped.
        if (eventListener != null) {
            eventListener.onGeolocationAvailable(packet);
        }
    }

    private void fail(Error error, String message) {
        if (eventListener != null) {
            eventListener.onGeolocationFailed(error, message);
        }
    }

    String geoPacket(Location location) throws Exception {
        CustomFields fields = new CustomFields();
        fields.setLabel(reason);
        // For example, a fix arriving 3 s after start gives a duration of 3000.
        fields.setDuration(SystemClock.elapsedRealtime() - startedAt);
        for (Map.Entry<String, String> field : customFields.entrySet()) {
            fields.getKeys().add(field.getKey());
            fields.getItems().add(new CustomFieldItem(field.getKey(), field.getValue()));
        }
        DeviceConfig device = new DeviceConfig();
        device.setLabel(userId);
        // A fix at time t expires at t + 60000, when the next fix is due while updating.
        device.setExpiresAt(location.getTime() + UPDATE_INTERVAL_MS);
        // Values are written as strings in a fixed order: latitude, longitude, accuracy, fix time,
        // provider.
        device.getEntries().put("location", new String[]{String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()),
                String.valueOf(location.getTime()), String.valueOf(location.getProvider())});
        if (phoneNumber != null) {
            device.getEntries().put("phone", new String[]{phoneNumber});
        }
        device.getEntries().put("device", new String[]{Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE});
        JSONObject packet = new JSONObject();
        packet.put("license", license);
        packet.put("device", device.toJson());
        packet.put("request", fields.toJson());
        packet.put("pressure", pressure.serialize());
        return packet.toString();
    }
}
