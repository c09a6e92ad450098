package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;

import com.garsazo.platform.ipc.EventListenerIpc;
import com.garsazo.platform.sqlite.DatabaseListener;
import com.garsazo.platform.sqlite.RecordSet;
import com.garsazo.platform.sqlite.SqliteDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.platform.util.AppContext;
import com.garsazo.zda.client.ZdaAttributesHelper;
import com.garsazo.zda.client.ZdaEventsManager;
import com.garsazo.zda.client.ZdaInitializationHelper;
import com.garsazo.zda.client.ZdaPropertiesHelper;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.IdentityIpc;
import com.garsazo.zda.service.ZdaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled ZDA agent code (com.garsazo) used as a caller would. Run with
 * {@code mvn -q test -Dtest=ZdaAgentExample}; each method prints what its job produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZdaAgentExample {

    public static final String API_KEY = "example-api-key";
    public static final String PASSWORD = "example-password";

    /** The events the ZDA client helpers hand on, as {event, data} pairs. */
    public static class Events implements ZdaEventsManager.Listener {
        public final List<Object[]> seen = new ArrayList<>();

        @Override
        public void onEvent(int event, Object data) {
            seen.add(new Object[] {event, data});
        }

        public Object last(int event) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                if ((Integer) seen.get(i)[0] == event) {
                    return seen.get(i)[1];
                }
            }
            return null;
        }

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
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        return app;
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
        ZdaService.bind(app).addAccount(API_KEY, PASSWORD);
        Events events = new Events();
        ZdaEventsManager.getInstance().addListener(events);
        ZdaInitializationHelper.getInstance().logOut();
        ZdaInitializationHelper.getInstance().initializeZda(app, apiKey, password);
        deliver();
        return events;
    }

    /** Replaces attributes (read, remove the same keys, add), then reads them back. */
    public static List<Pair<String, String>> setAndGetAttributes(Events events, ArrayList<Pair<String, String>> attributes) {
        ZdaAttributesHelper.getInstance().addAttributes(attributes);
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

    /** Opens an SQLite database through the wrapper, writes rows with a statement and reads them. */
    public static List<String> sqlite(String name) {
        start();
        SqliteDatabase db = new SqliteDatabase(name, 1, new DatabaseListener() {
            @Override
            public void onCreate(SqliteDatabase database) {
                Statement create = database.compileStatement2("CREATE TABLE teams (id INTEGER, name TEXT)");
                create.execute();
                create.close();
            }

            @Override
            public void onUpgrade(SqliteDatabase database, int oldVersion, int newVersion) {
            }
        });
        db.open(false);
        Statement insert = db.compileStatement2("INSERT INTO teams (id, name) VALUES (?, ?)");
        String[] names = {"Hawks", "Owls", "Ravens"};
        for (int i = 0; i < names.length; i++) {
            insert.bindLong(1, i + 1);
            insert.bindString(2, names[i]);
            insert.execute();
        }
        insert.close();
        List<String> rows = new ArrayList<>();
        RecordSet records = db.query("SELECT id, name FROM teams WHERE id > ? ORDER BY id", new String[] {"1"});
        for (; records.hasMore(); records.moveNext()) {
            rows.add(records.getInt(0) + " " + records.getString(1));
        }
        records.close();
        db.close();
        return rows;
    }

    /** Receives the event callbacks, as a ZDA client does. */
    public static class Receiver extends EventListenerIpc.Stub {
        public final List<String> received = new ArrayList<>();

        @Override public void onMessage(String message) { received.add("message " + message); }
        @Override public void onCodeMessage(int i, String message) { received.add("code message " + i + " " + message); }
        @Override public void reportCode(int i, String message) { received.add("code " + i + " " + message); }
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
        @Override public void onLocationCleared(GeoLocationIpc location) { received.add("location cleared " + location); }
        @Override public void onIdentitiesUpdated(IdentityIpc[] ids) {
            for (IdentityIpc id : ids) {
                received.add("identity " + id.getIdentity().type + "=" + id.getIdentity().value);
            }
        }
        @Override public void onIdentitiesRemoved(IdentityIpc[] ids) { received.add("identities removed " + (ids == null ? null : ids.length)); }
    }

    /**
     * The binder of the receiver as another process sees it: it offers no local interface, so
     * asInterface gives the Proxy and every call goes through a Parcel.
     */
    public static IBinder remoteBinder(Receiver receiver) {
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
        EventListenerIpc sender = EventListenerIpc.Stub.asInterface(remoteBinder(receiver));
        sender.onMessage("hello");
        sender.reportEvent(1, 2, 3, 0, new String[] {"a", "b"});
        sender.onLocationUpdate(new GeoLocationIpc(new GeoLocation(51.5, -0.12, 20, 1000L, "GPS", 1.5)));
        sender.onLocationCleared(null);
        sender.onIdentitiesUpdated(new IdentityIpc[] {new IdentityIpc(new Identity("phone", "+15550100", 1, "mobile"))});
        sender.onIdentitiesRemoved(null);
        return receiver.received;
    }

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void clientLogInAttributesAndProperties() throws Exception {
        Events events = logIn(API_KEY, PASSWORD);
        System.out.println("log-in events " + events.codes() + ", version " + events.last(1001) + ", token " + events.last(1002));
        ArrayList<Pair<String, String>> attributes = new ArrayList<>();
        attributes.add(new Pair<>("team", "blue"));
        attributes.add(new Pair<>("seat", "12"));
        System.out.println("attributes " + setAndGetAttributes(events, attributes));
        setAndGetProperty("theme", "dark");
        System.out.println("events " + events.codes());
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
}
