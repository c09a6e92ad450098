/*
 * Runs the launch screen. On each resume it checks developer settings, the mobile-data rule and
 * two runtime permissions, then shows a blocker fragment, hands off to the permission activity, or
 * shows the splash fragment in splashContentLayout. The splash fragment reports back through a
 * listener, either with a blocker error or with a request to continue, which starts the
 * app-version check. An outdated version shows a dialog whose Install button either opens the
 * version URL or downloads an APK in a background task, verifies it and hands it to the system
 * installer. Otherwise the user is routed to terms, phone entry or login.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.newrelic.agent.android.NewRelic;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHAppVersionManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHDataDetectorHelper;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class WHSplashActivity extends WHLoginBaseActivity {

    /**
     * Static, so it outlives single instances. It starts true, and onCreate clears it once an
     * instance passes the exit and task-root checks. While it stays false, any later instance that
     * is not the task root finishes at once.
     */
    static public boolean logoutFlag = true;

    /**
     * The exit-extra and task-root checks run before the Facebook, New Relic and version setup, so
     * an instance that finishes at once leaves logoutFlag and that setup untouched.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow file:// URIs to be handed to other apps (used for installing the downloaded APK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection, so any failure to find or call it is only
                // printed and startup continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppCenter.start(getApplication(), getString(R.string.app_center_id), Analytics.class, Crashes.class);

        AppCenter.start(getApplication(), getString(R.string.app_center_id), Analytics.class, Crashes.class);
        setContentView(R.layout.activity_wh_splash);
        Intent intent = getIntent();
        // A launch intent carrying WH_EXIT=true closes the activity straight away; when the extra
        // is absent, the default false lets startup continue.
        if(intent.getBooleanExtra("WH_EXIT", false)){
            finish();
            return;
        }
        if (!isTaskRoot() && !logoutFlag) {
            finish();
            return;
        }
        logoutFlag = false;
        // Facebook SDK debug output follows developer mode; app-event logging is turned on in
        // every case.
        FacebookSdk.setIsDebugEnabled(WHConstant.isDeveloperMode(this));
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        String newRelicKey = getString(R.string.new_relic_key);
        // The New Relic agent starts only when the key string resource has content; the log level
        // is passed as given.
        if(!newRelicKey.equalsIgnoreCase("")) {
            NewRelic.withApplicationToken(newRelicKey).withLogLevel(6).start(this.getApplication());
        }
        try {
            // The version name comes from the package manager and is stored in the shared
            // environment manager; if the lookup fails, only an error is logged.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            WHEnvironmentManager.shared().setAppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get package info or version name");
        }
    }

    /**
     * Finishing on every pause means that leaving for the permission activity, the installer, a
     * browser or the next screen destroys this instance instead of keeping it in the back stack.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks run in a fixed priority. Enabled development settings on a non-developer build
        // block first and stop here; then comes the mobile-data rule, then the retry counter, then
        // permissions.
        boolean isEnable = WHUtility.isDevelopmentSettingEnabled(this);
        boolean isDeveloperMode = WHConstant.isDeveloperMode(this);
        if (isEnable && !isDeveloperMode) {
            navigateToBlockerFragment(WHBlockerFragment.ERROR_TYPE_DEBUG_MODE, null, null);
            return;
        }

        // With the RAWA feature allowed, the app is blocked while mobile data is not reported as
        // turned off, and the counter and permission checks below are skipped.
        if (WHFeatureManager.shared().isRAWAAllowed() && !WHDataDetectorHelper.isMobileDataTurnedOff(getApplicationContext())) {
            navigateToBlockerFragment(WHBlockerFragment.ERROR_TYPE_DISABLE_MOBILE_DATA, null, null);
        } else {
            // navigateToSplashCount is inherited. Once it exceeds 2, for example at 3, the
            // default-message blocker is shown and the counter is reset to 0, so the next resume
            // starts over.
            if (navigateToSplashCount > 2) {
                navigateToBlockerFragment(WHBlockerFragment.ERROR_TYPE_DEFAULT_MESSAGE, null, null);
                navigateToSplashCount = 0;
                return;
            }
            // Either missing permission sends the user to the permission activity; phone state is
            // checked first, then storage.
            if (!WHPermissionHelper.isGrantPermissionReadPhoneState(this)) {
                navigateToPermissionActivity();
            } else if (!WHPermissionHelper.isGrantPermissionStorage(this)) {
                navigateToPermissionActivity();
            } else {
                alreadyToSplash = true;
                navigateToSplashFragment();
            }
        }
    }

    /**
     * For the fixed error types the blocker gets a null title and message; only shouldBlockerView
     * passes a message, with ERROR_TYPE_CUSTOM_MESSAGE.
     */
    private void navigateToBlockerFragment(int errorType, String errorTitleString, String errorMessageString) {
        WHBlockerFragment whBlockerFragment = new WHBlockerFragment();
        whBlockerFragment.setErrorType(errorType);
        whBlockerFragment.setErrorTitleString(errorTitleString);
        whBlockerFragment.setErrorMessageString(errorMessageString);
        navigateToFragment(whBlockerFragment);
    }

    private void navigateToPhoneEntryFragment() {
        WHPhoneEntryFragment whPhoneEntryFragment = new WHPhoneEntryFragment();
        navigateToFragment(whPhoneEntryFragment);
    }

    private void navigateToSplashFragment() {
        WHSplashFragment whSplashFragment = new WHSplashFragment();
        // Bridges the fragment's two callbacks. Continuing runs the version check, and blocker
        // requests are translated by shouldBlockerView.
        whSplashFragment.setSplashFragmentListener(new WHSplashFragment.SplashFragmentListener() {
            @Override
            public void shouldGoNextScreen() {
                checkUpdateStatusAndGoToNextActivity();
            }
            @Override
            public void shouldShowBlockerView(int errorCode, String errorMessage) {
                WHSplashActivity.this.shouldBlockerView(errorCode, errorMessage);
            }
        });
        navigateToFragment(whSplashFragment);
    }

    /**
     * Each screen replaces whatever is in splashContentLayout and is committed without being added
     * to the back stack, so Back does not return to an earlier fragment. A null fragment is
     * ignored.
     */
    private void navigateToFragment(WHBaseFragment whBaseFragment) {
        if (whBaseFragment == null) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.splashContentLayout, whBaseFragment);
        fragmentTransaction.commit();
    }

    /**
     * The pinning code gets its own message and any other non-zero code gets the general message.
     * Code 0 keeps the caller's text, which is how the fragment's rooted-device and
     * blacklisted-app messages reach the blocker unchanged.
     */
    private void shouldBlockerView(int errorCode, String errorMessage) {
        // -206: certificate pinning failure
        if (errorCode == -206) {
            errorMessage = getString(R.string.certficate_pinning_error_message);
        } else if (errorCode != 0) {
            errorMessage = getString(R.string.site_blacklist_error_message_general);
        }
        navigateToBlockerFragment(WHBlockerFragment.ERROR_TYPE_CUSTOM_MESSAGE, null, errorMessage);
    }

    private void navigateToPermissionActivity() {
        Intent intent = new Intent(this, WHPermissionActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the permission activity in a fresh task,
        // removing this activity and everything else in the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void checkUpdateStatusAndGoToNextActivity() {

        // Either flag brings up the dialog; startup continues directly only when both are false.
        if (WHAppVersionManager.shared().isNotCurrent()
                || WHAppVersionManager.shared().isNotSupported()) {
            initAndDisplayNewAppVersionDialog();

        } else {
            goToNextActivity();
        }
    }

    /**
     * The negative button depends on which flag is set, and isNotSupported is checked first. An
     * unsupported version gets Quit, and cancelling also finishes; a merely outdated one gets
     * Later, which continues to the next screen. Install is offered in both cases.
     */
    public void initAndDisplayNewAppVersionDialog() {
        String message = WHAppVersionManager.shared().getVersionText();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        {
            builder.setTitle(getString(R.string.notice));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
        }

        builder.setPositiveButton(getString(R.string.install),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String versionURL = WHAppVersionManager.shared().getVersionUrl();
                        navigateToVersionUrl(versionURL);
                    }
                });

        if (WHAppVersionManager.shared().isNotSupported()) {
            builder.setNegativeButton(getString(R.string.quit),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    finish();
                }
            });
        } else if (WHAppVersionManager.shared().isNotCurrent()) {
            builder.setNegativeButton(getString(R.string.later),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            goToNextActivity();
                        }
                    });
            // For an optional update, cancelling only dismisses the dialog and does not move on.
            builder.setOnCancelListener(null);
        }

        builder.show();
    }


    private String getApkFilename() {
        return "app.apk";
    }

    /**
     * Resolves to the download folder under the external storage root, such as <external
     * storage>/download/app.apk. DownloadTask writes this path and onPostExecute checks and
     * installs from it, so all three steps must agree.
     */
    private String getApkFilepath() {
        return Environment.getExternalStorageDirectory() + "/download/" + getApkFilename();
    }

    /**
     * Builds a plain file URI for the installer intent; passing it to another app relies on the
     * StrictMode change made in onCreate.
     */
    private Uri getApkUri() {
        File apk = new File(getApkFilepath());
        return Uri.fromFile(apk);
    }

    /**
     * Accepts the archive only when its package name equals this app's and its signature array is
     * non-empty and equal, element by element, to the installed app's. An unreadable archive (null
     * info) or a failed lookup of the app's own package gives false.
     */
    private boolean isApkFromThisApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo apkInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return apkInfo != null && getPackageName().equals(apkInfo.packageName)
                    && apkInfo.signatures != null && apkInfo.signatures.length > 0
                    && Arrays.equals(apkInfo.signatures, ownInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system uninstall prompt for this app, using a package: URI built from its own
     * package name.
     */
    private void navigateToUninstall() {
        final String packageName = getPackageName();
        Uri uri = Uri.parse("package:" +  packageName);
        Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
        startActivity(uninstall);
    }

    private void navigateToVersionUrl(final String versionUrl) {
        // An empty URL shows an error popup and stops here without finishing the activity.
        if (WHUtility.isEmpty(versionUrl)) {
            Log.e(TAG, "versionUrl is empty.");
            popupMessage("Error", "Version-URL is empty, abort.", android.R.drawable.ic_dialog_alert);
            return;
        }
        Log.e(TAG, "Launch versionUrl: '" + versionUrl + "'");
        // Matched case-insensitively, so a URL ending in App.APK is downloaded in-app. Any other
        // URL is opened with ACTION_VIEW by whatever app handles it, and the activity finishes.
        if (versionUrl.toLowerCase().endsWith(".apk")) {
            showProgressDialog(null, "Downloading...", true);
            new DownloadTask(this).execute(versionUrl);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionUrl)));
            finish();
        }
    }

    /**
     * Routing order: unread terms come first, then a missing stored phone number, else login. The
     * phone number is read even when the terms screen is chosen, and the activity always finishes
     * after starting the next screen.
     */
    public void goToNextActivity() {
        final String phone = WHEnvironmentManager.shared().getPhoneNumber(getApplicationContext());
        if (!WHDataStorageManager.shareManager(getApplicationContext()).isDidReadTermsAndAgreement()) {
            startActivity(new Intent(this, WHTermsAndAgreementActivity.class));
        } else if (WHUtility.isEmpty(phone)) {
            startActivity(new Intent(this, WHPhoneEntryActivity.class));
        } else {
            startActivity(new Intent(this, WHLoginActivity.class));
        }
        finish();
    }

    /**
     * Downloads the APK to external storage. Returns null on success, false on failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private final Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // A partial wake lock keeps the CPU running during the download. It is acquired before
            // the try, so the finally block releases it on success, on error and on early return.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with false without reading the body; the
                // finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    String message = "Error: HTTP code " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    Log.e(TAG, "message: " + message);
                    return false;
                }
                // Content length is -1 when the server does not send it; progress is then never
                // published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                Log.i(TAG, "fileLength " + fileLength);
                input = connection.getInputStream();
                String filepath = getApkFilepath();
                Log.i(TAG, "fileLength " + fileLength);
                // Opening the stream overwrites any earlier file at the same path.
                output = new FileOutputStream(filepath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total * 100 cannot overflow for large files; for
                    // example, 2048 of 8192 bytes gives 2048*100/8192 = 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
                e.printStackTrace();
                return false;
            } finally {
                // Output is closed before input, and a close failure is swallowed, so the
                // connection is still disconnected and the wake lock still released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wl.release();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null, "Downloading...", true);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress value switches the inherited dialog from indeterminate to a 0–100
            // bar.
            processStatusUpdateDialog.setIndeterminate(false);
            processStatusUpdateDialog.setMax(100);
            processStatusUpdateDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
                processStatusUpdateDialog.dismiss();
            }
            // Any non-null result means failure; only the null result from normal completion
            // reaches the package check.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else if (!isApkFromThisApp(getApkFilepath())) {
                Toast.makeText(context, "Download error: invalid package", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "File download success.", Toast.LENGTH_SHORT).show();

                Uri uri = getApkUri();
                Log.i(TAG, "download uri: " + uri);
                String mimeType = "application/vnd.android.package-archive";
                Log.i(TAG, "mimeType: " + mimeType);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setDataAndType sets the URI and the package-archive MIME type together so the
                // system installer takes the file; the activity then finishes.
                intent.setDataAndType(uri, mimeType);
                startActivity(intent);
                finish();
            }
        }
    }
}
