/*
 * Shows a web page in a WHExternalLinkWebFragment inside a modal with a close button. The link is
 * either an entry from WHEnvironmentManager's account links, picked by an index extra, or a new
 * WHExternalLink built from the URL and title extras. The close button finishes the activity, and
 * first completes a deposit when isDeposit is set. Back steps through the web view's history
 * before closing the screen.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.action.WHCompleteDeposit;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHModalWebViewActivity extends WHBaseActivity {

    // Views
    protected FrameLayout containerLayout;
    /**
     * This is kept so that onBackPressed can reach the fragment's web view.
     */
    private WHExternalLinkWebFragment fragment;
    private ImageView closeButton;
    private boolean isDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        String url = getIntent().getStringExtra("ACTIVITY_URL_KEY_FOR_INTENT");
        String title = getIntent().getStringExtra("ACTIVITY_TITLE_KEY_FOR_INTENT");
        // Deposit is launched through this mechanism as well
        if ("deposit funds".equalsIgnoreCase(title)) {
            isDeposit = true;
        }
        int linkIndex = getIntent().getIntExtra("ACTIVITY_EXTERNAL_LINK_INDEX_KEY_FOR_INTENT", -1);
        WHExternalLink link = null;
        List<WHExternalLink> links = WHEnvironmentManager.shared().getAccountLinks();
        // -1 is the default when no index is passed. For example, index 2 with three links uses
        // the third link, while index 5 falls back to building a link from the URL and title.
        if (linkIndex != -1 && links.size() > linkIndex) {
            link = links.get(linkIndex);
        } else {
            link = new WHExternalLink();
            link.setTitle(title);
            link.setUrl(url);
        }

        // The toolbar shows the title extra, even when the link came from the account links list.
        setupToolBar(title);
        loadWebFragment(link);
    }

    private void setupToolBar(String title) {
        // The title is cleared first, so a null or empty title leaves the toolbar blank.
        toolBarTitle.setText("");
        if (!WHUtility.isEmpty(title)) {
            toolBarTitle.setText(title);
        }

        RelativeLayout webViewCloseButtonLayout = (RelativeLayout) findViewById(R.id.webViewCloseButtonLayout);
        webViewCloseButtonLayout.setVisibility(View.VISIBLE);

        final WHModalWebViewActivity thisActivity = this;
        closeButton = (ImageView) findViewById(R.id.webViewCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deposit is completed before finish, while the activity is still available to
                // WHCompleteDeposit.
                if (isDeposit) {
                    (new WHCompleteDeposit(thisActivity)).complete();
                }
                finish();
            }
        });
    }

    private void loadWebFragment(WHExternalLink externalLink) {
        fragment = new WHExternalLinkWebFragment();
        fragment.setExternalLink(externalLink);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, fragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wh_modal_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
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
        // Each back press goes back one page in the web view's history; the modal closes only when
        // no page is left.
        if (fragment.webview != null && fragment.webview.canGoBack()) {
            fragment.webview.goBack();
        } else {
            this.finish();
        }
    }

    /**
     * Marks this screen as a deposit, so closing it completes the deposit.
     */
    public void setIsDeposit(boolean isDeposit) {
        this.isDeposit = isDeposit;
    }
}
