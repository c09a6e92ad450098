/*
 * Keeps the user on a permissions screen until the phone-state and storage permissions are
 * granted. On every resume it either hands off to the inherited splash navigation or clears stored
 * account fields and account-creation data, then sets up one button. The button either opens the
 * system app-settings page, when some missing permission can no longer be requested, or requests
 * the first missing permission in the order location, storage, phone state. On a first install
 * that request goes straight to the system; after that it goes through a custom dialog.
 * onRequestPermissionsResult chains on to the next missing permission and sets up the button
 * again. The hasDisplay field and the stored first-install flag together choose the mode.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHPermissionHelper;

public class WHPermissionActivity extends WHLoginBaseActivity {

    // set once the user has been asked for permissions, after which the custom popup is used
    private boolean hasDisplay;


    private Button btnPermission;
    private TextView permissionBodyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_permission);
        // Looked up before the first button setup so the body text can be filled in; both setup
        // methods still null-check it.
        permissionBodyMessage = (TextView) findViewById(R.id.permissionBodyMessage);

        // Settings mode is only the starting state; onResume, which always follows onCreate,
        // either leaves the screen or sets up the button again.
        setBtnPermissionToAppSetting();
    }


    @Override
    protected void onResume() {
        super.onResume();

        boolean hasPermissionReadPhoneState = WHPermissionHelper.isGrantPermissionReadPhoneState(this);
        boolean hasPermissionStorage = WHPermissionHelper.isGrantPermissionStorage(this);

        if (hasPermissionReadPhoneState && hasPermissionStorage) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The inherited flag is cleared right before navigateToSplash, so that call
                    // sees it false each time both permissions are found granted.
                    alreadyToSplash = false;
                    navigateToSplash();
                }
            });
        }
        else {

            // reset stored account data and account creation data while permissions are not granted

            WHDataStorageManager storageManager = WHDataStorageManager.shareManager(getApplicationContext());
            // Because this branch sets first-install back to true on every resume with a missing
            // permission, only hasDisplay tells a later pass in updateButtonLabelAndAction apart
            // from the very first one.
            storageManager.setPrimaryAccountNumber("");
            storageManager.setAccountId(null);
            storageManager.setIsFingerprintEnabled(false);
            storageManager.setPhoneNumber(null);
            storageManager.setAccountPassword("");
            storageManager.setIsFirstInstall(true);
            storageManager.setIsTutorialShown(false);
            storageManager.setDefaultQuickBetAmountString("");
            WHACManager.shareManager(getApplicationContext()).deleteAllAccountCreationData();

            updateButtonLabelAndAction();
        }
    }

    private void updateButtonLabelAndAction() {

        // true only if every permission is either granted or may still be requested
        boolean hasNeededPermission = true;

        boolean hasPermissionLocation = WHPermissionHelper.isGrantPermissionLocation(this);
        // With &=, one false result keeps the flag false for every later check.
        hasNeededPermission &= hasPermissionLocation || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");

        boolean hasPermissionStorage = WHPermissionHelper.isGrantPermissionStorage(this);
        // Both storage permissions share one grant check, so a false rationale on either one
        // forces settings mode.
        hasNeededPermission &= hasPermissionStorage || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        hasNeededPermission &= hasPermissionStorage || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE");

        boolean hasPermissionReadPhoneState = WHPermissionHelper.isGrantPermissionReadPhoneState(this);
        hasNeededPermission &= hasPermissionReadPhoneState || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE");


        // on first install, before any request has been shown
        if(!hasDisplay && WHDataStorageManager.shareManager(this).isFirstInstall()) {
            // Without this override, a fresh install would go straight to settings, since the
            // rationale is false for permissions that were never requested.
            hasNeededPermission = true;
        }

        if (hasNeededPermission) {
            // The argument works out to hasDisplay || !isFirstInstall. On a first launch
            // (hasDisplay false, first install true) it passes false, so the system request is
            // used; after any click it passes true and the custom dialog is used.
            setBtnPermissionToAllPermission(!hasDisplay && WHDataStorageManager.shareManager(this).isFirstInstall() ? false: true);
        } else {
            setBtnPermissionToAppSetting();
        }
    }

    /**
     * Looks up the button lazily, because this runs from onCreate and also later from
     * updateButtonLabelAndAction. The body text becomes the rationale, a blank line, and then the
     * settings instruction.
     */
    private void setBtnPermissionToAppSetting() {
        if (btnPermission == null) {
            btnPermission = (Button) findViewById(R.id.btnPermission);
        }
        btnPermission.setText(R.string.app_settings);
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHPermissionHelper.navigateToPermissionPage(WHPermissionActivity.this);
            }
        });

        if (permissionBodyMessage != null) {
            String permissionBodyText = getString(R.string.permissions_all_rationale) + "\n\n" + getString(R.string.permissions_setting_instruction);
            permissionBodyMessage.setText(permissionBodyText);
        }
    }

    /**
     * Attaches a listener only for the first missing permission in the order location, storage,
     * phone state. If all three are granted, the label and text change but the listener set
     * earlier stays in place.
     */
    private void setBtnPermissionToAllPermission(final boolean customPopup) {
        if (btnPermission == null) {
            btnPermission = (Button) findViewById(R.id.btnPermission);
        }
        btnPermission.setText(R.string.permissions_button_allow_permissions);

        if (!WHPermissionHelper.isGrantPermissionLocation(this)) {
            btnPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the request, so the next refresh, run from
                    // onRequestPermissionsResult, puts the button in popup mode.
                    hasDisplay = true;
                    // customPopup is captured when the listener is created, so it reflects the
                    // state at the last refresh, not at click time.
                    if(customPopup)
                        showRequestAppPermissionDialog();
                    else
                        ActivityCompat.requestPermissions(WHPermissionActivity.this,
                                PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
                }
            });

        } else if (!WHPermissionHelper.isGrantPermissionStorage(this)) {
            btnPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDisplay = true;
                    if(customPopup)
                        showRequestAppPermissionDialog();
                    else
                        ActivityCompat.requestPermissions(WHPermissionActivity.this,
                                PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
                }
            });

        } else if (!WHPermissionHelper.isGrantPermissionReadPhoneState(this)) {
            btnPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDisplay = true;
                    if(customPopup)
                        showRequestAppPermissionDialog();
                    else
                        ActivityCompat.requestPermissions(WHPermissionActivity.this,
                                PERMISSIONS_PHONE, WHPermissionHelper.WH_PERMISSION_PHONE);

                }
            });
        }

        if (permissionBodyMessage != null) {
            String permissionBodyText = getString(R.string.permissions_all_rationale);
            permissionBodyMessage.setText(permissionBodyText);
        }
    }


    /**
     * Allow requests only the first missing permission, in the same order as the button; the rest
     * are chained in onRequestPermissionsResult. Deny only dismisses the dialog and leaves the
     * button as it is.
     */
    public void showRequestAppPermissionDialog() {
        String message = getString(R.string.app_name) + " " + getString(R.string.permissions_all_rationale);
        AlertDialog.Builder builder = new AlertDialog.Builder(WHPermissionActivity.this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                if(!WHPermissionHelper.isGrantPermissionLocation(WHPermissionActivity.this)) {
                    ActivityCompat.requestPermissions(WHPermissionActivity.this,
                        PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
                }
                else if(!WHPermissionHelper.isGrantPermissionStorage(WHPermissionActivity.this)) {
                    ActivityCompat.requestPermissions(WHPermissionActivity.this,
                        PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
                }
                else if(!WHPermissionHelper.isGrantPermissionReadPhoneState(WHPermissionActivity.this)) {
                    ActivityCompat.requestPermissions(WHPermissionActivity.this,
                        PERMISSIONS_PHONE, WHPermissionHelper.WH_PERMISSION_PHONE);
                }

            }
        });
        builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog  = builder.create();
        dialog.show();
        // AlertDialog creates its buttons when it is shown, so this styling has to come after
        // show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttonColorGray));
    }

    /**
     * grantResults is not read; every branch checks the current grants again. For example, if the
     * user denies location, the code here is the location code, storage is still missing, and the
     * storage request starts at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        hasDisplay = true;
        // Any finished request ends first-install mode, although onResume puts it back while a
        // permission is still missing.
        WHDataStorageManager.shareManager(this).setIsFirstInstall(false);

        /*
         * after one permission request, ask for the next missing permission
         */
        if (requestCode == WHPermissionHelper.WH_PERMISSION_LOCATION) {
            if(!WHPermissionHelper.isGrantPermissionStorage(this)) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
            }
            else if(!WHPermissionHelper.isGrantPermissionReadPhoneState(this)) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_PHONE, WHPermissionHelper.WH_PERMISSION_PHONE);
            }
        } else if (requestCode == WHPermissionHelper.WH_PERMISSION_STORAGE) {
            if(!WHPermissionHelper.isGrantPermissionReadPhoneState(this)) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_PHONE, WHPermissionHelper.WH_PERMISSION_PHONE);
            }
        } else if (requestCode == WHPermissionHelper.WH_PERMISSION_PHONE) {
            // After the phone request, a missing storage permission brings back the custom dialog.
            // Its Allow button asks for location first if location is also missing.
            if (!WHPermissionHelper.isGrantPermissionStorage(this)) {
                showRequestAppPermissionDialog();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs for every request code, including codes passed on to super, so the button always
        // matches the grants after a result.
        updateButtonLabelAndAction();
    }
}
