/*
 * Shows the branded splash layout and runs the pre-login sequence each time the fragment resumes.
 * It fetches the app config, checks the device against the config's root-indicator files and
 * blacklisted apps, then loads pre-login messages. Both loaders report back through
 * dataRefreshDidFinish, which routes by comparing the tag with each loader's TAG, and any error
 * goes straight to the listener's blocker callback with its code. After messages load, an exit
 * animation plays for WH clients only, and the listener is told to continue.
 */
package com.wh.us.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHFetchAppConfig;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHMessages;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHBlackListHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHRootedTracker;
import com.wh.us.utils.WHUtility;

public class WHSplashFragment extends WHBaseFragment implements WHDataRefreshListener {

    private View animateView;
    private WHMessages messages;
    private ProgressBar spinner;

    private WHFetchAppConfig fetchAppConfig;

    /**
     * Set through setSplashFragmentListener; while it is null, blocker and continue events are
     * dropped.
     */
    private SplashFragmentListener splashFragmentListener;
    public interface SplashFragmentListener {
        void shouldGoNextScreen();
        void shouldShowBlockerView(int errorCode, String errorMessage);
    }
    public void setSplashFragmentListener(SplashFragmentListener splashFragmentListener) {
        this.splashFragmentListener = splashFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_splash, container, false);
        setupLayouts(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new config fetch starts on every resume and replaces the previous loader reference.
        processAppConfig();
    }

    private void setupLayouts(View fragment) {
        if (fragment == null) {
            return;
        }
        spinner = (ProgressBar) fragment.findViewById(R.id.progressSpinner);
        animateView = fragment.findViewById(R.id.splashProgressBarView);
        TextView appTitle = (TextView) fragment.findViewById(R.id.appTitle);
        appTitle.setText(getActivity().getString(R.string.app_name));
        String msg = getActivity().getString(R.string.company_name) + "\nCopyright \u00A9 " +
                String.valueOf(WHUtility.getCurrentYear());
        TextView tv = (TextView) fragment.findViewById(R.id.splashCopyright);
        tv.setText(msg);
        {
            TextView versionLabel = (TextView) fragment.findViewById(R.id.versionLabel);
            String text = WHEnvironmentManager.shared().getAppVersion(getContext());
            versionLabel.setText(text);
        }
        {
            TextView tv2 = (TextView) fragment.findViewById(R.id.debugWarning);
            // The debug warning shows only in developer mode.
            boolean isDeveloperMode = WHConstant.isDeveloperMode(getActivity());
            if (isDeveloperMode) {
                tv2.setVisibility(View.VISIBLE);
            } else {
                tv2.setVisibility(View.GONE);
            }
        }


        int whLogoLayoutVisibility;
        int b2bLogoLayoutVisibility;

        RelativeLayout whLogoLayout = (RelativeLayout) fragment.findViewById(R.id.whLogoLayout);
        RelativeLayout b2bLogoLayout = (RelativeLayout) fragment.findViewById(R.id.b2bLogoLayout);

        // WH clients see the WH logo and all other clients the B2B logo; the null checks below
        // tolerate a layout that lacks either view.
        boolean isWHClient = WHConstant.isWHClient(getActivity());
        if (isWHClient) {
            whLogoLayoutVisibility = View.VISIBLE;
            b2bLogoLayoutVisibility = View.GONE;
        } else {
            whLogoLayoutVisibility = View.GONE;
            b2bLogoLayoutVisibility = View.VISIBLE;
        }
        if (whLogoLayout != null) {
            whLogoLayout.setVisibility(whLogoLayoutVisibility);
        }
        if (b2bLogoLayout != null) {
            b2bLogoLayout.setVisibility(b2bLogoLayoutVisibility);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    private void processAppConfig() {
        fetchAppConfig = new WHFetchAppConfig(getActivity(), this);
        fetchAppConfig.fetchAppConfig();
    }

    private void processAppConfigResponseData() {
        if (fetchAppConfig == null) {
            return;
        }
        // The chain stops when the device fails either check, and by then the blocker has already
        // been requested.
        if (!isValidateBlackListProgramsAndFiles()) {
            return;
        }
        getPreLoginMessages();
    }

    private void getPreLoginMessages() {
        // mContext comes from the base fragment and is cast to Activity, so it must be one at this
        // point.
        Activity activity = (Activity) mContext;
        messages = new WHMessages(activity, this);
        messages.getMessages();
    }

    private void processMessagesResponseSuccess() {
        // Does nothing while the base fragment reports it is not ready for view updates.
        if (!isFragmentReadyForViewUpdates()) return;
        playAnimationAndShouldContinueToNextScreen();
    }

    private void playAnimationAndShouldContinueToNextScreen() {
        // The spinner is hidden here unless the isIL boolean resource is true.
        if(!getResources().getBoolean(R.bool.isIL)) {
            spinner.setVisibility(View.INVISIBLE);
        }

        // Non-WH clients skip the animation and continue at once; on that path the first-install
        // flag is not cleared.
        if(!WHConstant.isWHClient(getActivity())){
            shouldGoToNextScreen();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out);
        animateView.startAnimation(animation);
        // When the animation ends, the view is hidden and the first-install flag is cleared before
        // the listener is notified.
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateView.setVisibility(View.INVISIBLE);
                WHDataStorageManager.shareManager(getActivity()).setIsFirstInstall(false);
                shouldGoToNextScreen();
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    private boolean isValidateBlackListProgramsAndFiles() {
        if (fetchAppConfig == null) {
            return false;
        }
        // Root detection uses the file list from the fetched config.
        boolean isRooted = WHRootedTracker.isRooted(fetchAppConfig.getBlackFiles());
        if (isRooted) {
            String messages = getActivity().getString(R.string.device_is_rooted_message) + " " + WHEnvironmentManager.shared().getApplicationName() + " cannot run on this device.";
            if (splashFragmentListener != null) {
                // Error code 0 tells the activity to keep this custom text instead of substituting
                // a message.
                splashFragmentListener.shouldShowBlockerView(0, messages);
            }
            return false;
        }
        // A non-null result lists the detected apps and is wrapped between a heading and an
        // uninstall request; null means none were found.
        String messages = WHBlackListHelper.checkInstalledApps(mContext, fetchAppConfig.getBlackPrograms());
        if (messages != null) {
            messages = "Incompatible applications detected:" + messages + "\nPlease uninstall these applications and try again.";
            if (splashFragmentListener != null) {
                splashFragmentListener.shouldShowBlockerView(0, messages);
            }
            return false;
        }
        return true;
    }

    private void shouldGoToNextScreen() {
        if (splashFragmentListener != null) {
            splashFragmentListener.shouldGoNextScreen();
        }
    }

    @Override
    public void dataRefreshDidFinish(String refreshTag) {
        // Tags are compared case-insensitively, the config loader first; a tag that matches
        // neither loader is ignored.
        if (fetchAppConfig != null && fetchAppConfig.TAG.equalsIgnoreCase(refreshTag)) {
            processAppConfigResponseData();
            return;
        }
        if (messages != null && messages.TAG.equalsIgnoreCase(refreshTag)) {
            processMessagesResponseSuccess();
            return;
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String refreshTag) {
        // Every loader error, whether from config or messages, is passed on with a null message,
        // so the activity picks the text by code.
        if (splashFragmentListener != null) {
            splashFragmentListener.shouldShowBlockerView(errorCode, null);
        }
    }

    @Override
    public void dataRefreshStart(String refreshTag) {
        // Any loader start shows the spinner again, even if an earlier step hid it.
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }
}
