package com.wh.us.model;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHACManager;

/**
 * The sportsbooks with beacon regions near a given position, for the sign-up map. Errors are
 * reported under this class's own tag.
 */
public class WHACSportsBookLocations extends WHBaseSportsBookLocations {
    public static final String TAG = "WHACSportsBookLocations";

    public WHACSportsBookLocations(FragmentActivity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
    }

    /**
     * The position the next download asks about.
     */
    public void setLocationForURL(Location location) {
        WHACManager.shareManager(activity).setCurrentLocation(location);
    }

    @Override
    public void downloadWithError(int error) {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshWithError(error, TAG);
    }
}
