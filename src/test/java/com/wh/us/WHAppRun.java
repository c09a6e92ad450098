package com.wh.us;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHLoginBaseActivity;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHPermissionActivity;
import com.wh.us.activities.WHPhoneEntryActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.activities.WHTermsAndAgreementActivity;
import com.wh.us.activities.WHTutorialActivity;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHAppVersionManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHHeartBeatTimeCheckManager;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;

/**
 * A run of the app for the job tests: the server stand-in on free ports, the app pointed at it through its own
 * config URL setting, the host (WHHost), and what a user does on the way in: allows the permissions, accepts the
 * terms, types the phone number, logs in, answers the post-login message and pages through the first tutorial.
 * Taps go through the activity's onUserInteraction first, as a touch does.
 */
public class WHAppRun {

    public static final String PHONE = "7025550123";
    public final StubServer server;
    public final WHHost host = new WHHost();
    private boolean serverStopped;

    public WHAppRun() throws IOException {
        // a new process: the app's shared objects start empty, as they do when Android starts the app
        Object[][] shared = {{WHUserInfo.class, "userInfo"}, {WHEnvironmentManager.class, "environmentManager"},
                {WHMessagesInfoManager.class, "messagesManager"}, {WHAppVersionManager.class, "versionManager"},
                {WHNavDrawerItems.class, "drawerItems"}, {WHACManager.class, "accountCreationManager"},
                {WHLocationManager.class, "locationManager"}, {WHMessagingClient.class, "messagingClient"},
                {WHSplashActivity.class, "logoutFlag"}, {WHBaseActivity.class, "alreadyToSplash"},
                {WHLoginBaseActivity.class, "navigateToSplashCount"}};
        for (Object[] field : shared) {
            Class<?> type = (Class<?>) field[0];
            Object empty = field[1].equals("logoutFlag") ? true : field[1].equals("alreadyToSplash") ? false
                    : field[1].equals("navigateToSplashCount") ? 0 : null;
            ReflectionHelpers.setStaticField(type, (String) field[1], empty);
        }
        server = StubServer.start(0, 0);
        WHDataStorageManager.newManager(host.app).setSelectedConfigUrl(server.baseUrl());
    }

    public Activity activity() {
        return host.activity();
    }

    /** Launcher, permission gate, terms and phone number, up to the log-in screen. */
    public WHLoginActivity toLogin() {
        Activity shown = host.launch();
        while (!(shown instanceof WHLoginActivity)) {
            Activity before = shown;
            shown = await(a -> a != before && !a.isFinishing());
            if (shown instanceof WHPermissionActivity) {
                tap(R.id.btnPermission);
            } else if (shown instanceof WHTermsAndAgreementActivity) {
                tap(R.id.HasAccountAgreeCheckBox);
                tap(R.id.HasAccountContinue);
            } else if (shown instanceof WHPhoneEntryActivity) {
                type(R.id.phoneNumberEditText, PHONE);
                tap(R.id.registerPhoneButton);
            }
        }
        return readNotice((WHLoginActivity) shown);
    }

    /** Types the account number and PIN and taps Log In. */
    public void enter(String account, String pin) {
        type(R.id.loginAccountName, account);
        type(R.id.loginPassword, pin);
        tap(R.id.loginButton);
    }

    /** From the launcher, logs in and goes on to the main screen. */
    public WHMainActivity login(String account, String pin) {
        toLogin();
        enter(account, pin);
        return toMain();
    }

    /** After the Log In tap: accepts the post-login message, pages through the first tutorial, ends on the main screen. */
    public WHMainActivity toMain() {
        while (true) {
            Activity shown = await(a -> a instanceof WHMainActivity || a instanceof WHTutorialActivity || find("I Accept") != null);
            if (shown instanceof WHMainActivity) {
                return (WHMainActivity) shown;
            } else if (shown instanceof WHTutorialActivity) {
                tap(R.id.nextPageButton);
            } else {
                press("I Accept");
            }
        }
    }

    /** Logs out through the side menu and its question; ends on the log-in screen. */
    public WHLoginActivity logout() {
        openMenu();
        press(host.app.getString(R.string.nav_item_logout));
        press(host.app.getString(R.string.logout));
        return readNotice((WHLoginActivity) await(a -> a instanceof WHLoginActivity));
    }

