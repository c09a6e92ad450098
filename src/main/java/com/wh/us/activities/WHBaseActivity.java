/*
 * Shared base screen that sets up the toolbar, the left navigation drawer and the right bet slip
 * drawer, and ties each screen's lifecycle to session, location and account checks. onResume runs
 * in a fixed order: it skips login, tutorial and modal web view screens, sends the user to the
 * splash screen when a relogin is due, restarts the inactivity timer, asks for location on the
 * main and secondary market screens, and fetches the account. Results come back through the
 * WHDataRefreshListener callbacks, which match the target tag and then go to splash, refresh
 * balance and wager status, or start the license-driven checks. The static alreadyToSplash flag is
 * shared by all subclass instances, and isCurrentVisible decides whether a session prompt is shown
 * or deferred to the next resume.
 */
package com.wh.us.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.wh.us.action.WHGetAccount;
import com.wh.us.action.WHLogout;
import com.wh.us.action.velvetec.WHGCLicenseGetter;
import com.wh.us.action.velvetec.WHGCManager;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationChangeListener;
import com.wh.us.interfaces.WHRightDrawerOpenListener;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHHeartBeatTimeCheckManager;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHWeeManDialog;

import java.util.List;

public class WHBaseActivity extends AppCompatActivity
        implements WHDataRefreshListener, WHLocationChangeListener {

    /**
     * Shared by every instance of every subclass. navigateToSplash sets it after starting the
     * splash screen, and onResume of a non-exempt screen clears it, so a burst of expiry or error
     * callbacks starts at most one splash intent until some screen resumes again.
     */
    protected static boolean alreadyToSplash;

    /**
     * Requested together under WHPermissionHelper.WH_PERMISSION_LOCATION. When this class makes
     * the request, grantResults[0] in onRequestPermissionsResult is the coarse entry, and only
     * that entry decides whether location counts as granted.
     */
    protected static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Requested by requestStoragePermissions under WH_PERMISSION_STORAGE; that result code falls
     * to the default branch of onRequestPermissionsResult and goes to super.
     */
    protected static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected static String[] PERMISSIONS_PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    /**
     * Null until a subclass calls setDrawerLayout. setUpDrawerToggle, openRightDrawer and
     * closeRightDrawer do nothing while it is null, and requestLocationPermissions then skips its
     * snackbars.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Built only in setUpDrawerToggle; its callbacks switch the toolbar between its normal look
     * and the bet slip look.
     */
    protected ActionBarDrawerToggle drawerToggle;
    protected WHFragmentDrawer leftDrawerFragment;
    /**
     * Replaced by resetRightDrawerDisplayFragment. The drawer callbacks call it directly, so it
     * must be assigned before the right drawer can open, slide or close.
     */
    protected WHBetSlipFragmentRightDrawer rightDrawerFragment;
    protected Toolbar toolBar;
    protected TextView toolBarTitle;
    protected TextView toolBarBetSlipTitle;
    protected RelativeLayout profileIconLayout;
    protected RelativeLayout toolBarBetSlipLayout;
    protected TextView userBalance;
    protected ImageView betSlipIcon;
    protected TextView betSlipCountLabel;
    /**
     * Holds the most recent account request; dataRefreshDidFinish matches the callback target
     * against its TAG and then reads its status and wager flag.
     */
    protected WHGetAccount getAccount;
    protected FrameLayout containerLayout;
    public Snackbar snackbar;
    /**
     * Replaced on each logout call; both data refresh callbacks compare the target with its TAG
     * and go to the splash screen on a match, whether the logout succeeded or failed.
     */
    protected WHLogout logout;
    /**
     * Set in onCreate to the runtime subclass name, so log lines name the concrete screen.
     */
    protected String TAG = "";
    protected WHRightDrawerOpenListener rightDrawerOpenListener;
    /**
     * Passed to WHGCManager.sharedManager when a "WHGCLicenseGetter" target finishes; it is not
     * assigned in this class, so a subclass has to set it first.
     */
    protected WHGCLicenseGetter licenseGetter;

    /**
     * The listener is told when the right drawer opens or closes; a null listener turns those
     * calls off.
     */
    public void setRightDrawerOpenListener(WHRightDrawerOpenListener rightDrawerOpenListener) {
        this.rightDrawerOpenListener = rightDrawerOpenListener;
    }

    /**
     * True only from a successful onResume (after the splash checks) until onPause.
     * askForContinueSessionIfCurrentlyVisible and the countdown in askForContinueSession read it
     * to choose between showing the prompt and flagging a relogin.
     */
    public boolean isCurrentVisible;
    /**
     * Set by the finish override. Older platforms without isDestroyed use it as the destroyed
     * check, and askForLogout uses it to skip its dialog.
     */
    public boolean isFinished;
    /**
     * When true, onDrawerClosed skips the toggle's own close handling.
     */
    public boolean disableHamburgerIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every subclass gets activity_wh_base as its content view unless it sets another one
        // after this call.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_base);

        // getClass gives the runtime type, so a WHMainActivity instance logs under
        // "WHMainActivity", not under this base name.
        TAG = getClass().getSimpleName();

        isFinished = false;
    }


    public void startHeartbeatTimer() {
        // navigateToSplash, displayLogout and displayErrorMessage stop this same shared heartbeat.
        WHHeartBeatTimeCheckManager.shareManager(this).startHeartbeatTimer();
    }

    public void startAccountingProcess() {
        // Skips one account fetch right after login and consumes the flag, so the next resume
        // fetches again. Otherwise a new WHGetAccount is built, and its result is matched by
        // getAccount.TAG in dataRefreshDidFinish or dataRefreshWithError.
        if (!WHEnvironmentManager.shared().getJustLoggedIn()) {
            getAccount = new WHGetAccount(this, this);
            getAccount.processAccounting();
        } else {
            WHEnvironmentManager.shared().setJustLoggedIn(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whbase, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to super, which lets
        // the drawer toggle handle the home button if it is registered there.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must be called before setUpDrawerToggle, which returns early while this field is null.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * Needs drawerLayout, rightDrawerFragment and, when toolBar is set, profileIconLayout and
     * toolBarTitle to be assigned first. The end drawer is locked closed so a swipe cannot open
     * it; openRightDrawer still opens it in code after its location checks.
     */
    protected void setUpDrawerToggle(final FrameLayout containerLayout, final View rightDrawerView) {

        if (drawerLayout == null) {
            return;
        }

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Used as the home indicator while the right drawer is open, so no hamburger icon shows
        // beside the bet slip title.
        final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

        // One toggle serves both drawers. Each callback compares drawerView with rightDrawerView
        // by reference, and treats any other view as the left drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (drawerView == rightDrawerView) {
                    // Refreshes the balance and shows the bet slip content each time the drawer
                    // finishes opening; onDrawerSlide hid it during the slide.
                    rightDrawerFragment.updateDrawerAccountBalance();
                    rightDrawerFragment.setViewVisible(true);

                    if (rightDrawerOpenListener != null) {
                        rightDrawerOpenListener.onRightDrawerOpened();
                    }

                    // Only toolBar is null-checked here, so profileIconLayout and toolBarTitle
                    // must be assigned whenever toolBar is.
                    if (toolBar != null) {
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        drawerToggle.setHomeAsUpIndicator(transparentDrawable);
                        profileIconLayout.setVisibility(View.INVISIBLE);
                        toolBarTitle.setVisibility(View.INVISIBLE);

                        if (toolBarBetSlipTitle != null) {
                            toolBarBetSlipTitle.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The left drawer refreshes its balance and its item list on every open.
                    if (leftDrawerFragment != null) {
                        leftDrawerFragment.updateDrawerAccountBalance();
                        leftDrawerFragment.updatedDrawerItems();
                    }
                }

                // Rebuilds the options menu after every open and close.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Skipping super leaves the toggle's indicator state as it was when the drawer
                // closed.
                if (!disableHamburgerIcon) {
                    super.onDrawerClosed(drawerView);
                }

                if (drawerView == rightDrawerView) {
                    // Reloads the selection count with a bounce, so changes made inside the bet
                    // slip show on the toolbar badge once it closes.
                    loadBetSlipCount(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightDrawerFragment.setViewVisible(false);
                            rightDrawerFragment.detachConfirmationFragmentIfAny();
                        }
                    });

                    if (rightDrawerOpenListener != null) {
                        rightDrawerOpenListener.onRightDrawerClosed();
                    }

                    if (toolBar != null) {
                        // Turning the drawer indicator back on shows the hamburger again instead
                        // of the transparent drawable set on open.
                        drawerToggle.setDrawerIndicatorEnabled(true);
                        profileIconLayout.setVisibility(View.VISIBLE);
                        toolBarTitle.setVisibility(View.VISIBLE);

                        if (toolBarBetSlipTitle != null) {
                            toolBarBetSlipTitle.setVisibility(View.GONE);
                        }
                    }
                }

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // For the right drawer, super is never called, so the hamburger does not animate.
                // The content is hidden and any confirmation is dropped during every slide,
                // including the slide that opens it; onDrawerOpened shows the content again.
                if (drawerView == rightDrawerView) {
                    rightDrawerFragment.setViewVisible(false);
                    rightDrawerFragment.detachConfirmationFragmentIfAny();

                    View v = getCurrentFocus();

                    if (v != null) {
                        // Hides the soft keyboard of whatever view has focus, so it does not stay
                        // over the sliding bet slip.
                        InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        input.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };

        // Registering the toggle as the drawer listener is what routes the open, close and slide
        // events to the overrides above.
        drawerLayout.setDrawerListener(drawerToggle);

        // syncState is posted so it runs after the drawer has been laid out and any restored open
        // state applied, and the indicator then matches that state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    protected void setUpProfileIconLayout() {
        // Screens without a profile icon leave the field null and get no click handling.
        if (profileIconLayout == null) {
            return;
        }


        profileIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProfileMenu();
            }
        });
    }

    private void displayProfileMenu() {
        // The anchor is the icon's right edge in window x, with the icon's height as y. An icon at
        // window x 900 with width 120 and height 96 gives the point (1020, 96), which is passed
        // with TOP|RIGHT gravity.
        int[] titleViewLocation = new int[2];
        profileIconLayout.getLocationInWindow(titleViewLocation);

        int anchorX = titleViewLocation[0]+profileIconLayout.getWidth();
        int anchorY = profileIconLayout.getHeight();

        Point anchor = new Point(anchorX, anchorY);

        WHWeeManDialog weeManDialog = new WHWeeManDialog(this, true, null, anchor, Gravity.TOP | Gravity.RIGHT);
        weeManDialog.show();
    }

    public void finish() {
        super.finish();
        // Set after super.finish, so isFinished turns true even though the activity is not yet
        // destroyed.
        isFinished = true;
    }

    protected void onResume() {
        super.onResume();

        // Login, tutorial and modal web view screens return before any session check, so
        // alreadyToSplash and isCurrentVisible keep their old values on them.
        if (this instanceof WHLoginBaseActivity
                || this instanceof WHTutorialActivity
                || this instanceof WHModalWebViewActivity) {
            return;
        }

        alreadyToSplash = false;

        // Logs out after starting the splash screen and returns before isCurrentVisible is set, so
        // this screen never counts as visible.
        if (WHUtility.shouldNavigateToSplash(this)) {
            navigateToSplash();
            logout();

            return;
        }

        isCurrentVisible = true;


        // The relogin flag is set when the session prompt came due while no screen was visible. It
        // is cleared here after the splash navigation so the next resume does not repeat it.
        if (WHInactivityTimeCheckManager.shareManager(this).isNeedToReLogIn()) {
            navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(this);
            WHInactivityTimeCheckManager.shareManager(null).setNeedToReLogIn(false);

            return;
        }

        // The inactivity timer restarts only after both splash checks pass.
        WHInactivityTimeCheckManager.shareManager(this).startInactivityTimer();

        // Drops a location snackbar left from an earlier request on this screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        if (this instanceof WHMainActivity
        || this instanceof WHSecondaryMarketActivity) {
            // shouldRequestLocationPermission starts the permission request itself and returns
            // true when location is not granted. In that case the listener is not registered here;
            // onRequestPermissionsResult registers it after a grant.
            if (!shouldRequestLocationPermission()) {
                //update location
                WHLocationManager.shareManager(this).setLocationChangeListener(this);
                WHLocationManager.shareManager(this).requestLatestLocationAsync();
            }
        }

        // The pending flag is cleared only by the dialog's OK button, so a dialog dismissed by
        // leaving the screen is shown again on the next resume.
        if (WHEnvironmentManager.shared().isShouldDisplayWagerStatusMessage()) {
            displayWagerStatusUpdateDialog();
        }

        if (!(this instanceof WHModalWebViewActivity)) {
            startAccountingProcess();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once false, a session prompt due while paused becomes a relogin flag instead of a
        // dialog.
        isCurrentVisible = false;
        WHInactivityTimeCheckManager.shareManager(null);
        // Location callbacks stop reaching this screen while it is paused; onResume or a
        // permission grant registers the listener again.
        WHLocationManager.shareManager(null).removeListener();
    }

    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch or key event moves the inactivity clock forward.
        updateActivityTime();
    }

    public void displayWagerStatusUpdateDialog() {
        String message;

        // The message follows the wager flag currently stored, which dataRefreshDidFinish may have
        // just updated from the account.
        if (WHEnvironmentManager.shared().isWagerAllowed()) {
            message = getString(R.string.wager_status_on_message);
        } else {
            message = getString(R.string.wager_status_off_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Not cancelable, so only OK closes it and clears the pending flag.
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        WHEnvironmentManager.shared().setShouldDisplayWagerStatusMessage(false);
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void updateActivityTime() {
        // Stores wall-clock milliseconds as the last touch time.
        WHInactivityTimeCheckManager.shareManager(this).setActivityLastTouchTime(System.currentTimeMillis());
    }

    public void askForContinueSessionIfCurrentlyVisible() {
        // When visible, the prompt is posted through runOnUiThread, so it is built on the UI
        // thread whatever thread calls this. When hidden, nothing is shown, and the flag makes the
        // next onResume go to splash with the session expired toast.
        if (isCurrentVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    askForContinueSession();
                }
            });
        } else {
            WHInactivityTimeCheckManager.shareManager(this).setNeedToReLogIn(true);
        }
    }

    public void askForContinueSession() {

        // A 20-second countdown with 1-second ticks runs next to the prompt; if it finishes
        // without an answer, the user is logged out. Each tick logs whole seconds left, for
        // example 19000 ms gives 19.
        final CountDownTimer timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: " + millisUntilFinished / 1000);

                // If the screen is hidden mid-countdown, the next tick sets the relogin flag and
                // cancels the countdown, leaving the logout to the next resume. This also covers a
                // prompt built while hidden and never shown.
                if (!isCurrentVisible) {
                    WHInactivityTimeCheckManager.shareManager(null).setNeedToReLogIn(true);
                    this.cancel();
                }


            }

            public void onFinish() {
                logout();
            }
        }.start();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name) + " " + getString(R.string.session_activity_title));
        builder.setMessage(R.string.session_activity_message)
                .setCancelable(false);
        builder.setPositiveButton(R.string.logout,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Logs out at once and stops the countdown.
                        logout();
                        timer.cancel();
                    }
                });

        builder.setNegativeButton(R.string.continue_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Continuing resets the last touch time, stops the countdown and restarts
                        // the inactivity timer.
                        updateActivityTime();
                        timer.cancel();
                        WHInactivityTimeCheckManager.shareManager(WHBaseActivity.this).startInactivityTimer();
                    }
                });

        AlertDialog alert = builder.create();

        // The prompt shows only while visible; a failure from show is printed and not rethrown,
        // and the countdown keeps running.
        if (isCurrentVisible) {
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void navigateToSplash() {
        // The heartbeat stops even when a splash navigation is already under way.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();

        Log.i(TAG, "navigateToSplash");

        if (alreadyToSplash) {
            return;
        }

        Log.i(TAG, "navigateToSplash intent");

        Intent intent = new Intent(this, WHSplashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so the splash screen becomes its only
        // activity and back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        alreadyToSplash = true;
        // Sets a static flag on the splash class before this screen finishes.
        WHSplashActivity.logoutFlag = true;
        finish();
    }

    public void closeRightDrawer() {
        // Does nothing unless the end drawer is open; any confirmation view is removed before it
        // closes.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            rightDrawerFragment.detachConfirmationFragmentIfAny();
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * The builder has only title, message and cancel setting; the caller adds buttons and shows
     * it.
     */
    public AlertDialog.Builder getDialogBuilder(String title, String message, boolean cancelAble) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(cancelAble);

        return builder;
    }

    /**
     * The fragment's view and its layout params must already exist, so this runs after the
     * fragment has created its view.
     */
    protected void resetDrawerFragmentWidth(WHBaseDrawerFragment drawerFragment, boolean isRight) {
        View view = drawerFragment.getView();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        double screenWidth = WHUtility.getScreenWidth(this);

        // The right drawer takes the full screen width; the left drawer takes the width minus the
        // action bar height. A 1080-pixel screen with a 168-pixel bar gives 1080 and 912.
        if (isRight) {
            layoutParams.width = (int)screenWidth;
        } else {
            layoutParams.width = (int)(screenWidth - WHUtility.getActionBarHeight(this));
        }

        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    protected void setUpToolBarBetSlipLayoutAction() {
        if (toolBarBetSlipLayout == null) {
            return;
        }

        toolBarBetSlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // openRightDrawer may not open the drawer (a location provider off or no
                // permission), but the detach below still runs, and the refresh runs only when
                // location is granted.
                openRightDrawer();

                if (rightDrawerFragment != null) {
                    rightDrawerFragment.detachConfirmationFragmentIfAny();
                    if (WHPermissionHelper.isGrantPermissionLocation(WHBaseActivity.this)) {
                        rightDrawerFragment.initBetSlipRefresh();
                    }
                }
            }
        });
    }

    public void openRightDrawer() {
        if (drawerLayout == null) {
            return;
        }


        // The drawer opens only when at least one of the GPS and network providers is on and
        // location permission is granted.
        LocationManager locationManager = (LocationManager)
                getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);

        // With both providers off, a settings dialog is shown and the permission is not checked.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            WHPermissionHelper.showDevicePermissionInAppSettingDialog(this, R.string.permission_location_deny);
            return;
        }


        if (WHPermissionHelper.isGrantPermissionLocation(this)) {
            drawerLayout.openDrawer(Gravity.END);
        } else {
            // shouldShowRequestPermissionRationale is false both before any request and after a
            // permanent denial; both cases take the in-app settings dialog branch below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                WHPermissionHelper.showRequestLocationPermissionDialog(this);
            } else {
                WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_location_deny);
            }
        }
    }

    public void resetRightDrawerDisplayFragment() {
        // A new fragment replaces whatever the right drawer container holds, including a receipt
        // placed by displayRightDrawerConfirmationBetFragment. commit runs the transaction later,
        // not during this call.
        rightDrawerFragment = new WHBetSlipFragmentRightDrawer();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_navigation_right_drawer, rightDrawerFragment);
        transaction.commit();
    }

    public void displayRightDrawerConfirmationBetFragment(String betSlipId, List<WHTicket> ticketList,
                                                          WHBetSlipReceiptFragment confirmationFragment) {
        // Returns with no change when any argument is null; betSlipId is only null-checked and not
        // passed on.
        if (betSlipId == null || ticketList == null || confirmationFragment == null) {
            return;
        }

        confirmationFragment.setTickets(ticketList);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // rightDrawerFragment still refers to the bet slip fragment after this replace;
        // resetRightDrawerDisplayFragment puts a fresh one back.
        transaction.replace(R.id.fragment_navigation_right_drawer, confirmationFragment);
        transaction.commit();
    }

    protected void setToolBarTitle(String title) {
        if (toolBarTitle == null) {
            return;
        }

        toolBarTitle.setText(title);
    }

    protected void updateUserBalance() {
        if (userBalance == null) {
            return;
        }

        // The balance string comes from the shared WHUserInfo and is formatted by WHUtility before
        // display.
        String userBalanceString = WHUserInfo.shared().getPrettyBalance();

        userBalance.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(userBalanceString, false));
    }

    protected void updatedBetSlipCount(final int count, boolean animate) {
        if (betSlipIcon == null || betSlipCountLabel == null) {
            return;
        }

        // Any positive count uses the active icon; zero or less uses the white icon. The label
        // shows the raw number, so 3 gives "3" and 0 gives "0".
        if (count > 0) {
            betSlipIcon.setBackgroundResource(R.drawable.ic_bet_slip_active);
        } else {
            betSlipIcon.setBackgroundResource(R.drawable.ic_betslip_white_active);
        }

        // The bounce plays only when asked, for example after the right drawer closes.
        if (animate) {
            Animation bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bet_slip_icon_bounce);
            betSlipIcon.startAnimation(bounceAnim);
        }

        betSlipCountLabel.setText(String.valueOf(count));
    }

    public void loadBetSlipCount(boolean animate) {
        // Reads the selection count from the shared bet slip manager at call time.
        updatedBetSlipCount(WHBetSlipManager.shareManager().getBetSlipSelectionCount(), animate);
    }

    public void logout() {
        // Each call replaces the logout field, so the data refresh callbacks match the newest
        // request's TAG; when it reports back, the user goes to the splash screen.
        logout = new WHLogout(this, this);
        logout.performLogout();
    }

    public void showLogoutDialog() {
        // Posted to the UI thread so callers on other threads can request the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayLogout();
            }
        });
    }

    public void showErrorDialog(final String errorDescription) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayErrorMessage(errorDescription);
            }
        });
    }

    private void displayLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The heartbeat manager's error text is used; a blank or whitespace-only text falls back
        // to limit_time_expired.
        String defaultMessage = WHHeartBeatTimeCheckManager.shareManager(this).getErrorDescription();

        if (defaultMessage.trim().equalsIgnoreCase("")) {
            defaultMessage = getString(R.string.limit_time_expired);
        }

        builder.setMessage(defaultMessage)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });

        // The heartbeat stops before the dialog shows, and the only button logs out.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayErrorMessage(String errorDescription) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorDescription)
                .setCancelable(false);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });

        // Stops the heartbeat like displayLogout; the dialog cannot be cancelled, and OK logs out.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void askForLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_message)
                .setCancelable(false);
        builder.setPositiveButton(R.string.logout,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        // The builder is made first, but show is skipped on a screen that has already called
        // finish.
        if (isFinished) {
            return;
        }

        alert.show();
    }


    public void quitEntireApplication() {
        finish();
        // System.exit ends the process at once, so lifecycle callbacks that finish would lead to
        // may never run.
        System.exit(0);
    }


    public boolean shouldRequestLocationPermission() {
        // Returns false with no UI when location is granted. Otherwise it returns true and starts
        // the non-direct request flow, which may show a snackbar or a settings dialog.
        boolean ret = false;

        if (!WHPermissionHelper.isGrantPermissionLocation(this)) {
            ret = true;

            requestLocationPermissions(false);
        }

        return ret;
    }

    public void requestLocationPermissions(boolean showDirectly) {

        // Below API 23 this returns at once, since location permissions there are granted at
        // install time.
        if (!WHUtility.isApiNumberBiggerOrEqualTo(Build.VERSION_CODES.M)) {
            return;
        }

        LocationManager locationManager = (LocationManager)
                getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);

        // Here the snackbar is built when either provider is off, a stricter test than
        // openRightDrawer's, which needs both off. It is shown here, and its action opens the
        // location settings.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            if (drawerLayout != null) {
                snackbar = Snackbar.make(drawerLayout, R.string.permission_location_rationale,
                        Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getApplicationContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                snackbar.show();
            }

            return;
        }

        // Check whether a rationale should be shown for the location permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            // showDirectly brings up the system prompt at once; otherwise a snackbar asks first
            // and its OK action opens the prompt.
            if (showDirectly) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_LOCATION,
                        WHPermissionHelper.WH_PERMISSION_LOCATION);
            } else {
                if (drawerLayout != null) {
                    snackbar = Snackbar.make(drawerLayout, R.string.permission_location_rationale,
                            Snackbar.LENGTH_LONG)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(WHBaseActivity.this,
                                            PERMISSIONS_LOCATION,
                                            WHPermissionHelper.WH_PERMISSION_LOCATION);
                                }
                            });
                    snackbar.show();
                } else {
                    // With no drawer to anchor a snackbar, the in-app settings dialog is used
                    // instead.
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_location_deny);
                }
            }
        }  else {
            // With no rationale to show, the user is sent to the in-app settings dialog rather
            // than the system prompt.
            WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_location_deny);
        }
    }

    public void requestStoragePermissions() {
        // Only from API 23 on. The system prompt appears only when a rationale is due for either
        // storage permission; otherwise the settings dialog is shown. Whether storage is already
        // granted is not checked here.
        if (!WHUtility.isApiNumberBiggerOrEqualTo(Build.VERSION_CODES.M)) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "requestStoragePermissions 1");
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,
                    WHPermissionHelper.WH_PERMISSION_STORAGE);
        } else {
            Log.i(TAG, "requestStoragePermissions 2");
            WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_storage_deny);
        }
    }


    // - ActivityCompat.OnRequestPermissionsResultCallback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult" + permissions + " grantResults: " + grantResults);

        // An empty result array ends handling before the switch.
        if (grantResults.length <= 0) {
            // If user interaction was interrupted, the permission request is cancelled and you
            // receive empty arrays.
            return;
        }

        switch (requestCode) {
            case WHPermissionHelper.WH_PERMISSION_LOCATION:
                // Check if the permission has been granted (checked by the first entry in the arrays)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted.

                    Log.i(TAG, "grantResults: " + grantResults);
                    Log.i(TAG, "Location permission has now been granted.");
                    // After a grant, location is requested and the listener registered only when
                    // no location is cached; with a cached location nothing more happens.
                    if (WHLocationManager.shareManager(this).getLocation() == null) {
                        WHLocationManager.shareManager(this).requestLatestLocationAsync();

                        //update location
                        WHLocationManager.shareManager(this).setLocationChangeListener(this);

                    }

                } else {
                    // Permission request was denied.
                    Log.i(TAG, "Location permission was NOT granted.");
                    // A denial shows a short toast and changes nothing else.
                    Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Handle other possible results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    // -

    // - WHDataRefreshListener

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(final String target) {
        // isDestroyed exists only above API 17; older platforms fall back to isFinished. Both
        // callbacks stop here for a dead screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        } else {
            if (isFinished) {
                return;
            }
        }

        // Targets are tried in order: the latest logout, the latest account fetch, then the
        // literal "WHGCLicenseGetter". A null target fails at the first comparison when logout is
        // set.
        if (logout != null &&
                target.equalsIgnoreCase(logout.TAG)) {
            navigateToSplash();
        } else if (getAccount != null &&
                target.equalsIgnoreCase(getAccount.TAG)) {

            updateUserBalance();

            // Only a successful account call is compared. When the heartbeat's wager status
            // and the account's value both differ from the stored one, the account's value is
            // stored and the dialog is shown.
            // The display flag stays set until OK is pressed.
            if (getAccount.isStatus()) {
                boolean prevAllowed = WHEnvironmentManager.shared().isWagerAllowed();

                // Stored true, heartbeat false and account false: both differ, so false is stored
                // and the off message shows. With heartbeat false and account true, nothing
                // changes.
                if (WHEnvironmentManager.shared().isWagerAllowedFromHeartBeat() != prevAllowed
                        && getAccount.isWagerAllowed() != prevAllowed) {

                    // - If different from get account, display dialog
                    WHEnvironmentManager.shared().setIsWagerAllowed(getAccount.isWagerAllowed());
                    WHEnvironmentManager.shared().setShouldDisplayWagerStatusMessage(true);
                    displayWagerStatusUpdateDialog();
                }
            }
        } else if (target.equalsIgnoreCase("WHGCLicenseGetter")) {


            // Runs only where the isDC boolean resource is true; a "y" flag, in any letter case,
            // picks startUpdating, and anything else picks startTimedChecks.
            if (getResources().getBoolean(R.bool.isDC)) {
                if (WHEnvironmentManager.shared().getUseVelveTecInitiatedFlow().equalsIgnoreCase("y")) {
                    WHGCManager.sharedManager(licenseGetter,this, this).startUpdating();
                } else {
                    WHGCManager.sharedManager(licenseGetter,this, this).startTimedChecks();
                }
            }
        }


    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String target) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        } else {
            if (isFinished) {
                return;
            }
        }

        // A 401 goes to splash with the session expired toast, shown through the application
        // context because this screen is finishing.
        if (errorCode == 401) {
            navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(getApplication());
        } else if (errorCode == -205) {
            navigateToSplash();

        } else {
            // For any other code, only a failed logout request leads to splash, so a failing
            // logout still ends on the splash screen.
            if (logout != null &&
                    logout.TAG.equalsIgnoreCase(target)) {
                navigateToSplash();
            }
        }
    }

    // -

    // - WHLocationChangeListener
    @Override
    public void onLocationChange(Location location) {
    }

    @Override
    public void onLocationConnected(Location location) {
    }

    @Override
    public void onLocationConnectionFailed(int errorCode) {
        // Only these two Play services results get a dialog; any other error code is ignored here.
        // 10 is the request code passed with the dialog.
        if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED) {

            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 10,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the Play services dialog logs the user out.
                            logout();
                        }
                    });

            dialog.show();
        }
    }
    // -


}
