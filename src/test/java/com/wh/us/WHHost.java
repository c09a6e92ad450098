package com.wh.us;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The host's part of a run, what Android itself does for the app: it starts the launcher and every activity the app
 * starts, pauses the one it leaves, answers a permission request as the user allows it, creates the providers and
 * binds the services the manifest declares, and lets the main looper run while the network answers.
 */
public class WHHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> controller;
    /** The activities below the shown one, each with the intent it started for a result (else null). */
    private final Deque<Object[]> below = new ArrayDeque<>();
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
                ShadowActivity.IntentForResult forResult = shadowOf(previous.get()).peekNextStartedActivityForResult();
                boolean asked = forResult != null && forResult.intent.filterEquals(intent);
                if (asked) {
                    shadowOf(previous.get()).getNextStartedActivityForResult();
                }
                previous.pause().stop();
                below.push(new Object[] {previous, asked ? intent : null});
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
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // the device's clock goes on as the run's does, so delayed work comes due
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                continue;
            }
            if (activity() != null && answerPermissions()) {
                continue;
            }
            if (activity() != null && activity().isFinishing() && !below.isEmpty()) {
                back();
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

    /**
     * The shown activity finished: the one below comes back as Android brings it back (restarted, then its
     * onActivityResult with the finished one's result when it asked for one, then resumed), and the finished one goes.
     */
    @SuppressWarnings("unchecked")
    private void back() {
        ActivityController<? extends Activity> done = controller;
        Object[] caller = below.pop();
        done.pause();
        controller = (ActivityController<? extends Activity>) caller[0];
        controller.restart();
        if (caller[1] != null) {
            shadowOf(controller.get()).receiveResult((Intent) caller[1], shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        }
        controller.resume();
        done.stop().destroy();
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

    /** The phone's cameras as Android lists them: one facing back, one facing the user. */
    public void cameras() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        int[] facings = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < facings.length; i++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facings[i]);
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(cameras).addCamera(String.valueOf(i), characteristics);
        }
    }

    /**
     * The camera's part (a test's @Config shadow): a still capture puts a frame into each surface the request
     * targets, as the camera hardware does, so the ImageReader that asked tells its listener.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CameraSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return super.capture(request, callback, handler);
        }
    }

    /** The frame's JPEG data, as the camera writes it into the image's one plane (a test's @Config shadow). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long dataSpace) throws Exception {
            BufferedImage picture = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(java.awt.Color.LIGHT_GRAY);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", jpeg);
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> create = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            create.setAccessible(true);
            Object[] planes = (Object[]) Array.newInstance(plane, 1);
            planes[0] = create.newInstance(image, 0, 0, ByteBuffer.wrap(jpeg.toByteArray()));
            return planes;
        }
    }
}
