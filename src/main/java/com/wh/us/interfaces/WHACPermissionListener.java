package com.wh.us.interfaces;

/**
 * Asks the sign-up activity for the camera permission; the code says what the camera is for.
 */
public interface WHACPermissionListener {

    void requestCameraPermissions(int requestCode);
}
