package com.wh.us.model.manager;

import android.graphics.Bitmap;

/**
 * Singleton that hands the last picture taken by WHCameraActivity to the screen that started it.
 */
public class WHCameraManager {

    private static WHCameraManager manager;
    private Bitmap lastPictureTaken;

    public static WHCameraManager shared() {
        if (manager == null) manager = new WHCameraManager();
        return manager;
    }

    public Bitmap getLastPictureTaken() {
        return lastPictureTaken;
    }

    public void setLastPictureTaken(Bitmap lastPictureTaken) {
        this.lastPictureTaken = lastPictureTaken;
    }
}
