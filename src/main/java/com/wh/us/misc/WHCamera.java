package com.wh.us.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHOrientationListener;
import com.wh.us.utils.WHUtility;

import java.io.IOException;
import java.util.List;

/**
 * Camera built on the android.hardware.Camera API. The facing value given to the constructor is
 * also the camera index passed to Camera.open and Camera.getCameraInfo.
 */
public class WHCamera extends WHBaseCamera {

    private String TAG = "WHCamera";
    private Context context;
    private WHCameraPreview cameraPreview;
    private FrameLayout cameraOverlay;
    private int facing;
    private Camera camera;
    private WHOrientationListener orientationListener;
    private int rotationDuringCapture;

    private Camera.PictureCallback pictureCallback;

    /**
     * @param context context
     * @param cameraFace sets face camera.
     */
    public WHCamera(final Context context, final int cameraFace) {
        this.context = context;
        this.facing = cameraFace;
        this.orientationListener = new WHOrientationListener(context);
        orientationListener.enable();
        // The callback rotates the decoded JPEG and stores it before notifying cameraListener,
        // which must be set before takePicture is called.
        this.pictureCallback = new Camera.PictureCallback() {
            /**
             * Take picture with camera and rotate if needed based on orientation.
             * @param data image data.
             * @param camera camera that took the picture.
             */
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap rotatedBitmap = rotateBitmapIfNeeded(bitmap);
                setTakenImage(rotatedBitmap);

                cameraListener.pictureAvailable();

            }
        };
    }

    /**
     * @param takenImage Taken image update.
     * @return Update rotated bitmap.
     */
    private Bitmap rotateBitmapIfNeeded(Bitmap takenImage) {
        int degreesToRotate = 270;
        if (this.facing == WHConstant.WH_CAMERA_FACING_BACK) {
            if (this.rotationDuringCapture == 0) {
                degreesToRotate = 90;
            } else if (this.rotationDuringCapture == 2) {
                degreesToRotate = 180;
            } else if (this.rotationDuringCapture != 1) {
                degreesToRotate = 0;
            }
        } else if (this.facing != WHConstant.WH_CAMERA_FACING_FRONT ||
                this.rotationDuringCapture != 0) {
            degreesToRotate = 0;
        }

        //Rotate image if needed based on orientation
        if (degreesToRotate != 0) {
            takenImage = WHUtility.rotateBitmap(takenImage, degreesToRotate);
        }

        return takenImage;
    }

    @Override
    public void onPause() {
        // The camera is released on pause, so onResume always opens a new one and builds a new
        // preview for it.
        orientationListener.disable();
        if (camera != null) {
            camera.release();
        }
        cameraOverlay.removeAllViews();
    }

    @Override
    public void onResume() {
        // setupImageCapture must run first because it creates the cameraPreview added here.
        orientationListener.enable();
        setupImageCapture();
        if (camera != null) {
            cameraOverlay.addView(cameraPreview);
        }
    }

    /**
     * Set up image for capture.
     */
    private void setupImageCapture() {
        camera = getCameraInstance(facing);
        if (camera == null) {
            return;
        }

        setCameraDisplayOrientation(facing, camera);

        Camera.Parameters cameraParameters = camera.getParameters();
        cameraParameters.setJpegQuality(WHConstant.WH_CAMERA_JPEG_QUALITY);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);

        // Continuous picture focus is requested only when listed as supported, since setParameters
        // rejects unsupported values.
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // set the auto-focus mode
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        //Set the parameters to the camera object
        camera.setParameters(cameraParameters);

        cameraPreview = new WHCameraPreview(context, camera);
    }

    public void setCameraDisplayOrientation(int cameraId, Camera camera) {

        int windowRotation = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        int result = getNecessaryRotationInDegrees(cameraId, windowRotation);
        camera.setDisplayOrientation(result);
    }

    /**
     * Degrees the preview must be rotated for the given camera and window rotation.
     */
    private int getNecessaryRotationInDegrees(int cameraId, int windowRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Converts the window rotation index to degrees and keeps the result in 0 to 359. Front,
        // sensor 270 at rotation 90: (360 - (270 + 90) % 360) % 360 = 0. Back, sensor 90 at
        // rotation 90: (90 - 90 + 360) % 360 = 0.
        int rotation = ROTATIONS.get(windowRotation);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + rotation) % 360) % 360
                : (info.orientation - rotation + 360) % 360;
    }

    /**
     * Get the Camera instance.
     *
     * @return Camera
     */
    private Camera getCameraInstance(int facing) {
        Camera c = null;
        try {
            // An index at or beyond the device's camera count, or a failure to open, yields null.
            if (facing < Camera.getNumberOfCameras()) {
                c = Camera.open(facing);
            }
        } catch (Exception e) {
            // Camera is not available (in use or does not exist).
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void setCameraPreview(View overlay) {
        this.cameraOverlay = (FrameLayout) overlay;
    }

    @Override
    public void hideCameraPreview() {

    }

    @Override
    public void setupRetakeImage() {
        // Preview is restarted because taking a picture stops it; the previous image is then
        // cleared.
        camera.startPreview();
        //Set takenImage to null
        setTakenImage(null);
        showCameraPreview();
    }

    public class WHCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        private String TAG = "WHCameraPreview";
        private SurfaceHolder surfaceHolder;
        private Camera camera;

        /**
         * Camera preview.
         * @param context - context of the camera
         * @param camera - camera object
         */
        public WHCameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;

            //Set the surfaceHolder and load it with the current instance of the CameraPreview
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }

        /**
         * @param holder - cam surface
         * @param format - format value;
         * @param w - width value
         * @param h - height value
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If preview doesn't exist, then simply return
            if (surfaceHolder.getSurface() == null) {
                return;
            }

            // Try to stop previous surfaces
            try {
                // Preview size can only change while preview is stopped; a failure here is logged
                // and ignored, as preview may not be running yet.
                camera.stopPreview();
            } catch (Exception e) {
                Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
            }

            Camera.Parameters previewParameters = camera.getParameters();
            if (previewParameters != null) {
                //Set the optimal size for the screen;
                List<Camera.Size> previewSizes = previewParameters.getSupportedPreviewSizes();
                Camera.Size previewSize = getOptimalPreviewSize(previewSizes, w, h);

                previewParameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(previewParameters);
            }

            // Try to start surfaces
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }

        }

        /**
         * Get optimal preview size.
         * @param sizes list of camera preview sizes
         * @param w size width
         * @param h size height
         * @return preview size
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
            double aspectRatioTolerance = 0.1;
            // Target ratio is surface height over width while sizes use width over height, so a
            // portrait 1080x1920 surface targets 1.78 and accepts a 1920x1080 size. Among sizes
            // within 0.1 of that, the one closest in height wins; if none is in range, height
            // alone decides. A null or empty list yields null.
            double targetAspectRatio = (double) h / w;
            if (sizes == null) {
                return null;
            }

            Camera.Size optimalPreviewSize = null;

            // Try to find the preview size that matches the aspect ratio and is closest in height
            double minHeightValue = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double aspectRatio = (double) size.width / size.height;
                if (Math.abs(aspectRatio - targetAspectRatio) > aspectRatioTolerance) {
                    continue;
                }
                if (Math.abs(size.height - h) < minHeightValue) {
                    optimalPreviewSize = size;
                    minHeightValue = Math.abs(size.height - h);
                }
            }

            // Try to find as close a size as possible without regarding the aspect ratio
            if (optimalPreviewSize == null) {
                minHeightValue = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - h) < minHeightValue) {
                        optimalPreviewSize = size;
                        minHeightValue = Math.abs(size.height - h);
                    }
                }
            }

            // Return the size
            return optimalPreviewSize;
        }
    }

    /**
     * Override show Camera preview.
     */
    @Override
    public void showCameraPreview() {
        cameraPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Override takePicture.
     */
    @Override
    public void takePicture() {
        // Orientation is sampled at capture so the image is rotated for where the device was when
        // the shot was requested, not when the data arrives.
        rotationDuringCapture = orientationListener.getCurrentOrientation();
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, pictureCallback);
    }
}
