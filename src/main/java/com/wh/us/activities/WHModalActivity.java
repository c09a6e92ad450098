/*
 * Hosts one account feature fragment, chosen by a string extra, under a toolbar that shows a back
 * arrow and hides the bet slip and profile icons. onCreate reads the
 * "ACTIVITY_EXTERNAL_LINK_FEATURED_STRING" extra. navigateToFragment(String) matches it without
 * regard to case against localized feature names and calls a helper. That helper builds the
 * fragment and calls navigateToFragment(fragment, title), which swaps it into container_body and
 * sets the toolbar title. Resetting the PIN takes two steps: the verify-PIN fragment's callback
 * replaces it with the update-PIN fragment.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.utils.WHUtility;

public class WHModalActivity extends WHBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_modal);
        // The second setContentView call replaces the first, so the views looked up below come
        // from activity_wh_modal_web_view.
        setContentView(R.layout.activity_wh_modal_web_view);

        containerLayout = (FrameLayout) findViewById(R.id.container_body);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolBar = (Toolbar) findViewById(R.id.whToolbar);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);

        toolBarBetSlipLayout = (RelativeLayout) findViewById(R.id.tooBarBetSlipLayout);
        profileIconLayout = (RelativeLayout) findViewById(R.id.profileLayout);
        toolBarBetSlipLayout.setVisibility(View.GONE);
        profileIconLayout.setVisibility(View.GONE);
        setToolBarTitle("");

        // Set tool bar to your custom tool bar
        setSupportActionBar(toolBar);

        // Enable back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String intentString = getIntent().getStringExtra("ACTIVITY_EXTERNAL_LINK_FEATURED_STRING");
        // A null or empty extra leaves the container empty. An update-PIN step the fragment
        // manager restores is kept, so a recreated screen does not go back to verify-PIN.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHResetPinUpdatePinFragment) {
            setToolBarTitle(getString(R.string.reset_password));
        } else {
            navigateToFragment(intentString);
        }
    }

    private void navigateToFragment(WHBaseFragment fragment, String toolBarName) {
        // A null fragment is ignored, and the toolbar title stays as it was.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace keeps one fragment in the container. Without addToBackStack, a back press
            // goes through onBackPressed and finishes the activity rather than returning to a
            // previous step.
            ft.replace(R.id.container_body, fragment);
            ft.commit();
            setToolBarTitle(toolBarName);
        }
    }

    // Help to route the external link
    private void navigateToFragment(String featureName) {
        if (WHUtility.isEmpty(featureName))
            return;

        // The checks run in order and the first match wins. A name that matches none of them
        // leaves the container empty.
        if (featureName.equalsIgnoreCase(getString(R.string.reset_password))) {
            navigateToResetPinVerifyPinFragment();
        } else if (featureName.equalsIgnoreCase(getString(R.string.self_limits))) {
            navigateToSelfLimitsFragment();
        } else if (featureName.equalsIgnoreCase(getString(R.string.account_history))) {
            navigateToAccountHistoryFragment(false);
        } else if (featureName.equalsIgnoreCase(getString(R.string.open_ticket))) {
            navigateToAccountHistoryFragment(true);
        } else if (featureName.equalsIgnoreCase(getString(R.string.quick_bet_tutorial))) {
            navigateToQuickbetFragment();
        }
    }

    private void navigateToResetPinVerifyPinFragment() {
        WHResetPinVerifyPinFragment fragment = new WHResetPinVerifyPinFragment();

        // Once the current PIN is verified, the update-PIN fragment replaces this one under the
        // same reset-password title.
        fragment.setVerifyCurrentPinListener(new WHResetPinVerifyPinFragment.OnVerifyCurrentPinListener() {
            @Override
            public void verifiedCurrentPin() {
                navigateToUpdatePinFragment();
            }
        });

        navigateToFragment(fragment, getString(R.string.reset_password));
    }

    private void navigateToUpdatePinFragment() {
        WHResetPinUpdatePinFragment fragment = new WHResetPinUpdatePinFragment();

        navigateToFragment(fragment, getString(R.string.reset_password));
    }

    private void navigateToQuickbetFragment() {
        navigateToFragment(new WHTutorialQuickBetFragment(), getString(R.string.quick_bet_tutorial));
    }

    private void navigateToSelfLimitsFragment() {
        navigateToFragment(new WHSelfLimitsFragment(), getString(R.string.self_limits));
    }

    private void navigateToAccountHistoryFragment(Boolean isOpenTicket){
        WHAccountHistoryFragment fragment = new WHAccountHistoryFragment();
        fragment.setOpenTicket(isOpenTicket);
        // The same fragment class serves both entries; isOpenTicket sets its mode and picks the
        // toolbar title.
        navigateToFragment(fragment, (isOpenTicket)? getString(R.string.open_ticket) : getString(R.string.account_history));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing else.
            return true;
        }

        if (id == android.R.id.home) {
            // Go back to parent activity when back button is pressed.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, so a back press always closes this modal.
        super.onBackPressed();
        this.finish();
    }

}
