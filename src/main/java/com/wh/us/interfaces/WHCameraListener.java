package com.wh.us.interfaces;

/**
 * Told when a camera has a taken picture ready.
 */
public interface WHCameraListener {

    void pictureAvailable();
}