    /** The log-in screen shows the server's notice first; the user reads it and taps Ok. */
    private WHLoginActivity readNotice(WHLoginActivity login) {
        if (find("Ok") != null) {
            press("Ok");
        }
        return login;
    }

    public Activity await(Predicate<Activity> done) {
        Activity shown = host.runUntil(done, 60000);
        assertTrue("waited in vain on\n" + screen(), shown != null && done.test(shown));
        return shown;
    }

    /** Runs until the screen or a dialog on it shows the text (the user scrolls the lists to it). */
    public void awaitText(String text) {
        await(a -> shows(text));
    }

    public boolean shows(String text) {
        if (find(text) == null && activity() != null) {
            for (RecyclerView list : all(activity().getWindow().getDecorView(), RecyclerView.class)) {
                while (list.isShown() && find(text) == null && list.canScrollVertically(1)) {
                    list.scrollBy(0, list.getHeight() / 2);
                }
            }
        }
        return find(text) != null;
    }

    /** The view with the id in the dialog on top, or else on the screen. */
    public View view(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View found = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (found != null) {
                return found;
            }
        }
        return activity().findViewById(id);
    }

    /** Taps the field (it takes the focus) and types the text. */
    public void type(int id, String text) {
        activity().onUserInteraction();
        View field = view(id);
        field.requestFocus();
        shadowOf(activity()).setCurrentFocus(field);
        ((TextView) field).setText(text);
    }

    /** Taps the view once it is shown and enabled, as a user waits for it (a reply may still be on its way). */
    public void tap(int id) {
        await(a -> view(id) != null && view(id).isShown() && view(id).isEnabled());
        activity().onUserInteraction();
        View view = view(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger taps the list row that shows the text. */
    public void touchRow(String text) {
        awaitText(text);
        View row = find(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        activity().onUserInteraction();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The user swipes the navigation drawer open (a drawer still closing is drawn to its end first). */
    public void openMenu() {
        DrawerLayout drawer = activity().findViewById(R.id.drawer_layout);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
    }

    /** The device's fingerprint sensor with one finger enrolled, and its Android Keystore. */
    public ShadowFingerprintManager fingerprintSensor() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
        ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** Taps what shows the text (a button, a row, a dialog button), waiting until it is there. */
    public void press(String text) {
        awaitText(text);
        View view = find(text);
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.hasOnClickListeners()) {
            activity().onUserInteraction();
            target.performClick();
        } else {
            // a row of a list that reads touches: the finger goes down and up on it
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible view showing the text, in the dialogs on top first, then in the activity. */
    public View find(String text) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return activity() == null ? null : find(activity().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen as a user sees it, with every dialog that is showing. */
    public String screen() {
        if (activity() == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(host.describe());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append(dialog.getClass().getSimpleName()).append(" showing:");
                for (TextView text : all(dialog.getWindow().getDecorView(), TextView.class)) {
                    out.append(text.isShown() ? " [" + text.getText() + "]" : "");
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** Stops the server and the app's session timers, which outlive the test. */
    public void stop() {
        WHInactivityTimeCheckManager.shareManager(null).stopTimerTask();
        WHHeartBeatTimeCheckManager.shareManager(null).stopTimerTask();
        stopServer();
    }

    /** The server goes away (the network error of a job). */
    public void stopServer() {
        if (!serverStopped) {
            serverStopped = true;
            server.stop();
        }
    }

    /** The first web page on the screen, as the app loaded it. */
    public String webPage() {
        return shadowOf(all(activity().getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    /** A request to the server stand-in made beside the app (a web page, another device) with the app's session: status and body. */
    public String http(String method, String path, String body) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("X-WHUS-Session", WHUserInfo.shared().getToken());
        if (body != null) {
            call.setDoOutput(true);
            try (OutputStream out = call.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream();
        return call.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The first view of the type on the screen. */
    public <T extends View> T find(Class<T> type) {
        List<T> found = all(activity().getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The device's Android Keystore: AES keys made from a KeyGenParameterSpec, kept in memory under their alias. */
    public static class DeviceKeyStore extends Provider {
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        DeviceKeyStore() {
            super("AndroidKeyStore", 1.0, "the device's keystore");
            put("KeyStore.AndroidKeyStore", Keys.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Keys extends KeyStoreSpi {
            public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            public Certificate[] engineGetCertificateChain(String alias) { return null; }
            public Certificate engineGetCertificate(String alias) { return null; }
            public Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
            public void engineStore(OutputStream stream, char[] password) { }
            public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
