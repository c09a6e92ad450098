/*
 * Checks that CustomFields and DeviceConfig survive toJson, conversion to text and fromJson, and
 * what fromJson does with absent or mistyped values. It also checks how SensorSmoother filters,
 * windows and serialises pressure samples. The JSON tests locate members by value type rather than
 * by key name, so they do not depend on the key strings the classes write.
 */
package com.velvetec.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import examples.VelveTecExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VelveTecExample.DeviceProcess.class)
public class CoreRoundTripTest {

    @Test
    public void customFieldsSurviveJsonAndBack() throws Exception {
        // getKeys and getItems return the lists the object keeps, so adding to them fills the
        // fields that toJson writes.
        CustomFields fields = new CustomFields();
        fields.getKeys().addAll(Arrays.asList("session_id", "store"));
        fields.getItems().add(new CustomFieldItem("session_id", "t-42"));
        fields.setLabel("LOGIN");
        fields.setDuration(1234L);
        // Through text, as a packet travels.
        JSONObject json = new JSONObject(fields.toJson().toString());
        // Four top-level members, one for each of keys, items, label and duration set above.
        assertEquals(4, json.length());

        CustomFields back = CustomFields.fromJson(json);
        assertEquals(Arrays.asList("session_id", "store"), back.getKeys());
        assertEquals(fields.getItems().get(0).toJson().toString(), back.getItems().get(0).toJson().toString());
        assertEquals("LOGIN", back.getLabel());
        assertEquals(1234L, back.getDuration());

        // Fields left out keep their defaults; an item that is not an object fails the parse.
        assertEquals(0L, CustomFields.fromJson(new JSONObject()).getDuration());
        // Of the arrays, only the items one starts with an object, since keys holds strings. So
        // only items is replaced by [5], and fromJson must refuse that with JSONException.
        for (String key : keys(json)) {
            if (json.get(key) instanceof JSONArray && json.getJSONArray(key).opt(0) instanceof JSONObject) {
                json.put(key, new JSONArray().put(5));
            }
        }
        assertThrows(JSONException.class, () -> CustomFields.fromJson(json));
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    @Test
    public void deviceConfigSurvivesJsonAndBack() throws Exception {
        DeviceConfig config = new DeviceConfig();
        config.setLabel("user-7");
        config.setExpiresAt(99L);
        config.getEntries().put("location", new String[]{"36.1", "-115.1"});
        // A key mapped to a null array is stored here and then dropped on the way through JSON.
        config.getEntries().put("none", null);
        JSONObject json = new JSONObject(config.toJson().toString());

        DeviceConfig back = DeviceConfig.fromJson(json);
        assertEquals("user-7", back.getLabel());
        assertEquals(99L, back.getExpiresAt());
        // A key whose array is null is left out.
        assertEquals(Collections.singleton("location"), back.getEntries().keySet());
        assertArrayEquals(new String[]{"36.1", "-115.1"}, back.getEntries().get("location"));

        // Values that are not strings fail the parse.
        String entriesKey = null;
        // The entries map is the only member written as a nested object, so it is found by type.
        // Its "location" array is then replaced by one holding the number 1.
        for (String key : keys(json)) {
            if (json.get(key) instanceof JSONObject) {
                entriesKey = key;
            }
        }
        json.put(entriesKey, new JSONObject().put("location", new JSONArray().put(1)));
        // A non-string element fails with ClassCastException rather than JSONException.
        assertThrows(ClassCastException.class, () -> DeviceConfig.fromJson(json));
    }

    private static SensorSample pressure(float hPa, long millis) {
        // Builds a one-value pressure sample. The event timestamp is in nanoseconds, millis ×
        // 1000000, so 70001 ms becomes 70001000000 ns.
        return new SensorSample(new SensorEvent(null, 3, millis * 1000000L, new float[]{hPa}));
    }

    @Test
    public void smootherKeepsChangedSamplesAndSerialisesThem() {
        // Keeps at most two samples, applies the altitude transform, and stores only samples the
        // threshold detector (0.1 and 1) counts as changed.
        SensorSmoother smoother = new SensorSmoother(Sensor.TYPE_PRESSURE, "pressure", 0L, 2,
                SensorSmoother.createAltitudeTransform(), SensorSmoother.createThresholdDetector(0.1f, 1f));
        smoother.add(pressure(1013.25f, 70001L));
        smoother.add(pressure(1013.26f, 70002L));   // below both thresholds: dropped
        smoother.add(pressure(1000f, 70003L));
        smoother.add(pressure(990f, 70004L));       // the window of 2 drops the oldest
        assertEquals(2, smoother.size());
        String text = smoother.serialize();
        // The first sample's time is absent: the window evicted it when the fourth sample arrived,
        // and the second was dropped by the detector.
        assertEquals(-1, text.indexOf("70001"));
        // Samples are written oldest first, with the newest one's time in milliseconds ending the
        // text.
        assertTrue(text.indexOf("70003") < text.indexOf("70004"));
        assertTrue(text.indexOf("70003") > 0);
        assertTrue(text.endsWith("70004"));

        // A non-zero errorCode makes serialize return an empty string whatever samples are held.
        smoother.errorCode = 1;
        assertEquals("", smoother.serialize());
    }
}
