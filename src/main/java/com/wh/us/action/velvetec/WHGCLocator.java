/*
 * Runs the VelveTec location check in three steps, license, geo packet, then server validation,
 * each reporting back through this object's WHDataRefreshListener callbacks, which dispatch on the
 * step's TAG. A full success stores the server's seconds-until-recheck in WHEnvironmentManager,
 * sets an AlarmManager alarm for WHGCRecheckService, posts an in-process recheck on a Handler and
 * tells the WHLocationUpdatedListener the location is valid. Errors are retried up to the
 * environment's limit, resuming from the furthest step reached; a validator rejection or exhausted
 * retries reports ERROR_VALIDATE_LOCATION. A "BET PLACEMENT" request runs the chain only when the
 * stored recheck time is 0.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;

public class WHGCLocator implements WHDataRefreshListener {

    /**
     * Used only in log lines; the dispatch below matches the step classes' TAGs, not this one.
     */
    public final String TAG = "WHGCComplyLocator";
    /**
     * The single error code passed to locationUpdateWithError for every terminal failure.
     */
    public static int ERROR_VALIDATE_LOCATION = -2;

    private WHLocationUpdatedListener locationUpdatedListener;
    private WHGCLicenseGetter licenseGetter;
    private WHGCGeoPacketGetter geoPacketGetter;
    private WHGCPacketValidator geoPacketValidator;
    private Activity activity;
    /**
     * Counts retries across all steps; reset to 0 on success and when retries run out.
     */
    private int retryCount = 0;
    private int maxRetries;
    private String responseMsg;
    /**
     * Seconds; replaced by the validator's value on each success.
     */
    private long timeTillNextCheck = 1200;
    /**
     * Sent to VelveTec as the geolocation reason; keeps the last reason passed to doGeoLocate.
     */
    private String reason = "REASON NOT AVAILABLE";
    /**
     * The activity of the last scheduled check; WHGCRecheckService runs its check with it.
     */
    static Activity scheduledActivity;
    /**
     * Created lazily on the first success, so the no-argument Handler binds to the looper of the
     * thread that first calls handleSuccess.
     */
    private Handler recheckHandler;
    private final Runnable recheckRunnable = new Runnable() {
        @Override
        public void run() {doGeoLocate("BACKGROUND CHECK");}
    };

    public WHGCLocator(Activity activity, WHLocationUpdatedListener locationUpdatedListener) {
        this.locationUpdatedListener = locationUpdatedListener;
        this.activity = activity;
        this.maxRetries = WHEnvironmentManager.shared().getVelveTecMaxRetries();
        licenseGetter = new WHGCLicenseGetter(this.activity, this);
        geoPacketGetter = new WHGCGeoPacketGetter(this.activity, this);
        geoPacketValidator = new WHGCPacketValidator(this.activity, this);
        Log.i(TAG, "Max retries:" + maxRetries);
    }

    public void doGeoLocate(String reason) {
        // Any reason other than "BET PLACEMENT" (ignoring case) always runs; "BET PLACEMENT" runs
        // only when the stored recheck time is 0. Example: after a success with 1200 seconds
        // stored, a bet placement skips the chain and goes to the else branch.
        if((WHEnvironmentManager.shared().getTimeToRecheckVelveTec() == 0  && reason.equalsIgnoreCase("BET PLACEMENT")) || !reason.equalsIgnoreCase("BET PLACEMENT")) {
            if (reason != null) this.reason = reason;
            // A pending alarm-driven check is dropped so it does not start a second chain during
            // this run.
            cancelScheduledCheck();
            doGetLicense(false);
        } else if (reason.equalsIgnoreCase("BET PLACEMENT")){
            // Reports the location as valid without contacting VelveTec, relying on the earlier
            // successful check.
            locationUpdatedListener.locationDidUpdated(true, null);
        }
    }

    private void doGetLicense(boolean forceNewLicense) {
        licenseGetter.doGet(forceNewLicense);
    }

    private void doGetGeoPacket() {
        String license = licenseGetter.getLicense();
        String userId = WHDataStorageManager.shareManager(activity).getAccountId();
        String phoneNumber = WHDataStorageManager.shareManager(activity).getPhoneNumber();
        geoPacketGetter.doGet(license, reason, phoneNumber, userId);
    }

     private void doGetValidation() {
        // May be the packet from an earlier run, since the getter never clears it.
        String geoPacket = geoPacketGetter.getGeoPacket();
        geoPacketValidator.setGeoPacket(geoPacket);
        geoPacketValidator.doValidate();
    }

    // step is passed from dataRefreshDidFinish, dataRefreshWithError
    @Override
    public void dataRefreshDidFinish(String tag) {
        Log.i(TAG, "dataRefreshDidFinish: " + tag);
        // WHGCLicenseGetter succeeded, move on to GeoPacket request.
        if(WHGCLicenseGetter.TAG.equalsIgnoreCase(tag)){
            Log.i(TAG, "LICENSE: " + licenseGetter.getLicense());
            doGetGeoPacket();
        // WHGCGeoPacketGetter succeeded, move on to velvetecValidation request.
        } else if(geoPacketGetter.TAG.equalsIgnoreCase(tag)){
            doGetValidation();
        // WHGCPacketValidator succeeded, we did it all! Let's party!
        } else if(geoPacketValidator.TAG.equalsIgnoreCase(tag)){
            handleSuccess();
        // unknown tag, report an error.
        } else {
            // With a null step this is never an out-of-bounds error, so an unknown tag goes
            // through the retry path.
            dataRefreshWithError(400, null);
        }
    }

    private void handleSuccess(){
        Log.i(TAG, "VelveTec success");
        retryCount = 0;
        // Defaults to 1200 until the validator has parsed a response.
        timeTillNextCheck = geoPacketValidator.getGeoLocateInSecs();
        // A non-zero value here makes later "BET PLACEMENT" requests skip the chain.
        WHEnvironmentManager.shared().setTimeToRecheckVelveTec(timeTillNextCheck);
        initScheduledCheck();
        if (recheckHandler == null) recheckHandler = new Handler();
        // Removing first keeps at most one recheck pending. Example: 1200 seconds posts the
        // runnable 1,200,000 ms ahead.
        recheckHandler.removeCallbacks(recheckRunnable);
        if(timeTillNextCheck > 0) recheckHandler.postDelayed(recheckRunnable, timeTillNextCheck * 1000);
        locationUpdatedListener.locationDidUpdated(true, null);
    }

    @Override
    public void dataRefreshWithError(int errorCode, String step) {

        // A validator rejection ends the run at once, without using retries.
        if (isOutOfBoundsError(step, errorCode)) {
            handleOutOfBoundsError();
            return;
        }

        handleRetryOnError(step, errorCode);
    }

    @Override
    public void dataRefreshStart(String step) {
        if (locationUpdatedListener != null)
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.locating));
    }

    // The validator rejected the location
    private boolean isOutOfBoundsError(String step, int errorCode) {
        // The validator also reports 400 for a response with a non-positive or unreadable
        // geoLocateInSeconds, so those count as rejections too.
        return geoPacketValidator.TAG.equalsIgnoreCase(step) && (errorCode == 422 || errorCode == 400);
    }

    private void handleRetryOnError(String step, int errorCode) {
        // Post-increment compares before counting. Example with maxRetries 3: errors at retryCount
        // 0, 1 and 2 retry, and the fourth error resets and fails.
        if (maxRetries > retryCount++) {
            Log.i(TAG, "Retries Left:" + (maxRetries - retryCount));
            // LICENSE HAS EXPIRED.  FORCE A NEW LICENSE REQUEST THEN TRY GEOPACKET REQUEST AGAIN
            if (isExpiredLicenseError(step, errorCode)) {
                doGetLicense(true);
                // PROCEED FROM LAST SUCCESSFUL REQUEST STATUS
            } else {
                // Once any packet exists, every retry only revalidates it; before that, even a
                // license-step failure lands on doGetGeoPacket, so the license request itself is
                // not repeated.
                if (geoPacketGetter.getGeoPacket() != null) {
                    doGetValidation();
                } else {
                    doGetGeoPacket();
                }
            }
            // OUT OF RETRIES.
        } else {
            // Reset so the next doGeoLocate starts with a full set of retries.
            retryCount = 0;
            handleOutOfBoundsError();
        }
    }

    private void handleOutOfBoundsError(){
        // The validator's message from its last error body; it can be null or from an earlier run.
        responseMsg = geoPacketValidator.getResponseMsg();
        // Zero forces the next "BET PLACEMENT" request through the full chain.
        WHEnvironmentManager.shared().setTimeToRecheckVelveTec(0);
        if(locationUpdatedListener != null) locationUpdatedListener.locationUpdateWithError(ERROR_VALIDATE_LOCATION);
    }

    private boolean isExpiredLicenseError(String step, int errorCode) {
        return false;
    }

    /**
     * This method start to check location for future
     */
    private void initScheduledCheck() {
        // Static, so it holds the Activity beyond this locator for the recheck service to use.
        scheduledActivity = activity;
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent pendingIntent = getPendingIntent(alarmManager);

        if(alarmManager != null)
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeTillNextCheck * 1000, pendingIntent);
    }

    /**
     * This method cancel the pending check location services
     */
    private void cancelScheduledCheck() {
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent pendingIntent = getPendingIntent(alarmManager);
        // getPendingIntent builds the same request code and Intent each time, so the cancel
        // matches the alarm set in initScheduledCheck.
        if(alarmManager != null && pendingIntent != null){
            alarmManager.cancel(pendingIntent);
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent(AlarmManager alarmManager) {
        if(alarmManager != null) {
            Context context = activity.getApplicationContext();
            // Request code 0 and the same service Intent identify the one alarm shared by set and
            // cancel.
            return PendingIntent.getService(
                    context, 0, new Intent(context, WHGCRecheckService.class), PendingIntent.FLAG_IMMUTABLE);
        }
        return null;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
