/*
 * Prompts the user after a period with no touches. A Timer polls once a second and compares the
 * current time with the last touch time that the app records through setActivityLastTouchTime. The
 * limit is the environment's inactivity timeout in minutes. On timeout the timer stops itself.
 * With no activity bound it sets the re-login flag to be read later; otherwise it asks a visible
 * activity whether to continue the session. Fields read by the timer thread are volatile, and
 * start and stop are synchronized.
 */
package com.wh.us.model.manager;

import com.wh.us.activities.WHBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WHInactivityTimeCheckManager {

    public String TAG = WHInactivityTimeCheckManager.class.getSimpleName();

    private Timer inactivityTimer;

    private static WHInactivityTimeCheckManager manager;

    private TimerTask inactivityTimerTask;
    private volatile boolean isInactivityTimerStart;
    private volatile long activityLastTouchTime;
    private volatile boolean needToReLogIn;

    private WHBaseActivity activity;

    public boolean isNeedToReLogIn() {
        return needToReLogIn;
    }

    public void setNeedToReLogIn(boolean needToReLogIn) {
        this.needToReLogIn = needToReLogIn;
    }

    public static WHInactivityTimeCheckManager shareManager(WHBaseActivity activity) {

        if (manager == null) {
            manager = new WHInactivityTimeCheckManager(activity);
        } else {
            manager.activity = activity;
        }
        return manager;
    }

    private WHInactivityTimeCheckManager(WHBaseActivity activity) {
        this.activity = activity;
    }

    private long getActivityLastTouchTime() {
        return activityLastTouchTime;
    }

    /**
     * This must be refreshed on each user interaction. While it is still 0, the first check
     * compares the current time against 0 and times out at once.
     */
    public void setActivityLastTouchTime(long activityLastTouchTime) {
        this.activityLastTouchTime = activityLastTouchTime;
    }

    /**
     * Checks every 1000 ms after a 1000 ms initial delay. The started flag keeps a second timer
     * from being created.
     */
    public synchronized void startInactivityTimer() {

        if (isInactivityTimerStart) {
            return;
        }

        inactivityTimer = new Timer();
        inactivityTimerTask = new TimerTask() {

            @Override
            public void run() {
                checkForInactivityTimeout();
            }
        };
        try {
            inactivityTimer.schedule(inactivityTimerTask,
                    (long) 1000,
                    (long) 1000);

            isInactivityTimerStart = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from the timer thread on timeout. The synchronization keeps that call from
     * interleaving with startInactivityTimer.
     */
    public synchronized void stopTimerTask() {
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
     * For example, a timeout of 15 minutes gives 900000.0 ms, and a last touch 900001 ms ago stops
     * the timer. Stopping first means the prompt is raised once; polling resumes only after
     * startInactivityTimer is called again.
     */
    private void checkForInactivityTimeout() {
        double delta = WHInactivityTimeCheckManager.this.getMaxInactivityMilliseconds();
        long now = System.currentTimeMillis();

        if ((now - getActivityLastTouchTime()) > delta) {
            stopTimerTask();
            if (activity == null) {
                setNeedToReLogIn(true);

                return;
            }
            // A hidden activity gets no prompt, and the timer has already stopped, so nothing
            // further happens until it is restarted.
            if (activity.isCurrentVisible) {
                activity.askForContinueSessionIfCurrentlyVisible();
            }
        }
    }

    private double getMaxInactivityMilliseconds() {
        return WHEnvironmentManager.shared().getInactivityTimeOutInMinutes() * 1000.0 * 60.0;
    }
}
