/*
 * Runs each device sensor against a simulated device and checks what it reports. The BLE scan
 * hands every advertisement to its listeners, and classic discovery merges repeats by address. A
 * Wi-Fi scan round gives networks with their frequencies, and the cell tower comes from GSM or
 * CDMA data but not in airplane mode. Device facts and the battery state come from system settings
 * and broadcasts. The setUp starts the application and plays the device before each test, so the
 * sensors see the same starting data.
 */
package com.garsazo.platform.device;

import static examples.ZdaAgentExample.IBEACON_RECORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.cdma.CdmaCellLocation;

import examples.ZdaAgentExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSensorsTest {

    private Application app;

    @Before
    public void setUp() {
        app = ZdaAgentExample.start();
        ZdaAgentExample.playDevice(app);
    }

    @Test
    public void bleScanHandsIBeaconsToItsListeners() {
        List<BleDevice> seen = new ArrayList<>();
        // The listener only collects each device it is given, in the order of delivery.
        BleListener listener = seen::add;
        assertTrue(BleSensorImpl.getInstance().register(listener));

        // Three sightings: an iBeacon at -65, the same record at signal 0, and a record that is
        // not an iBeacon.
        ZdaAgentExample.seeBleAdvertisement("AA:BB:CC:DD:EE:01", -65, IBEACON_RECORD);
        ZdaAgentExample.seeBleAdvertisement("AA:BB:CC:DD:EE:02", 0, IBEACON_RECORD);
        ZdaAgentExample.seeBleAdvertisement("AA:BB:CC:DD:EE:03", -40, new byte[] {0x02, 0x01, 0x06});
        BleSensorImpl.getInstance().unregister(listener);

        assertEquals(3, seen.size());
        BleDevice.IBeacon beacon = seen.get(0).getIBeacon();
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", beacon.getUuidString());
        assertEquals(7, beacon.getMajor());
        assertEquals(9, beacon.getMinor());
        // At -65 the estimated distance is about 2.0 and the proximity is 2. At signal 0 there is
        // no distance and the proximity is 0.
        assertEquals(2.0, beacon.getDistance(), 0.1);
        assertEquals(2, beacon.getProximity());
        assertNull(seen.get(1).getIBeacon().getDistance());
        assertEquals(0, seen.get(1).getIBeacon().getProximity());
        // A record that is not an iBeacon still reaches the listener but has no iBeacon part.
        assertNull(seen.get(2).getIBeacon());
        // Unregistering the only listener leaves no LE scan callback on the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void classicDiscoveryMergesByAddressAndCallsTheListenerOnce() {
        BluetoothSensorImpl sensor = BluetoothSensorImpl.getInstance();
        // The receivers are registered first so that the discovery broadcasts sent by the helper
        // reach the sensor.
        sensor.registerReceivers();
        int[] calls = {0};
        assertTrue(sensor.register(() -> calls[0]++));

        // The class is the smart-phone device class plus one extra bit, and it must come back
        // unchanged.
        int phone = BluetoothClass.Device.PHONE_SMART | 0x400000;
        ZdaAgentExample.discoverBluetoothDevice(app, "11:22:33:44:55:66", "Phone", (short) -70, phone);
        assertEquals(1, calls[0]);
        // A second discovery of the same address updates the stored signal to -60 but does not
        // call the listener again.
        ZdaAgentExample.discoverBluetoothDevice(app, "11:22:33:44:55:66", "Phone", (short) -60, phone);
        assertEquals(1, calls[0]);

        List results = sensor.getScanResults();
        assertEquals(1, results.size());
        BluetoothDeviceInfo device = (BluetoothDeviceInfo) results.get(0);
        assertEquals("11:22:33:44:55:66", device.getAddress());
        assertEquals(-60, device.getRssi());
        assertEquals(BluetoothClass.Device.PHONE_SMART | 0x400000, device.getDeviceClass());
    }

    @Test
    public void wifiRoundGivesEachNetworkWithItsFrequency() {
        WifiSensorImpl sensor = WifiSensorImpl.getInstance();
        sensor.registerReceivers();
        int[] calls = {0};
        // The callback passed to startScan runs once, when deliver() hands over the scan results.
        assertTrue(sensor.startScan(() -> calls[0]++));
        ZdaAgentExample.deliver();

        assertEquals(1, calls[0]);
        Vector results = sensor.getResults();
        assertEquals(2, results.size());
        List<String> networks = new ArrayList<>();
        for (Object o : results) {
            WifiNetwork n = (WifiNetwork) o;
            networks.add(n.getSsid() + " " + n.getFrequency() + " " + n.getCapabilities() + " " + n.getRssi());
        }
        // Each entry is SSID, frequency, capabilities and signal. The two networks are on 2.4 GHz
        // and 5 GHz.
        assertTrue(networks.containsAll(Arrays.asList("Stadium 2437 WPA2-PSK-CCMP ESS -55", "Kiosk 5180 ESS -70")));
    }

    @Test
    public void cellTowerIsReadFromGsmOrCdmaAndNotInAirplaneMode() {
        // The GSM location played into the device gives cell id, LAC, MCC and MNC in that order.
        CellInfo gsm = new CellTowerProvider().getCellInfo();
        assertEquals(Arrays.asList(56789, 1234, 310, 260),
                Arrays.asList(gsm.getCellId(), gsm.getLac(), gsm.getMcc(), gsm.getMnc()));

        CdmaCellLocation cdma = new CdmaCellLocation();
        // Android's setCellLocationData takes the base station id, latitude, longitude, system id
        // and network id. The provider reports them as cell id 42, LAC 11 from the network id, MCC
        // 0 and MNC 7 from the system id.
        cdma.setCellLocationData(42, 0, 0, 7, 11);
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCellLocation(cdma);
        CellInfo cdmaInfo = new CellTowerProvider().getCellInfo();
        assertEquals(Arrays.asList(42, 11, 0, 7),
                Arrays.asList(cdmaInfo.getCellId(), cdmaInfo.getLac(), cdmaInfo.getMcc(), cdmaInfo.getMnc()));

        // With airplane mode on, the provider returns no cell at all.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertNull(new CellTowerProvider().getCellInfo());
    }

    @Test
    public void deviceFactsDropTheKnownBadAndroidId() {
        // This one Android ID value is reported as null; any other value passes through as it is.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774D56D682E549C");
        assertNull(DeviceInfo.getInstance().getAndroidId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", DeviceInfo.getInstance().getAndroidId());
        assertFalse(DeviceInfo.getInstance().getLanguage().isEmpty());
        assertTrue(SimInfo.isReady());
        // SimInfo reports the same model as DeviceInfo.
        assertEquals(DeviceInfo.getInstance().getModel(), SimInfo.getModel());
    }

    @Test
    public void batteryChargingComesFromTheStatusThenThePlug() {
        // The device facts broadcast a level of 57 with a charging status.
        ZdaAgentExample.deviceFacts(app);
        assertEquals(57, BatteryListener.getInstance().getLevel());
        assertTrue(BatteryListener.getInstance().isCharging());

        // A not-charging status wins over an AC plug. With an unknown status the plug decides, so
        // the second case reads as charging.
        ZdaAgentExample.battery(app, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(BatteryListener.getInstance().isCharging());
        ZdaAgentExample.battery(app, 90, BatteryManager.BATTERY_STATUS_UNKNOWN, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(BatteryListener.getInstance().isCharging());
        assertTrue(BatteryListener.getInstance().hasReceived());
        BatteryListener.getInstance().stopListening();
    }
}
