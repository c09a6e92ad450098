package com.wh.us.utils;

import android.content.Context;

import com.awi.cbscore.R;

/**
 * App-wide constants and the build's flavour switches.
 */
public class WHConstant {

    /** Camera indices as android.hardware.Camera numbers them. */
    public static final int WH_CAMERA_FACING_BACK = 0;
    public static final int WH_CAMERA_FACING_FRONT = 1;

    public static final int WH_CAMERA_JPEG_QUALITY = 90;

    /** The payout a bet slip row has before the server prices it. */
    public static final double WH_DEFAULT_AMOUNT_NUMBER = 0.0;

    /**
     * True when the build's developer_mode resource is exactly "true".
     */
    public static boolean isDeveloperMode(Context context) {
        return context.getString(R.string.developer_mode).equals("true");
    }

    /**
     * True for the WH-branded build, false for a partner (B2B) build.
     */
    public static boolean isWHClient(Context context) {
        return context.getResources().getBoolean(R.bool.isWHClient);
    }
}
