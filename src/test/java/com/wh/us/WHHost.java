package com.wh.us;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/**
 * The host's part of a run, what Android itself does for the app: it starts the launcher and every activity the app
 * starts, pauses the one it leaves, answers a permission request as the user allows it, creates the providers and
 * binds the services the manifest declares, and lets the main looper run while the network answers.
 */
public class WHHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> controller;
    private ShadowActivity.PermissionsRequest answered;

    public WHHost() {
        // Android creates the content providers the manifest declares before the app runs; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        ServiceController<MqttService> mqtt = Robolectric.buildService(MqttService.class).create();
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.get().onBind(bind));
    }

    public Activity activity() {
        return controller == null ? null : controller.get();
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER intent of the manifest. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = controller;
            if (previous != null && !previous.get().isFinishing()) {
                previous.pause().stop();
            } else if (previous != null) {
                previous.pause().stop().destroy();
            }
            controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, the activities the app starts and the permissions the user allows until done holds. */
    public Activity runUntil(Predicate<Activity> done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                continue;
            }
            if (activity() != null && answerPermissions()) {
                continue;
            }
            if (activity() != null && done.test(activity())) {
                return activity();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return activity();
    }

    public Activity runUntil(Class<? extends Activity> type, long timeoutMs) {
        return runUntil(a -> type.isInstance(a) && !a.isFinishing(), timeoutMs);
    }

    /** A permission request is answered as a user who allows it: granted, then the activity resumes. */
    private boolean answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        controller.pause();
        // as Activity.dispatchRequestPermissionsResult does: the request is over, so the next one can be made
        ReflectionHelpers.setField(activity(), "mHasCurrentPermissionsRequest", false);
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        return true;
    }

    /** What the screen shows a user: the activity, its visible texts and buttons, and a dialog on top. */
    public String describe() {
        StringBuilder out = new StringBuilder("== " + activity().getClass().getSimpleName() + "\n");
        texts(activity().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Saves the current screen as a PNG (needs Robolectric's native graphics). */
    public File screenshot(File file) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
