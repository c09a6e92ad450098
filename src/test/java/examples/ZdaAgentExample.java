/*
 * Drives the ZDA agent and client classes under Robolectric in the order a host program would:
 * start() sets the application context and clears the Platform singleton, playDevice sets up SIM,
 * cell, Bluetooth, location and Wi-Fi through shadows, and deliver() runs whatever has been posted
 * to the main looper after each asynchronous step. Client helpers (log-in, attributes, properties,
 * messages) report through ZdaEventsManager to an Events list. Broker tasks report through an
 * Answers object to a local ZdaServer that startAgent creates after clearing the Agent singleton.
 * Other helpers cover the SQLite wrapper, Binder marshalling of EventListenerIpc, the ML codec,
 * the blob cache, the ring buffer and building a LocationFix from the providers.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.BatteryManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;

import com.garsazo.common.util.CacheManager;
import com.garsazo.common.util.CircularFileBuffer;
import com.garsazo.platform.Platform;
import com.garsazo.platform.device.BatteryListener;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.platform.device.WifiSensor;
import com.garsazo.zda.agent.location.BluetoothLeLocationProvider;
import com.garsazo.zda.agent.location.BluetoothLocationProvider;
import com.garsazo.zda.agent.location.CellLocationProvider;
import com.garsazo.zda.agent.location.GpsLocationProvider;
import com.garsazo.zda.agent.location.LocationFix;
import com.garsazo.zda.agent.location.LocationProvider;
import com.garsazo.zda.ml.data.request.LocationRequest;
import com.garsazo.platform.ipc.EventListenerIpc;
import com.garsazo.platform.sqlite.DatabaseListener;
import com.garsazo.platform.sqlite.RecordSet;
import com.garsazo.platform.sqlite.SqliteDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.platform.util.AppContext;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.zda.agent.Agent;
import com.garsazo.zda.agent.broker.BrokerTask;
import com.garsazo.zda.agent.broker.CredentialValidationTask;
import com.garsazo.zda.agent.broker.DeviceInfoTask;
import com.garsazo.zda.agent.broker.GetConfigurationTask;
import com.garsazo.zda.agent.broker.IdentityTask;
import com.garsazo.zda.agent.broker.QueuedCommandListener;
import com.garsazo.zda.client.ZdaAttributesHelper;
import com.garsazo.zda.client.ZdaBaseListener;
import com.garsazo.zda.client.ZdaEventsManager;
import com.garsazo.zda.client.ZdaInitializationHelper;
import com.garsazo.zda.client.ZdaMessagesXml;
import com.garsazo.zda.client.ZdaPropertiesHelper;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.IdentityIpc;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.ml.MLCodec;
import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.request.IdentityRequest;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.server.ZdaServer;
import com.garsazo.zda.service.ZdaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled ZDA agent code (com.garsazo) used as a caller would. Run with
 * {@code mvn -q test -Dtest=ZdaAgentExample}; each method prints what its job produced. The agent's
 * server transactions go to the ZDA server stand-in, started on this machine; the setting
 * "ServerUrl" points the agent at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZdaAgentExample {

    /**
     * These must match the account the helpers open in the service and on the server; logIn and
     * startAgent always open it with these values, whatever credentials are passed in.
     */
    public static final String API_KEY = "example-api-key";
    public static final String PASSWORD = "example-password";

    /** The events the ZDA client helpers hand on, as {event, data} pairs. */
    public static class Events implements ZdaEventsManager.Listener {
        /**
         * Events are kept in arrival order, duplicates included; element 0 is the boxed event code
         * and element 1 its data.
         */
        public final List<Object[]> seen = new ArrayList<>();

        @Override
        public void onEvent(int event, Object data) {
            seen.add(new Object[] {event, data});
        }

        /**
         * Scans from the newest entry back, so a repeated event gives its latest data; null means
         * either the event never came or it came with null data.
         */
        public Object last(int event) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                if ((Integer) seen.get(i)[0] == event) {
                    return seen.get(i)[1];
                }
            }
            return null;
        }

        /**
         * The codes come out in arrival order, so a printed list shows the sequence the helpers
         * reported, repeats included.
         */
        public List<Integer> codes() {
            List<Integer> codes = new ArrayList<>();
            for (Object[] e : seen) {
                codes.add((Integer) e[0]);
            }
            return codes;
        }
    }

    /** What the hosting program does once at start: hand the agent its context. */
    public static Application start() {
        // AppContext is set before the Platform singleton is cleared, and the next getInstance
        // call builds a new one.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        try {
            // The platform is one per process and registers its scanners with the application:
            // each run starts with a new one.
            java.lang.reflect.Field instance = Platform.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null receiver sets a static field; with the field cleared, no platform from an
            // earlier test is reused.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is turned into an unchecked exception, so the helper
            // needs no throws clause.
            throw new IllegalStateException(e);
        }
        return app;
    }


    /** An iBeacon advertisement: flags, then Apple's 4c 00 02 15, UUID, major 7, minor 9, Tx power -59. */
    public static final byte[] IBEACON_RECORD = {
            0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
            (byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
            (byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0,
            0x00, 0x07, 0x00, 0x09, (byte) 0xc5};

    /**
     * The device as the sensors see it, played by Robolectric's shadows: a ready SIM on cell 56789
     * of area 1234 at operator 310/260, Bluetooth on, both location providers on, and two Wi-Fi
     * networks in range.
     */
    public static void playDevice(Application app) {
        // Permissions come first, since the location, telephony and Bluetooth calls the sensors
        // make need them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Without the telephony feature flag, the package manager tells callers the device has no
        // phone radio, whatever the TelephonyManager shadow says.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 56789);
        shadowOf(telephony).setCellLocation(cell);
        // The operator is passed as one string, the three-digit country code followed directly by
        // the network code.
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Levels are in dBm, so -55 is the stronger network; 2437 MHz lies in the 2.4 GHz band and
        // 5180 MHz in the 5 GHz band, and the second network's bare [ESS] means no security is
        // advertised.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                network("00:11:22:33:44:55", "Stadium", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                network("00:11:22:33:44:66", "Kiosk", "[ESS]", -70, 5180)));
    }

    private static ScanResult network(String bssid, String ssid, String capabilities, int level, int frequency) {
        // ScanResult's fields are public, so the result is filled in directly instead of through a
        // builder.
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    /** The battery reports its state, as Android broadcasts it. */
    public static void battery(Application app, int level, int status, int plugged) {
        // The extras mirror the sticky battery broadcast; delivery to registered receivers waits
        // until deliver() runs the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        deliver();
    }

    /** What the agent tells the server about the device, and the battery as it listens to it. */
    public static String deviceFacts(Application app) {
        playDevice(app);
        // Listening has to start before the broadcast is sent, or no receiver is registered when
        // it arrives.
        BatteryListener.getInstance().startListening();
        battery(app, 57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        DeviceInfo device = DeviceInfo.getInstance();
        // The charging flag decides only the suffix: "% charging" when true, a bare "%" otherwise.
        return device.getManufacturer() + " " + device.getModel() + ", Android " + device.getOsVersion()
                + ", language " + device.getLanguage() + ", app " + device.getAppVersion() + ", SIM ready " + SimInfo.isReady()
                + ", data " + device.isDataConnected() + ", battery " + BatteryListener.getInstance().getLevel()
                + (BatteryListener.getInstance().isCharging() ? "% charging" : "%");
    }

    /** The satellites report a position. */
    public static void seeGpsPosition(Application app, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy and altitude are both in metres.
        location.setAccuracy(8);
        location.setAltitude(35);
        location.setTime(System.currentTimeMillis());
        // Only listeners already registered with the LocationManager get this fix, so a provider
        // has to be started first; deliver() then runs the posted update.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        deliver();
    }

    /** The Bluetooth LE scan in progress sees an advertisement. */
    public static void seeBleAdvertisement(String address, int rssi, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The callbacks are called directly and synchronously, so no looper run is needed; if no
        // LE scan has been started, the list is empty and nothing happens.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(address), rssi, record);
        }
    }

    /** The classic discovery in progress finds a device of the given class, then ends. */
    public static void discoverBluetoothDevice(Application app, String address, String name, short rssi, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // BluetoothClass can't be built from an int through a public constructor here, so the
        // class value is written to a Parcel and read back with CREATOR.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        // Rewinding to position 0 lets createFromParcel read the int just written; without it the
        // read would start past the data.
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        shadowOf(device).setName(name);
        parcel.recycle();
        // EXTRA_RSSI carries a short on Android, which is why the parameter is a short; the found
        // broadcast goes before the discovery-finished one, so receivers see the device before the
        // scan ends.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        deliver();
    }

    /** Lets the main thread deliver what the ZDA service answered. */
    public static void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in through ZdaInitializationHelper against the ZDA service stand-in: version, then
     * authentication, then the token. The account is opened in the service first.
     */
    public static Events logIn(String apiKey, String password) {
        Application app = start();
        // The account always uses API_KEY and PASSWORD, so a log-in with other credentials
        // exercises the failure path.
        ZdaService.bind(app).addAccount(API_KEY, PASSWORD);
        Events events = new Events();
        // The listener is added before initialisation, so the version and authentication events
        // are recorded; it stays registered until the caller removes it.
        ZdaEventsManager.getInstance().addListener(events);
        // The helper is a singleton that outlives a test, so a session left by an earlier run is
        // closed first.
        ZdaInitializationHelper.getInstance().logOut();
        ZdaInitializationHelper.getInstance().initializeZda(app, apiKey, password);
        deliver();
        return events;
    }

    /** Replaces attributes (read, remove the same keys, add), then reads them back. */
    public static List<Pair<String, String>> setAndGetAttributes(Events events, ArrayList<Pair<String, String>> attributes) {
        ZdaAttributesHelper.getInstance().addAttributes(attributes);
        // Each step is delivered before the next starts, so the read sees the attributes just
        // added.
        deliver();
        ZdaAttributesHelper.getInstance().getAttributes();
        deliver();
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> read = (List<Pair<String, String>>) events.last(1032);
        return read;
    }

    /** Sets a property, then reads it back: event 1011 carries each answer. */
    public static void setAndGetProperty(String key, String value) throws Exception {
        ZdaPropertiesHelper.getInstance().setProperty(key, value);
        deliver();
        ZdaPropertiesHelper.getInstance().getProperty(key);
        deliver();
    }

    /** Reads the inbox through the ZDA service, then acknowledges what was read. */
    public static List<ZdaMessagesXml.Message> receiveAndAckMessages() throws Exception {
        ZdaInitializationHelper zda = ZdaInitializationHelper.getInstance();
        ZdaMessagesXml xml = new ZdaMessagesXml();
        // One slot is shared by both requests: each deliver() fills it, and it is parsed right
        // away, before the next request overwrites it.
        String[] reply = new String[1];
        ZdaBaseListener listener = new ZdaBaseListener() {
            @Override
            public void onXmlResponse(int requestId, String answer) {
                super.onXmlResponse(requestId, answer);
                reply[0] = answer;
            }
        };
        // The token from an earlier log-in is needed, so this only works after logIn has
        // succeeded.
        zda.getZdaService().sendXml(zda.getToken(), xml.buildReceiveMessagesRequest(), listener);
        deliver();
        List<ZdaMessagesXml.Message> messages = xml.parseReceiveMessagesResult(reply[0]);
        // The acknowledgement lists exactly the messages just parsed, so only what was read is
        // marked.
        zda.getZdaService().sendXml(zda.getToken(), xml.buildAckMessagesRequest(messages), listener);
        deliver();
        xml.parseAckMessagesResult(reply[0]);
        return messages;
    }

    /** Opens an SQLite database through the wrapper, writes rows with a statement and reads them. */
    public static List<String> sqlite(String name) {
        start();
        SqliteDatabase db = new SqliteDatabase(name, 1, new DatabaseListener() {
            @Override
            public void onCreate(SqliteDatabase database) {
                // onCreate runs only when the database file is new, so the table is created once,
                // not on every open.
                Statement create = database.compileStatement("CREATE TABLE teams (id INTEGER, name TEXT)");
                create.execute();
                create.close();
            }

            @Override
            public void onUpgrade(SqliteDatabase database, int oldVersion, int newVersion) {
            }
        });
        db.open(false);
        Statement insert = db.compileStatement("INSERT INTO teams (id, name) VALUES (?, ?)");
        String[] names = {"Hawks", "Owls", "Ravens"};
        // One compiled statement is reused: both parameters are bound again before each execute,
        // inserting ids 1, 2 and 3.
        for (int i = 0; i < names.length; i++) {
            insert.bindLong(1, i + 1);
            insert.bindString(2, names[i]);
            insert.execute();
        }
        insert.close();
        List<String> rows = new ArrayList<>();
        // The parameter comes in as the text "1", but SQLite applies the column's integer
        // affinity, so it compares as a number; of ids 1 to 3, ids 2 and 3 match.
        RecordSet records = db.query("SELECT id, name FROM teams WHERE id > ? ORDER BY id", new String[] {"1"});
        // The cursor starts on the first row; each pass reads the current row, then moves on until
        // hasMore is false.
        for (; records.hasMore(); records.moveNext()) {
            rows.add(records.getInt(0) + " " + records.getString(1));
        }
        records.close();
        db.close();
        return rows;
    }

    /** Receives the event callbacks, as a ZDA client does. */
    public static class Receiver extends EventListenerIpc.Stub {
        /**
         * Each callback appends one readable line, in the order the calls arrive.
         */
        public final List<String> received = new ArrayList<>();

        @Override public void onMessage(String message) { received.add("message " + message); }
        @Override public void onCodeMessage(int i, String message) { received.add("code message " + i + " " + message); }
        @Override public void reportCode(int i, String message) { received.add("code " + i + " " + message); }
        /**
         * The four ints are printed in the order they are passed, joined by slashes, followed by
         * the arguments joined by commas.
         */
        @Override public void reportEvent(int targetDomain, int eventDomain, int code, int noError, String[] args) {
            received.add("event " + targetDomain + "/" + eventDomain + "/" + code + "/" + noError + " " + String.join(",", args));
        }
        @Override public void reportEventText(int targetDomain, int eventDomain, int code, String text) {
            received.add("event text " + targetDomain + "/" + eventDomain + "/" + code + " " + text);
        }
        @Override public void onNotice(String message) { received.add("notice " + message); }
        @Override public void onLocationUpdate(GeoLocationIpc location) {
            GeoLocation l = location.getLocation();
            received.add("location " + l.latitude + "," + l.longitude + " " + l.method);
        }
        /**
         * A null argument prints as "location cleared null", since string concatenation turns null
         * into the text null.
         */
        @Override public void onLocationCleared(GeoLocationIpc location) { received.add("location cleared " + location); }
        @Override public void onIdentitiesUpdated(IdentityIpc[] ids) {
            for (IdentityIpc id : ids) {
                received.add("identity " + id.getIdentity().type + "=" + id.getIdentity().value);
            }
        }
        /**
         * A null array is shown as null rather than a count, so the test's null call doesn't
         * throw.
         */
        @Override public void onIdentitiesRemoved(IdentityIpc[] ids) { received.add("identities removed " + (ids == null ? null : ids.length)); }
    }

    /**
     * The binder of the receiver as another process sees it: it offers no local interface, so
     * asInterface gives the Proxy and every call goes through a Parcel.
     */
    public static IBinder remoteBinder(Receiver receiver) {
        // The anonymous Binder attaches no interface, so queryLocalInterface finds nothing and
        // asInterface builds the Proxy; each call is then marshalled, handed to this onTransact
        // and unmarshalled by the Stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return receiver.onTransact(code, data, reply, flags);
            }
        };
    }

    /** Sends events to a receiver over Binder, each as a Parcel. */
    public static List<String> eventIpc() throws RemoteException {
        Receiver receiver = new Receiver();
        // In one process Binder.transact runs onTransact on the calling thread, so each line is in
        // received by the time its call returns.
        EventListenerIpc sender = EventListenerIpc.Stub.asInterface(remoteBinder(receiver));
        sender.onMessage("hello");
        sender.reportEvent(1, 2, 3, 0, new String[] {"a", "b"});
        sender.onLocationUpdate(new GeoLocationIpc(new GeoLocation(51.5, -0.12, 20, 1000L, "GPS", 1.5)));
        // The two null arguments check that the Proxy and Stub carry a missing object through the
        // Parcel.
        sender.onLocationCleared(null);
        sender.onIdentitiesUpdated(new IdentityIpc[] {new IdentityIpc(new Identity("phone", "+15550100", 1, "mobile"))});
        sender.onIdentitiesRemoved(null);
        return receiver.received;
    }

    /** What the agent answered through its listeners. */
    public static class Answers implements ZDAEventListener, QueuedCommandListener {
        public String token;
        public Identity[] identities;
        public List<String> commands = new ArrayList<>();
        /**
         * -1 means no error was reported, since onError always stores the code it gets.
         */
        public int error = -1;
        public String errorMessage;

        @Override public void onVersionResponse(String version) {}
        @Override public void onAuthenticationComplete(String token) { this.token = token; }
        @Override public void onXmlResponse(int requestId, String xml) {}
        @Override public void onComplete(int requestId, String result) {}
        @Override public void onGetIdentitiesResponse(Identity[] identities) { this.identities = identities; }
        @Override public void onUpdateIdentityResponse(Identity[] identities) { this.identities = identities; }
        @Override public void onError(int code, String message) { error = code; errorMessage = message; }
        @Override public void onQueuedCommand(String command) { commands.add(command); }
    }

    /**
     * Starts a new agent and a ZDA server stand-in with one account, one configuration and one
     * queued command, and points the agent at it.
     */
    public static ZdaServer startAgent() throws Exception {
        // The agent is one per process: each run starts with a new one.
        java.lang.reflect.Field instance = Agent.class.getDeclaredField("instance");
        // Cleared before start() and getInstance, so the agent is built fresh on top of the new
        // Platform and context.
        instance.setAccessible(true);
        instance.set(null, null);

        start();
        Agent.getInstance().start();

        ZdaServer server = new ZdaServer();
        server.addAccount(API_KEY, PASSWORD, "account-1");
        // The configuration is a list of id=value pairs; serverTransactions later prints setting
        // 1022 from it as the BLE setting.
        server.putConfig(1, 1, "1=1,1001=5,1022=0,2000=20");
        server.queueCommand(API_KEY, "refresh-location");
        // server.start() gives the address the agent must use, and it is stored before any broker
        // task runs.
        pointAgentAt(server.start());
        return server;
    }

    /** Sets the agent's server address. */
    public static void pointAgentAt(String url) {
        // commit() writes synchronously, so the address is in place before the next task reads the
        // settings; apply() would write later.
        AppContext.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE).edit()
                .putString(BrokerTask.SERVER_URL, url).commit();
    }

    /** A smartphone with the telephony service flag. */
    public static final int PHONE_CLASS = BluetoothClass.Device.PHONE_SMART | 0x400000;

    /**
     * Fills a LocationFix from the location providers with what the device's sensors see, and
     * returns it as the agent sends it: a location request, encoded and decoded again. The agent
     * takes its settings from the ZDA server's configuration: first classic Bluetooth (BLE off),
     * then the server switches BLE on with a one-second scan cycle. Wi-Fi has no provider: the
     * caller scans and hands the networks to the fix.
     */
    public static LocationRequest locate() throws Exception {
        // The list is made outside the try, so the finally block stops every provider started so
        // far, even after a failure.
        List<LocationProvider> providers = new ArrayList<>();
        ZdaServer server = startAgent();
        try {
            Application app = (Application) AppContext.getContext();
            playDevice(app);
            // Credentials and configuration come before the providers are created, so they start
            // with the server's settings.
            validateCredentials(API_KEY, PASSWORD);
            getConfiguration(false);
            providers.add(new GpsLocationProvider());
            providers.add(new CellLocationProvider());
            providers.add(new BluetoothLocationProvider());
            for (LocationProvider provider : providers) {
                provider.startUpdates(500);
            }
            seeGpsPosition(app, 51.556, -0.2795);
            discoverBluetoothDevice(app, "11:22:33:44:55:66", "Phone", (short) -70, PHONE_CLASS);

            LocationFix fix = new LocationFix();
            WifiSensor wifi = Platform.getInstance().getWifiSensor();
            // The scan callback copies the results into the fix; deliver() runs it.
            wifi.startScan(() -> {
                fix.setWifiNetworks(wifi.getResults());
                fix.setWifiStatus(0);
            });
            deliver();

            // The configuration is replaced and fetched again before the BLE provider is created,
            // so that provider is built with BLE switched on.
            server.putConfig(1, 2, "1=1,1022=1,2000=1");
            getConfiguration(false);
            LocationProvider ble = new BluetoothLeLocationProvider();
            providers.add(ble);
            ble.startUpdates(500);
            seeBleAdvertisement("AA:BB:CC:DD:EE:01", -65, IBEACON_RECORD);
            // Waits at most 50 times 100 ms, five seconds, for the BLE provider to go idle, then
            // carries on either way.
            for (int i = 0; i < 50 && !ble.isIdle(); i++) {
                Thread.sleep(100);
            }

            for (LocationProvider provider : providers) {
                // Each provider writes into the same fix in the order they were added: GPS, cell,
                // classic Bluetooth, then BLE.
                provider.applyTo(fix, true);
            }
            System.out.println("position " + fix.getLatitude() + "," + fix.getLongitude() + " by " + fix.getMethod());
            MLMessage message = new MLMessage();
            // create() builds the request child and then its location child; the fix fills that
            // location request.
            fix.fillRequest((LocationRequest) ((MLRequest) message.request.create()).location.create());
            MLMessage decoded = MLCodec.decode(MLCodec.encode(message));
            // The decoded request and its location child are fetched with getChild, in the same
            // order as they were created before encoding.
            return (LocationRequest) ((MLRequest) decoded.getChild(decoded.request)).getChild(((MLRequest) decoded.getChild(decoded.request)).location);
        } finally {
            for (LocationProvider provider : providers) {
                provider.stop();
            }
            server.stop();
        }
    }

    /** Encodes an identity request and decodes it again. */
    public static MLMessage encodeAndDecode(String type, String value) throws Exception {
        MLMessage message = new MLMessage();
        IdentityRequest request = (IdentityRequest) ((MLRequest) message.request.create()).identityRequest.create();
        // Action 1 with a type and value is the same combination that serverTransactions passes to
        // IdentityTask.
        request.action.setInt(1);
        request.type.set(type);
        request.value.set(value);
        return MLCodec.decode(MLCodec.encode(message));
    }

    public static Answers validateCredentials(String apiKey, String password) {
        Answers answers = new Answers();
        // The caller reads the Answers fields right after execute returns; the task's listener is
        // what fills them in.
        new CredentialValidationTask(apiKey, password, answers).execute();
        return answers;
    }

    public static Answers getConfiguration(boolean forced) {
        Answers answers = new Answers();
        new GetConfigurationTask(answers, forced).execute();
        return answers;
    }

    public static Answers identities(int action, String type, String value) {
        Answers answers = new Answers();
        // serverTransactions calls this with 1 and a phone number, then with 0 and nulls, and
        // reads the first identity that comes back.
        new IdentityTask(action, type, value, answers).execute();
        return answers;
    }

    /** Opens an encrypted blob cache of at most maxItems items and adds each blob to it. */
    public static CacheManager cache(String name, int maxItems, String... blobs) throws Exception {
        start();
        CacheManager cache = new CacheManager(name);
        // The item limit is set after initialisation; each blob is stored as its UTF-8 bytes.
        cache.initialize(true);
        cache.setMaxItems(maxItems);
        for (String blob : blobs) {
            cache.addItem(blob.getBytes("UTF-8"));
        }
        return cache;
    }

    /** Reads up to max items from the cache, oldest first. */
    public static List<String> cachedItems(CacheManager cache, int max) throws Exception {
        // Both arrays are sized to max; getItems returns how many it filled, and only that many
        // are read.
        int[] ids = new int[max];
        byte[][] items = new byte[max][];
        List<String> read = new ArrayList<>();
        for (int i = 0, n = cache.getItems(ids, items, true); i < n; i++) {
            read.add(new String(items[i], "UTF-8"));
        }
        return read;
    }

    /** Appends each piece to a ring buffer of the given capacity and reads back what it keeps. */
    public static byte[] ringBuffer(File file, int capacity, String... pieces) throws Exception {
        CircularFileBuffer buffer = new CircularFileBuffer(file.getPath());
        buffer.setCapacity(capacity);
        for (String piece : pieces) {
            // The pieces go in as UTF-8 bytes, one append each, so the test's "abcdef" and "ghij"
            // make ten bytes against a capacity of eight.
            buffer.append(piece.getBytes("UTF-8"));
        }
        return buffer.readContents();
    }

    @Before
    public void setUp() {
        // Each test starts with the application context set and a new Platform, so no singleton
        // state carries over from the previous test.
        start();
    }

    @Test
    public void clientLogInAttributesAndProperties() throws Exception {
        Events events = logIn(API_KEY, PASSWORD);
        // Event 1001 carries the version and 1002 the token.
        System.out.println("log-in events " + events.codes() + ", version " + events.last(1001) + ", token " + events.last(1002));
        ArrayList<Pair<String, String>> attributes = new ArrayList<>();
        attributes.add(new Pair<>("team", "blue"));
        attributes.add(new Pair<>("seat", "12"));
        System.out.println("attributes " + setAndGetAttributes(events, attributes));
        setAndGetProperty("theme", "dark");
        System.out.println("events " + events.codes());
        // The message is added after log-in, so the inbox read that follows has something to
        // return.
        ZdaService.bind(null).addMessage(API_KEY, "m-1", "2026-12-17", "12:00:00", "Welcome", "Odds & ends");
        for (ZdaMessagesXml.Message message : receiveAndAckMessages()) {
            System.out.println("message " + message.getGuid() + " at " + message.getUtcTimestamp() + ": " + message.getSubject() + " - " + message.getBody());
        }
        // The events manager is shared across tests, so the listener is removed to stop it
        // collecting later events.
        ZdaEventsManager.getInstance().removeListener(events);
    }

    @Test
    public void sqliteWrapper() {
        System.out.println("rows " + sqlite("example.db"));
    }

    @Test
    public void eventIpcParcelRoundTrip() throws RemoteException {
        for (String line : eventIpc()) {
            System.out.println(line);
        }
    }

    @Test
    public void codec() throws Exception {
        System.out.println("decoded " + encodeAndDecode("phone", "+15550100"));
    }

    @Test
    public void serverTransactions() throws Exception {
        // Each transaction needs the agent pointed at a running server; the finally block stops
        // the server even if one fails.
        ZdaServer server = startAgent();
        try {
            System.out.println("session token " + validateCredentials(API_KEY, PASSWORD).token);
            new DeviceInfoTask(false).execute();
            // The server records the device info under the device id, so it is looked up by
            // DebugMode's id.
            System.out.println("device info sent " + server.getDeviceInfo(DebugMode.getDeviceId()));
            Answers config = getConfiguration(false);
            // The queued command was put on the server in startAgent, and setting 1022 comes from
            // the configuration just fetched.
            System.out.println("queued commands " + config.commands + ", BLE setting " + Agent.getInstance().settings().getSetting(1022));
            identities(1, "phone", "+15550100");
            Identity held = identities(0, null, null).identities[0];
            System.out.println("identity " + held.type + "=" + held.value);
        } finally {
            server.stop();
        }
    }

    @Test
    public void blobCache() throws Exception {
        // Three blobs against a limit of two, so the printed list shows what the cache keeps when
        // the limit is passed.
        CacheManager cache = cache("example-cache", 2, "first", "second", "third");
        System.out.println("cache keeps " + cachedItems(cache, 10));
        cache.uninitialize();
    }

    @Test
    public void ringBuffer() throws Exception {
        // The file lives in the application's files directory, which Robolectric provides for the
        // test.
        File file = new File(AppContext.getContext().getFilesDir(), "ring.dat");
        System.out.println("ring buffer keeps " + new String(ringBuffer(file, 8, "abcdef", "ghij"), "UTF-8"));
    }

    @Test
    public void locationFixFromTheSensors() throws Exception {
        System.out.println("location request " + locate());
    }

    @Test
    public void deviceAndBattery() {
        System.out.println(deviceFacts(RuntimeEnvironment.getApplication()));
    }
}
