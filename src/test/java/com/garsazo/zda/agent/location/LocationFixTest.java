/*
 * Checks how location fixes fill a LocationRequest. Data from every simulated sensor must end up
 * in the matching block, stale GPS fixes are ignored, and network fixes are named "Network". The
 * last test fills one request twice and checks that blocks and fields set by the first fill are
 * gone after the second. The first() helper starts iteration over a block's vector and returns its
 * first record; startIteration must run before next.
 */
package com.garsazo.zda.agent.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.garsazo.platform.device.GpsFix;
import com.garsazo.zda.ml.data.request.BeaconEntry;
import com.garsazo.zda.ml.data.request.BluetoothEntry;
import com.garsazo.zda.ml.data.request.CellRecord;
import com.garsazo.zda.ml.data.request.GpsBlock;
import com.garsazo.zda.ml.data.request.IBeaconData;
import com.garsazo.zda.ml.data.request.LocationRequest;
import com.garsazo.zda.ml.data.request.SensorStatus;
import com.garsazo.zda.ml.data.request.WifiEntry;
import com.garsazo.zda.ml.types.Position;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.VectorCollection;

import examples.ZdaAgentExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationFixTest {

    private static Record first(Record record, Record.Field block) {
        VectorCollection entries = (VectorCollection) record.getChild(block);
        entries.startIteration();
        return (Record) entries.next();
    }

    @Test
    public void providersFillTheRequestFromEverySensor() throws Exception {
        // The helper plays the device and runs the providers to build a complete request.
        LocationRequest request = ZdaAgentExample.locate();

        SensorStatus status = (SensorStatus) request.getChild(request.sensorStatus);
        for (Record.Field sensor : Arrays.asList(status.gps, status.wifi, status.cell, status.bluetooth, status.beacon)) {
            // Each status must read 0, not the -1 passed to get.
            assertEquals(sensor.name, 0, sensor.get(-1));
        }
        CellRecord cell = (CellRecord) first(request, request.cellBlock);
        // The cell record holds the same GSM values the cell provider reads.
        assertEquals(Arrays.asList(56789, 1234, 310, 260),
                Arrays.asList(cell.cellId.get(0), cell.lac.get(0), cell.mcc.get(0), cell.mnc.get(0)));
        List<Integer> frequencies = new ArrayList<>();
        VectorCollection wifi = (VectorCollection) request.getChild(request.wifiBlock);
        wifi.startIteration();
        // The loop ends when next returns null, after the last Wi-Fi entry.
        for (WifiEntry entry; (entry = (WifiEntry) wifi.next()) != null; ) {
            frequencies.add(entry.frequency.get(0));
        }
        assertTrue(frequencies.containsAll(Arrays.asList(2437, 5180)));
        Position position = (Position) ((GpsBlock) request.getChild(request.gpsBlock)).getChild(((GpsBlock) request.getChild(request.gpsBlock)).position);
        assertEquals(51.556, position.latitude, 1e-9);
        // Classic Bluetooth devices go to the beacon block, with their address and device class.
        BeaconEntry classic = (BeaconEntry) first(request, request.beaconBlock);
        assertEquals("11:22:33:44:55:66", classic.address.get(null));
        assertEquals(ZdaAgentExample.PHONE_CLASS, classic.deviceClass.get(0));
        // BLE devices go to the bluetooth block, and an iBeacon adds major 7, minor 9 and
        // proximity 2.
        BluetoothEntry ble = (BluetoothEntry) first(request, request.bluetoothBlock);
        IBeaconData beacon = (IBeaconData) ble.getChild(ble.iBeacon);
        assertEquals(Arrays.asList(7, 9, 2), Arrays.asList(beacon.major.get(0), beacon.minor.get(0), beacon.proximity.get(0)));
    }

    @Test
    public void staleFixesAreIgnoredAndNetworkFixesAreNamedSo() {
        Application app = ZdaAgentExample.start();
        ZdaAgentExample.playDevice(app);
        GpsLocationProvider gps = new GpsLocationProvider();
        // The provider is stopped in the finally block even when an assertion fails.
        gps.startUpdates(500);
        try {
            Location old = new Location(LocationManager.GPS_PROVIDER);
            // A fix from an hour ago is stale, so applyTo leaves the fix without coordinates.
            old.setTime(System.currentTimeMillis() - 3600000L);
            gps.onLocationUpdate(new GpsFix(old));
            LocationFix fix = new LocationFix();
            gps.applyTo(fix, false);
            assertFalse(fix.hasCoordinates());

            Location network = new Location(LocationManager.NETWORK_PROVIDER);
            network.setLatitude(40.7);
            network.setLongitude(-74.0);
            network.setAccuracy(150);
            network.setTime(System.currentTimeMillis());
            gps.onLocationUpdate(new GpsFix(network));
            gps.applyTo(fix, true);
            // A fix from the network provider is labelled "Network", and its accuracy of 150 is
            // copied over.
            assertEquals("Network", fix.getMethod());
            assertEquals(150, fix.getAccuracy(), 0);
            assertTrue(gps.hasFixWithin(60000));
            // After clear, no recent fix is held.
            gps.clear();
            assertFalse(gps.hasFixWithin(60000));
        } finally {
            gps.stop();
        }
    }

    @Test
    public void statusesFollowTheirBlocksAndARefilledRequestKeepsNothingOfTheEarlierFill() throws Exception {
        LocationFix full = new LocationFix();
        full.setCellStatus(0);
        // The bluetooth status lands in the beacon status field and the beacon status in the
        // bluetooth field. This follows the blocks: classic devices fill the beacon block and BLE
        // ones the bluetooth block.
        full.setBluetoothStatus(4);
        full.setBeaconStatus(7);
        full.setCellInfo(new com.garsazo.platform.device.CellInfo(1, 2, 3, 4, 0, 14));
        Location moving = new Location(LocationManager.GPS_PROVIDER);
        // A speed of 12 makes the first fill write a speed into the GPS block.
        moving.setSpeed(12);
        full.setGpsFix(new GpsFix(moving));
        LocationRequest request = new LocationRequest((byte) 0);
        full.fillRequest(request);
        assertTrue(request.cellBlock.find() != null);
        SensorStatus status = (SensorStatus) request.getChild(request.sensorStatus);
        assertEquals(4, status.beacon.get(-1));
        assertEquals(7, status.bluetooth.get(-1));

        LocationFix still = new LocationFix();
        still.setGpsFix(new GpsFix(new Location(LocationManager.GPS_PROVIDER)));
        // The second fix has no speed and no cell info, so refilling the same request removes the
        // speed and the cell block set by the first fill.
        still.fillRequest(request);
        assertNull(((GpsBlock) request.gpsBlock.find()).speed.find());
        assertNull(request.cellBlock.find());
        assertEquals(0, status.cell.get(-1));
    }
}
