/*
 * Runs the VelveTec classes the way a caller would: CustomFields and DeviceConfig go to JSON text
 * and back, a SensorSmoother is fed four pressure readings, a BlockInputStream reads the fixed
 * KEY, IV and CIPHER, and a VelveTecClient is asked for a geolocation packet. Every test runs with
 * the DeviceProcess shadow installed through @Config, so any CPU-time read goes to the JVM. The
 * constants serve only the block-stream test. packetFor needs a fixed order: permission and GPS
 * provider first, then the listener, then the request, then the simulated fix, then idling the
 * main looper so the client's callbacks can fill the result.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velvetec.client.Error;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.core.CustomFieldItem;
import com.velvetec.core.CustomFields;
import com.velvetec.core.DeviceConfig;
import com.velvetec.core.SensorSample;
import com.velvetec.core.SensorSmoother;
import com.velvetec.internal.BlockInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The bundled VelveTec code (com.velvetec) used as a caller would. Run with
 * {@code mvn -q test -Dtest=VelveTecExample}; each method prints what its job produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VelveTecExample.DeviceProcess.class)
public class VelveTecExample {

    /**
     * The host's part: on a device Process.getElapsedCpuTime() is the process's CPU time, which
     * DeviceConfig reads; Robolectric answers 0 unless told, so this gives it the JVM's.
     */
    @Implements(android.os.Process.class)
    public static class DeviceProcess extends ShadowProcess {
        @Implementation
        protected static long getElapsedCpuTime() {
            // The JVM reports process CPU time in nanoseconds, and Process.getElapsedCpuTime
            // answers in milliseconds, so the value is divided by one million; for example
            // 2,500,000,000 ns becomes 2500 ms.
            return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                    .getProcessCpuTime() / 1000000L;
        }
    }

    // Ciphertext given to the block stream: 16 rounds, CBC from IV, the last block padded.
    static final int[] KEY = {0x01234567, 0x89ABCDEF, 0x0F1E2D3C, 0x4B5A6978};
    /**
     * The IV is eight bytes, one block, and KEY is four 32-bit words, 128 bits; CIPHER holds 48
     * bytes, six such blocks.
     */
    static final byte[] IV = {9, 8, 7, 6, 5, 4, 3, 2};
    static final byte[] CIPHER = {-64, 58, 87, -108, 58, -106, -30, 96, -6, -86, -77, 65, 116, -87, 112, 119, -75,
            -39, -115, -97, 80, -60, -91, -82, 92, 12, 13, 42, -10, 45, -76, -87, -64, -18, -5, 105, 42, 11, -70, 101,
            -44, 61, -109, 11, -76, 41, -112, 0};

    @Test
    public void customFieldsAndDeviceConfigToJsonAndBack() throws Exception {
        // Keys and items are filled separately, and the key list is what gets printed after the
        // round trip.
        CustomFields fields = new CustomFields();
        fields.getKeys().add("session_id");
        fields.getItems().add(new CustomFieldItem("session_id", "token-1"));
        fields.setLabel("LOGIN");
        fields.setDuration(850L);
        JSONObject json = fields.toJson();
        // Parsing json.toString() again checks the text form, not just the same JSONObject in
        // memory.
        CustomFields back = CustomFields.fromJson(new JSONObject(json.toString()));
        System.out.println("custom fields: " + back.getKeys() + " " + back.getLabel() + " " + back.getDuration() + " ms");

        DeviceConfig config = new DeviceConfig();
        config.setLabel("10000001");
        // The expiry is one minute ahead, 60000 ms after now.
        config.setExpiresAt(System.currentTimeMillis() + 60000L);
        HashMap<String, String[]> entries = new HashMap<>();
        // Each entry maps a name to a String array; Arrays.toString is used when printing, because
        // an array's own toString gives no contents.
        entries.put("location", new String[]{"36.1147", "-115.1728"});
        config.setEntries(entries);
        DeviceConfig configBack = DeviceConfig.fromJson(new JSONObject(config.toJson().toString()));
        System.out.println("device config: " + configBack.getLabel() + " "
                + Arrays.toString(configBack.getEntries().get("location")) + " until " + configBack.getExpiresAt());
    }

    @Test
    public void smootherSerialisesPressureSamples() {
        // The pressure sensor type is paired with an altitude transform and a threshold detector
        // built from 0.1f and 1f; the printed size shows how many of the four readings were kept.
        SensorSmoother smoother = new SensorSmoother(Sensor.TYPE_PRESSURE, "pressure", 0L, 10,
                SensorSmoother.createAltitudeTransform(), SensorSmoother.createThresholdDetector(0.1f, 1f));
        float[] readings = {1013.25f, 1013.27f, 1009.5f, 1001.0f};
        for (int i = 0; i < readings.length; i++) {
            // Robolectric lets SensorEvent be built directly with a null sensor; accuracy 3 is
            // SENSOR_STATUS_ACCURACY_HIGH, and timestamps are in nanoseconds, one second apart:
            // 1e9, 2e9, 3e9, 4e9.
            smoother.add(new SensorSample(new SensorEvent(null, 3, (i + 1) * 1000000000L, new float[]{readings[i]})));
        }
        System.out.println("pressure and altitude kept: " + smoother.size() + " -> " + smoother.serialize());
    }

    @Test
    public void blockStreamReadsWhatItIsGiven() throws Exception {
        // The 16 passed here is the round count named in the comment on the constants.
        InputStream in = new BlockInputStream(new ByteArrayInputStream(CIPHER), KEY, IV, 16, false, 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        // A read may return fewer than 16 bytes, so only the n bytes returned are copied; -1 ends
        // the loop at the end of the stream.
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // ByteArrayOutputStream.toString decodes the bytes with the platform's default charset.
        System.out.println("block stream: " + out);
    }

    /** Locates the device (its fix fed to the LocationManager) and returns the client's packet. */
    public static String packetFor(Location fix) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location permission and the enabled GPS provider have to be in place before the
        // client starts, or it has no provider it may use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals, yet it must hand its result back.
        String[] packet = new String[1];
        VelveTecClient client = new VelveTecClient(app);
        client.setEventListener(new VelveTecClientListener() {
            @Override
            public void onGeolocationAvailable(String geoPacket) {
                packet[0] = geoPacket;
            }

            @Override
            public void onGeolocationFailed(Error error, String message) {
                // A failure is stored in the same slot, so the caller gets one string either way;
                // it stays null if neither callback ran.
                packet[0] = "failed: " + error + " " + message;
            }
        });
        // The device-config listener accepts every list of service types by always returning true.
        client.setDeviceConfigEventListener(serviceTypes -> true);
        // Not a licence: the client carries it, and validation refuses every packet whose licence
        // the licence server did not issue (it issues none).
        client.setLicense("no-licence-issued");
        client.setUserId("10000001");
        client.setGeolocationReason("LOGIN");
        client.setUserPhoneNumber("7025550100");
        client.getCustomFields().put("session_id", "token-1");
        // The request has to be made before the fix is simulated, because simulateLocation only
        // reaches listeners already registered with the LocationManager.
        client.requestGeolocation();
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper runs the posted location update and whatever callbacks the client
        // posts, so packet[0] is filled before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return packet[0];
    }

    @Test
    public void clientMakesAPacketForALocation() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.1147);
        fix.setLongitude(-115.1728);
        // Accuracy is in metres, 12 here, and the fix is stamped with the current time.
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        System.out.println("geo packet: " + packetFor(fix));
    }
}
