/*
 * Sends a periodic account request, the heartbeat, on a background Timer and handles its results
 * through the data-refresh callbacks. The period comes from the environment's heartbeat setting in
 * seconds. shareManager hands out one shared instance and rebinds it to the latest activity on
 * each call, so later heartbeats and error dialogs use that activity. On success, the
 * wager-allowed flag from the account response is copied into the environment manager. On error,
 * the error text is kept and the activity shows its logout dialog.
 */
package com.wh.us.model.manager;

import android.util.Log;

import com.wh.us.action.WHGetAccount;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;

import java.util.Timer;
import java.util.TimerTask;

public class WHHeartBeatTimeCheckManager implements WHDataRefreshListener {

    public String TAG = WHInactivityTimeCheckManager.class.getSimpleName();

    private Timer inactivityTimer;
    private TimerTask inactivityTimerTask;

    private static WHHeartBeatTimeCheckManager manager;

    private boolean isInactivityTimerStart;
    private long activityLastTouchTime;
    private boolean needToReLogIn;

    private WHBaseActivity activity;
    private WHGetAccount getAccount;
    private String errorDescription = "";

    public boolean isNeedToReLogIn() {
        return needToReLogIn;
    }

    public void setNeedToReLogIn(boolean needToReLogIn) {
        this.needToReLogIn = needToReLogIn;
    }

    /**
     * Creates the instance on the first call. Later calls only replace its activity, and the
     * running timer reads that field on its next tick.
     */
    public static WHHeartBeatTimeCheckManager shareManager(WHBaseActivity activity) {

        if (manager == null) {
            manager = new WHHeartBeatTimeCheckManager(activity);
        } else {
            manager.activity = activity;
        }
        return manager;
    }

    private WHHeartBeatTimeCheckManager(WHBaseActivity activity) {
        this.activity = activity;
    }

    private long getActivityLastTouchTime() {
        return activityLastTouchTime;
    }

    /**
     * The started flag stops repeat calls from stacking timers. The first heartbeat fires one
     * interval after start and then once per interval; for example, a heartbeat setting of 30
     * gives a 30000 ms delay and a 30000 ms period.
     */
    public void startHeartbeatTimer() {

        if (isInactivityTimerStart) {
            return;
        }

        inactivityTimer = new Timer();
        inactivityTimerTask = new TimerTask() {

            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        try {
            inactivityTimer.schedule(inactivityTimerTask,
                    (long) getIntervalTimeInMilliSeconds(),
                    (long) getIntervalTimeInMilliSeconds());

            isInactivityTimerStart = true;

        } catch (Exception e) {
            // Timer.schedule throws IllegalArgumentException when the period is not positive, so a
            // heartbeat setting of 0 lands here. The timer is then torn down and the flag stays
            // false, so a later start can try again.
            e.printStackTrace();
            stopTimerTask();
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so both references are dropped and
     * startHeartbeatTimer builds fresh ones. Clearing the flag is what lets that start go ahead.
     */
    public void stopTimerTask() {
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
        inactivityTimer = null;
        if (inactivityTimerTask != null) {
            inactivityTimerTask.cancel();
        }
        inactivityTimerTask = null;

        isInactivityTimerStart = false;
    }

    /**
     * Runs on the Timer's thread. Each tick builds a new WHGetAccount with this manager as its
     * listener and replaces the previous one, so the callbacks below read whichever request was
     * created last.
     */
    private void sendHeartbeat() {
        Log.d(TAG, "Heartbeat");
        getAccount = new WHGetAccount(activity, this, true);
        getAccount.processAccounting();
    }

    private void checkForInactivityTimeout() {
        long delta = (getIntervalTimeInMilliSeconds());
        long now = System.currentTimeMillis();

        if ((now - getActivityLastTouchTime()) > delta) {
            stopTimerTask();
            if (activity == null) {
                setNeedToReLogIn(true);

                return;
            }
            if (activity.isCurrentVisible) {
                activity.askForContinueSessionIfCurrentlyVisible();
            }
        }
    }

    /**
     * The environment value is in seconds and is multiplied by 1000 in int arithmetic.
     */
    private int getIntervalTimeInMilliSeconds() {
        return WHEnvironmentManager.shared().getHeartbeatTimer() * 1000;
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {

        WHEnvironmentManager.shared().setIsWagerAllowedFromHeartbeat(getAccount.isWagerAllowed());
    }

    @Override
    public void dataRefreshWithError(int error, String tag) {
        // The description is stored before the dialog opens, so the dialog can read it through
        // getErrorDescription.
        errorDescription = getAccount.getErrorDescription();
        activity.showLogoutDialog();
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }
}
