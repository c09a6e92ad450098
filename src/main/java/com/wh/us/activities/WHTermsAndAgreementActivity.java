/*
 * Terms acceptance screen shown before sign-in. A WebView shows an HTML sentence whose link calls
 * back into a native button exposed to JavaScript as "valid", and that button's click opens the
 * terms URL in a browser. The continue button stays disabled and greyed until the account checkbox
 * is checked; pressing it records acceptance and moves on to login or phone entry, depending on
 * whether a phone number is already stored.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHJSButton;

public class WHTermsAndAgreementActivity extends WHLoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_terms_and_agreement);
        setupLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    private void setupLayout() {

        // Read once at setup; the browser intent built later uses this value.
        final String hasAccountUrl = WHEnvironmentManager.shared().getTermsUrl();

        // Never added to the layout; it only gives JavaScript a performClick target whose listener
        // opens the terms page.
        WHJSButton ok = new WHJSButton(this);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hasAccountUrl));
                WHTermsAndAgreementActivity.this.startActivity(browserIntent);
            }

        });

        String brandName = getString(R.string.app_name);
        // The link's onclick calls validClick, which clicks the native button through the "valid"
        // interface and then changes the link's value.
        String hasAccount = "<script language='javascript'>function validClick() { valid.performClick(); document.getElementById('ok').value = 'accept'; }</script><body link='#FFDD40' vlink='#007755'><font color='white'>By using this application, you agree to  <a href='#' id='ok' onclick='validClick();'> " + brandName + "'s Terms and Agreements</a>.</font></body>";
        WebView hasAccountWbc = (WebView) this.findViewById(R.id.HasAccountWeb);

        // Color 0 is fully transparent, so the activity background shows through behind the white
        // text.
        hasAccountWbc.setBackgroundColor(0);
        hasAccountWbc.loadData(hasAccount, "text/html", "utf-8");
        hasAccountWbc.getSettings().setJavaScriptEnabled(true);

        // Registered under the name the script calls, "valid"; if the two names differ, tapping
        // the link does nothing.
        hasAccountWbc.addJavascriptInterface(ok, "valid");

        final Button haveAccountButton = (Button) this.findViewById(R.id.HasAccountContinue);

        // Disabled with grey colours at start; only the checkbox listener enables it.
        haveAccountButton.setEnabled(false);
        haveAccountButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        haveAccountButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));
        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // store that the user has accepted our terms and agreements
                WHDataStorageManager.shareManager(getApplicationContext()).setDidReadTermsAndAgreement(true);

                // If the user has already entered a phone number
                String phoneNumber = WHEnvironmentManager.shared().getPhoneNumber(getApplicationContext());
                // A stored phone number sends the user straight to login; otherwise phone entry
                // comes first.
                if (WHUtility.isEmpty(phoneNumber) == false) {

                    // Move to login page
                    Intent loginIntent = new Intent(WHTermsAndAgreementActivity.this, WHLoginActivity.class);
                    WHTermsAndAgreementActivity.this.startActivity(loginIntent);

                } else {

                    // Move to phone number entry page
                    Intent phoneNumberIntent = new Intent(WHTermsAndAgreementActivity.this, WHPhoneEntryActivity.class);
                    WHTermsAndAgreementActivity.this.startActivity(phoneNumberIntent);

                }
                // Finishing removes this screen, so Back does not return to the terms.
                finish();
            }
        });

        CheckBox hasAccountAgreeCheckBox = (CheckBox) this.findViewById(R.id.HasAccountAgreeCheckBox);
        String hasTitle = "I have an official " + brandName + " account.";

        hasAccountAgreeCheckBox.setText(hasTitle);
        hasAccountAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled state and colours follow the checkbox together, so unchecking disables
                // and greys the button again.
                haveAccountButton.setEnabled(isChecked);
                if (isChecked) {
                    haveAccountButton.setTextColor(getResources().getColor(R.color.textColorPrimary));
                    haveAccountButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
                } else {
                    haveAccountButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
                    haveAccountButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whterms_and_agreement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
