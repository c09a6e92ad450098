/*
 * Drives one camera through camera2 for a capture screen. onResume starts a background handler
 * thread and opens the first camera whose lens faces the requested way. The open callback starts a
 * capture session that feeds the TextureView preview and a one-image JPEG ImageReader. takePicture
 * sends a still capture whose decoded bitmap goes to setTakenImage before cameraListener is told.
 * onPause closes the session, device and reader; because an open can still be pending then,
 * backgroundThread and openingThread are compared under this object's lock to decide which thread
 * may be quit and whether a late camera must be closed.
 */
package com.wh.us.misc;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wh.us.utils.WHConstant;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera built on the android.hardware.camera2 API: a TextureView preview inside the overlay and
 * a JPEG still capture. The facing value is WHConstant's camera number, mapped to the lens facing.
 */
public class WHCamera2 extends WHBaseCamera {

    private static final String TAG = "WHCamera2";
    /**
     * Requested JPEG size of the ImageReader, a 4:3 frame (1280 by 960).
     */
    private static final int IMAGE_WIDTH = 1280;
    private static final int IMAGE_HEIGHT = 960;

    private final Context context;
    private final int facing;
    private final CameraManager cameraManager;
    private FrameLayout cameraOverlay;
    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    /**
     * The background thread an open call is still waiting on; it is null once that open's
     * StateCallback has run or the open threw. onPause leaves this thread running so the callback
     * can still arrive.
     */
    private HandlerThread openingThread;
    private Handler backgroundHandler;
    /**
     * Read from the chosen camera's characteristics at open time, 0 when the camera reports none;
     * it is used in the JPEG orientation sum.
     */
    private int sensorOrientation;
    /**
     * Set by a takePicture call made before the session was ready; onConfigured takes the picture
     * once the session exists.
     */
    private boolean pictureRequested;

