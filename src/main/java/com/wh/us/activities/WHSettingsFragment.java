/*
 * Lets the user view and change account settings: login notification and two-factor flags kept on
 * the server, a fingerprint flag kept only on the device, and links to password reset and live
 * chat. onCreate starts a WHGetSettings load at once, and onCreateView first seeds the switches
 * from locally cached values. The initialLoad flag blocks saveSettings until the server values
 * have been applied or the load has failed, so applying them does not send them straight back.
 * Each toggle of either server switch posts both flags through WHSetSettings, and a successful
 * save copies them into WHEnvironmentManager.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSettings;
import com.wh.us.action.WHSetSettings;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import org.json.JSONObject;

public class WHSettingsFragment extends WHBaseFragment implements WHDataRefreshListener
{

    private WHProgressSpinnerLayout loadingLayout;

    private Switch switchNotifications;
    private Switch switchTwoFactor;
    private Switch switchBiometrics;
    private ProgressBar progressNotification;
    private ProgressBar progressTwoFactor;
    private WHGetSettings getSettings;
    private WHSetSettings setSettings;
    /**
     * True from onCreate until the get-settings result or any error arrives; saveSettings does
     * nothing while it is true.
     */
    private Boolean initialLoad;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getSettings = new WHGetSettings(getActivity(), this);
        this.setSettings = new WHSetSettings(getActivity(), this);
        this.initialLoad = true;
        // The load starts before any view exists, so its result can arrive before onCreateView;
        // the null check on switchTwoFactor in dataRefreshDidFinish covers that case.
        this.getSettings.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        loadingLayout = (WHProgressSpinnerLayout) view.findViewById(R.id.loadingLayout);
        LinearLayout changePassword = (LinearLayout) view.findViewById(R.id.change_password_layout);
        LinearLayout updateContact = (LinearLayout) view.findViewById(R.id.update_contact_layout);
        LinearLayout biometricLayout = (LinearLayout) view.findViewById(R.id.biometricLayout);

        this.switchNotifications = (Switch) view.findViewById(R.id.switchNotification);
        this.switchTwoFactor = (Switch) view.findViewById(R.id.switchTwoFactor);
        this.switchBiometrics = (Switch) view.findViewById(R.id.switchBiometric);

        // The switches are seeded before their listeners are attached, so these setChecked calls
        // trigger no save.
        this.switchBiometrics.setChecked(WHDataStorageManager.shareManager(this.getContext()).getIsFingerprintEnabled());
        this.switchTwoFactor.setChecked(WHEnvironmentManager.shared().getLoginTwoFactor());
        this.switchNotifications.setChecked(WHEnvironmentManager.shared().getLoginNotifications());

        this.progressNotification = (ProgressBar) view.findViewById(R.id.progressNotification);
        this.progressTwoFactor = (ProgressBar) view.findViewById(R.id.progressTwoFactor);

        this.switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
               saveSettings();
            }
        });

        WHDataStorageManager dataStorageManager = WHDataStorageManager.shareManager(this.getContext());
        // The fingerprint row is shown only when four things hold: the account is the primary one,
        // the environment's biometric flag is "Y", the API level is 23 (M) or higher, and the
        // device has fingerprint hardware with at least one enrolled fingerprint. Any failed check
        // hides the row.
        if ((!dataStorageManager.isPrimaryAccountNumber(dataStorageManager.getAccountId())) || !WHEnvironmentManager.shared().getUseBiometric().equalsIgnoreCase("Y"))
        {
            biometricLayout.setVisibility(View.GONE);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                FingerprintManager fingerprintManager = (FingerprintManager) this.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints())
                    biometricLayout.setVisibility(View.GONE);
                else
                    biometricLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                biometricLayout.setVisibility(View.GONE);
            }
        }

        switchTwoFactor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                saveSettings();
            }
        });

        switchBiometrics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // The biometric choice is written only to local storage and is never part of the
                // server request.
                WHDataStorageManager.shareManager(getContext()).setIsFingerprintEnabled(b);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getContext(), WHModalActivity.class);
                intent.putExtra("ACTIVITY_EXTERNAL_LINK_FEATURED_STRING", "Reset Password");
                startActivity(intent);
            }
        });

        updateContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The contact row opens the live chat URL in a modal web view, titled with the
                // live chat string.
                String url = WHEnvironmentManager.shared().getLiveChatUrl();
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", url);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", getActivity().getString(R.string.nav_item_live_chat));
                startActivity(intent);
            }
        });

        return view;
    }

    private void saveSettings()
    {
        // Skipped until initialLoad is cleared, so switch changes made while the server values are
        // being applied are not posted.
        if (initialLoad) return;
        try
        {
            JSONObject parameters = new JSONObject();
            // Both flags are sent on every save, whichever switch changed. For example, turning
            // notifications on while two-factor is off sends loginNotificationEnabled true and
            // multiFactorEnabled false.
            parameters.put("loginNotificationEnabled", switchNotifications.isChecked());
            parameters.put("multiFactorEnabled", switchTwoFactor.isChecked());
            setSettings.setSettings(parameters);
        }
        catch (Exception e)
        {
            // If building or sending the request throws, the error is only logged; the switch
            // keeps its new position and nothing is retried.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void dataRefreshStart(String TAG)
    {

    }

    @Override
    public void dataRefreshDidFinish(final String TAG)
    {
        if (this.loadingLayout != null)
        {
            this.loadingLayout.dismissProgressSpinner();
            this.loadingLayout.setVisibility(View.GONE);
        }

        // After a successful save, the switch states are cached in the environment manager, which
        // is where onCreateView reads its initial values from.
        if (TAG.equalsIgnoreCase(WHSetSettings.TAG))
        {
            WHEnvironmentManager.shared().setLoginTwoFactor(this.switchTwoFactor.isChecked());
            WHEnvironmentManager.shared().setLoginNotifications(this.switchNotifications.isChecked());
        }
        else if (TAG.equalsIgnoreCase(getSettings.TAG) && this.switchTwoFactor != null)
        {
            // The server's flags are shown without being sent back.
            this.switchTwoFactor.setChecked(getSettings.getMultiFactorEnabled());
            this.switchNotifications.setChecked(getSettings.getLoginNotificationEnabled());
            // Cleared only after both setChecked calls, so the listener calls they fire are
            // ignored by saveSettings.
            this.initialLoad = false;
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String TAG)
    {
        if (this.loadingLayout != null)
        {
            this.loadingLayout.dismissProgressSpinner();
            this.loadingLayout.setVisibility(View.GONE);
        }

        // A failed load (or save) still enables saving, so the switches keep their cached values
        // and later toggles are posted.
        this.initialLoad = false;
        // Only 403 gets special handling, a dialog that leads to splash; any other error just
        // hides the loading layout.
        if (errorCode == 403)
        {
            displaySessionLogout();
        }
    }

    private void displaySessionLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.error));
        builder.setMessage(getActivity().getString(R.string.auth_error_message_body));
        builder.setNeutralButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The dialog is dismissed before the app navigates to splash.
                dialogInterface.dismiss();
                ((WHBaseActivity) getActivity()).navigateToSplash();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
