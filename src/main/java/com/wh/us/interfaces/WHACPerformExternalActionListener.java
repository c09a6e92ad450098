package com.wh.us.interfaces;

import com.wh.us.model.object.WHSportsBookLocation;

/**
 * Actions a sign-up step asks its activity to perform outside the step.
 */
public interface WHACPerformExternalActionListener {

    void startIDScanActivity();

    void startCameraActivity(int cameraId, int requestCode, String maskText);

    void loadAndScanBeaconsAtLocation(WHSportsBookLocation sportsBookLocation, WHACVerifyLocationListener locationListener);
}
