package com.wh.us.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the last screen orientation reported by the sensor, as 0 to 3 per the field comment below.
 */
public class WHOrientationListener extends OrientationEventListener
{
    private static final String TAG = "WHOrientationListener";

    // 0 = portrait, 1 = landscape, 2 = reverse portrait, 3 = reverse landscape
    private int currentOrientation = 0;

    public WHOrientationListener(Context context)
    {
        super(context);
    }

    public int getCurrentOrientation()
    {
        return currentOrientation;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // Angles in the 30-degree gaps between bands, such as 45 or 135, leave the previous value
        // in place. -1 (unknown, e.g. device flat) also leaves the previous value in place.
        if (orientation != ORIENTATION_UNKNOWN && (orientation >= 330 || orientation < 30))
        {
            currentOrientation = 0;
        }
        else if (orientation >= 60 && orientation < 120)
        {
            currentOrientation = 1;
        }
        else if (orientation >= 150 && orientation < 210)
        {
            currentOrientation = 2;
        }
        else if (orientation >= 240 && orientation < 300)
        {
            currentOrientation = 3;
        }
    }
}
