/*
 * Shows a full-screen blocking message whose text and optional action button depend on errorType.
 * The type, plus the title and message strings for the custom type, must be set through the
 * setters before onCreateView, because setupLayouts reads them only once, when the view is built.
 * The default type shows a generic message with no button; the mobile-data and debug-mode types
 * add a button that opens system settings.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

public class WHBlockerFragment extends WHBaseFragment {

    private TextView errorTitle;
    private TextView errorMessages;
    private Button actionButton;
    /**
     * Defaults to 0, so an unset fragment shows the default message.
     */
    private int errorType;
    private String errorTitleString;
    private String errorMessageString;

    /**
     * Values accepted by setErrorType; any other value leaves the layout's own text and hides the
     * button.
     */
    public static final int ERROR_TYPE_DEFAULT_MESSAGE = 0;
    public static final int ERROR_TYPE_DISABLE_MOBILE_DATA = 1;
    public static final int ERROR_TYPE_DEBUG_MODE = 2;
    public static final int ERROR_TYPE_CUSTOM_MESSAGE = 3;

    public WHBlockerFragment(){

    }

    public void setErrorType(int errorType){
        this.errorType = errorType;
    }

    public void setErrorTitleString(String errorTitleString){
        this.errorTitleString = errorTitleString;
    }

    public void setErrorMessageString(String errorMessageString){
        this.errorMessageString = errorMessageString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_blocker, container, false);
        setupLayouts(view);
        return view;
    }

    private void setupLayouts(View view){
        if(view == null)
            return;

        errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorMessages = view.findViewById(R.id.errorMessages);
        actionButton = view.findViewById(R.id.actionButton);

        // Hidden first so that only the types that set up an action show the button.
        actionButton.setVisibility(View.GONE);

        switch(errorType){
            case ERROR_TYPE_DEFAULT_MESSAGE:
                setupDefaultErrorMessageContent();
                break;
            case ERROR_TYPE_DISABLE_MOBILE_DATA:
                setupAndDisplayDisableMobileDataMessage();
                break;
            case ERROR_TYPE_DEBUG_MODE:
                setupAndDisplayDevelopmentModeMessage();
                break;
            case ERROR_TYPE_CUSTOM_MESSAGE:
                setupAndDisplayCustomErrorMessageContent();
        }
    }

    private void setupAndDisplayDevelopmentModeMessage(){
        if(actionButton != null){
            String actionMessage = getActivity().getString(R.string.disable_development_mode);
            actionButton.setText(actionMessage);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the developer settings only while they are enabled and WHConstant does
                    // not report developer mode; otherwise the click does nothing.
                    if(WHUtility.isDevelopmentSettingEnabled(getActivity()) && !WHConstant.isDeveloperMode(getActivity())){
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
        }
        if(errorMessages != null){
            String errorMessage = getActivity().getString(R.string.development_mode_message);
            errorMessages.setText(errorMessage);
        }
    }

    private void setupAndDisplayDisableMobileDataMessage(){
        if(actionButton != null){
            String actionMessage = getActivity().getString(R.string.disable_mobile_data);
            actionButton.setText(actionMessage);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the top-level system settings screen, where the user can turn mobile
                    // data off.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
        if(errorMessages != null){
            String errorMessage = getActivity().getString(R.string.mobile_data_message);
            errorMessages.setText(errorMessage);
        }
    }

    /**
     * Shows the strings given through the setters; when one was not set, setText(null) leaves that
     * view empty.
     */
    private void setupAndDisplayCustomErrorMessageContent(){
        if(errorMessages != null){
            errorMessages.setText(errorMessageString);
        }
        if(errorTitle != null){
            errorTitle.setText(errorTitleString);
        }
        if(actionButton != null){
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the message body, so the title keeps the text from the layout.
     */
    private void setupDefaultErrorMessageContent(){
        if(errorMessages != null){
            String errorMessage = getActivity().getString(R.string.generic_error_message_body);
            errorMessages.setText(errorMessage);
        }
    }
}