    public WHCamera2(Context context, int facing) {
        this.context = context;
        this.facing = facing;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void setCameraPreview(View cameraPreview) {
        // The view is cast to FrameLayout, so callers must pass one, and this must run before
        // onResume or no surface listener is registered.
        this.cameraOverlay = (FrameLayout) cameraPreview;
        textureView = new TextureView(context);
        cameraOverlay.addView(textureView);
    }

    @Override
    public void onResume() {
        // A fresh thread on each resume; the camera, reader and session callbacks all run on it.
        backgroundThread = new HandlerThread(TAG);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (textureView != null) {
            // the preview joins the session once its surface is there
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (cameraDevice != null) {
                        // The surface and the opened camera can arrive in either order. Whichever
                        // comes second starts the session, since onOpened also uses the surface
                        // when it already exists.
                        startPreviewSession();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
        openCamera();
    }

    @Override
    public synchronized void onPause() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            // A thread still waiting for its open callback is left running so that callback can be
            // delivered; openFinished quits it then.
            if (backgroundThread != openingThread) {
                backgroundThread.quitSafely();
            }
            backgroundThread = null;
        }
    }

    /**
     * Called from each open callback with the thread that open started on. It clears openingThread
     * if that field still points there, and returns true only while that thread is still the
     * current backgroundThread. Otherwise the screen paused, or paused and resumed, in the
     * meantime, so the stale thread is quit and the caller must close the camera. Example: the
     * open starts on thread A, onPause sets backgroundThread to null, then onOpened arrives on A;
     * A is quit, the method returns false and the camera is closed.
     */
    private synchronized boolean openFinished(HandlerThread openThread) {
        if (openingThread == openThread) {
            openingThread = null;
        }
        if (backgroundThread != openThread) {
            openThread.quitSafely();
            return false;
        }
        return true;
    }

    private void openCamera() {
        int lensFacing = facing == WHConstant.WH_CAMERA_FACING_FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer cameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera with no facing or another facing is skipped; if none matches, the loop
                // ends with nothing opened and nothing logged.
                if (cameraFacing == null || cameraFacing != lensFacing) {
                    continue;
                }
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation == null ? 0 : orientation;
                // With maxImages at 1, the image is closed right after its bytes are copied so the
                // next capture can use the slot.
                imageReader = ImageReader.newInstance(IMAGE_WIDTH, IMAGE_HEIGHT, ImageFormat.JPEG, 1);
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireLatestImage();
                        if (image == null) {
                            return;
                        }
                        // A JPEG image holds the whole compressed file in its single plane, so the
                        // copied bytes decode directly into a bitmap.
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                        image.close();
                        setTakenImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        cameraListener.pictureAvailable();
                    }
                }, backgroundHandler);
                // The thread is captured for each open so that the callbacks can tell whether
                // onPause or a later onResume has replaced it.
                final HandlerThread openThread = backgroundThread;
                openingThread = backgroundThread;
                cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        synchronized (WHCamera2.this) {
                            if (!openFinished(openThread)) {
                                camera.close();
                                return;
                            }
                            cameraDevice = camera;
                            startPreviewSession();
                        }
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        camera.close();
                        if (openFinished(openThread)) {
                            cameraDevice = null;
                        }
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Log.e(TAG, "camera error " + error);
                        camera.close();
                        if (openFinished(openThread)) {
                            cameraDevice = null;
                        }
                    }
                }, backgroundHandler);
                // Only the first matching camera is opened.
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            // After a failure here no callback will come, so openingThread is cleared and onPause
            // can then quit the thread.
            openingThread = null;
            Log.e(TAG, "cannot open camera", e);
        }
    }

    private void startPreviewSession() {
        try {
            // A new preview builder for each session; its target is the TextureView surface only
            // when that surface already exists.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = null;
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                previewSurface = new Surface(textureView.getSurfaceTexture());
                previewRequestBuilder.addTarget(previewSurface);
            }
            // Without a preview surface the session holds only the JPEG reader, so pictures still
            // work. A later onSurfaceTextureAvailable creates a new session with both surfaces,
            // and camera2 closes the older session when a new one is created.
            cameraDevice.createCaptureSession(previewSurface == null
                    ? Arrays.asList(imageReader.getSurface())
                    : Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (WHCamera2.this) {
                        captureSession = session;
                        // This runs on the background thread, so showCameraPreview posts its
                        // visibility change to the UI thread.
                        showCameraPreview();
                        if (pictureRequested) {
                            takePicture();
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "preview session failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "cannot start preview", e);
        }
    }

    @Override
    public void showCameraPreview() {
        if (textureView != null) {
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    textureView.setVisibility(View.VISIBLE);
                }
            });
        }
        // The repeating request is sent only when the builder has a target, because a session
        // without the preview surface has nothing to stream to.
        if (captureSession != null && !previewRequestBuilder.build().getTargets().isEmpty()) {
            try {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                Log.e(TAG, "cannot show preview", e);
            }
        }
    }

    @Override
    public void hideCameraPreview() {
        if (textureView != null) {
            // The visibility is set directly rather than posted, so this call is meant for the UI
            // thread.
            textureView.setVisibility(View.GONE);
        }
    }

    /**
     * Captures one JPEG, turned upright for the current window rotation; a tap before the session
     * is configured is kept and taken once it is.
     */
    @Override
    public synchronized void takePicture() {
        // Before the open or the session setup has finished, the request is kept in
        // pictureRequested instead.
        if (cameraDevice == null || captureSession == null) {
            pictureRequested = true;
            return;
        }
        pictureRequested = false;
        try {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) WHConstant.WH_CAMERA_JPEG_QUALITY);
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Example: if ORIENTATIONS gives 90 for the current rotation and the sensor reports
            // 270, the result is (90 + 270 + 270) % 360 = 270.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, (ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360);
            // The preview stops here, so it stays on the captured frame until setupRetakeImage
            // restarts it.
            captureSession.stopRepeating();
            captureSession.capture(captureBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "cannot take picture", e);
        }
    }

    @Override
    public void setupRetakeImage() {
        // Drops the kept picture, then sends the repeating preview request again.
        setTakenImage(null);
        showCameraPreview();
    }
}
