/*
 * Base for camera implementations. It keeps the last captured Bitmap, which subclasses store
 * through setTakenImage and callers read through getTakenImage, and a WHCameraListener for
 * notifications. Subclasses supply the lifecycle, preview and capture steps.
 */
package com.wh.us.misc;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;

import com.wh.us.interfaces.WHCameraListener;

public abstract class WHBaseCamera {

    /**
     * Both tables are keyed by Surface.ROTATION_* constants and filled once by the static
     * initializer when the class loads. ROTATIONS turns a rotation constant into degrees, for
     * example ROTATION_90 to 90. ORIENTATIONS maps ROTATION_0 to 90 and ROTATION_90 to 0.
     */
    protected static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    protected static final SparseIntArray ROTATIONS = new SparseIntArray();

    public WHCameraListener cameraListener;
    protected Bitmap takenImage;

    /**
     * Distinct state codes 0 to 4 for subclasses; nothing in this class reads them.
     */
    protected static final int STATE_PREVIEW = 0;
    protected static final int STATE_WAITING_LOCK = 1;
    protected static final int STATE_WAITING_PRECAPTURE = 2;
    protected static final int STATE_WAITING_NON_PRECAPTURE = 3;
    protected static final int STATE_PICTURE_TAKEN = 4;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);

        ROTATIONS.append(Surface.ROTATION_0, 0);
        ROTATIONS.append(Surface.ROTATION_90, 90);
        ROTATIONS.append(Surface.ROTATION_180, 180);
        ROTATIONS.append(Surface.ROTATION_270, 270);
    }

    public Bitmap getTakenImage() {
        return takenImage;
    }

    protected void setTakenImage(Bitmap image) {
        this.takenImage = image;
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void setCameraPreview(View cameraPreview);

    public abstract void showCameraPreview();

    public abstract void hideCameraPreview();

    public abstract void takePicture();

    public abstract void setupRetakeImage();
}
