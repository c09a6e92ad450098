package com.wh.us.interfaces;

/**
 * The sign-up's name for a listener told whether the sportsbook location was verified; the same
 * callbacks as WHRangingListener.
 */
public interface WHACVerifyLocationListener extends WHRangingListener {
}
