/*
 * Runs a background location recheck for a scheduled activity. Each intent is handled on the
 * service's worker thread. The handler builds a locator for that activity, with this service as
 * its listener. A valid result is ignored; an invalid result or an error logs the activity out and
 * shows a long toast with the locator's message or a fixed error string.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHLocationUpdatedListener;

public class WHGCRecheckService extends IntentService implements WHLocationUpdatedListener {
    public static final String TAG = "WHGCRecheckService";

    public WHGCRecheckService() {
        super(WHGCRecheckService.TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "mnesto service test!!!!!!!!!!!!!!!");
        if (intent != null) {
            // The activity comes from a static field on the locator, so whatever set
            // scheduledActivity before this intent arrived decides which session the callbacks log
            // out.
            Activity activity = WHGCLocator.scheduledActivity;
            WHGCLocator geoLocator = new WHGCLocator(activity, this);
            geoLocator.doGeoLocate("BACKGROUND CHECK");
        }
    }

    // WHGC Locator Delegation Methods

    @Override
    public void locationUpdateProgress(final String stateMessage)
    {
    }

    @Override
    public void locationDidUpdated(boolean isValid, String message) {
        if (isValid) {
            return;
        }

        // The cast requires the scheduled activity to be a WHBaseActivity, the type that provides
        // logout.
        WHBaseActivity activity = (WHBaseActivity) WHGCLocator.scheduledActivity;
        activity.logout();

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void locationUpdateWithError(int errorCode) {

        // Logout when receiving an error
        WHBaseActivity activity = (WHBaseActivity) WHGCLocator.scheduledActivity;
        activity.logout();

        Toast.makeText(this, getString(R.string.validate_location_error_bet_body), Toast.LENGTH_LONG).show();
    }
}
