/*
 * Shows the markets for one event inside container_body, along with the toolbar and the bet-slip
 * right drawer inherited from WHBaseActivity. onCreate reads the event, opportunity type, market
 * id and name, and competition id from the launching Intent. For futures and halves it opens a
 * WHSelectionFragment for that market directly. If the event is missing it logs the user out;
 * otherwise a WHMarketsFragment lists the event's markets. Choosing a market calls
 * onMarketItemSelected, which swaps in that market's selections and sets
 * shouldBackToSecondaryMarketFragment, so Back rebuilds the markets list instead of closing the
 * activity.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

public class WHSecondaryMarketActivity extends WHBaseActivity implements WHFragmentListItemSelectedListener {

    /**
     * True only while a selection opened from the markets list is showing; onBackPressed reads it
     * and clears it.
     */
    private boolean shouldBackToSecondaryMarketFragment;
    private WHEvent event;
    private WHOpportunityType opportunityType;
    /**
     * onCreate overwrites this with the Intent extra, which is null if the extra is absent.
     */
    private String competitionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_secondary_market);

        // Assigns the base class's drawer, container and toolbar fields before the drawer and
        // toggle setup below uses them.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        setDrawerLayout(drawerLayout);

        containerLayout = (FrameLayout) findViewById(R.id.container_body);
        // Alpha 0 makes the container's foreground drawable fully transparent at start.
        containerLayout.getForeground().setAlpha(0);

        toolBar = (Toolbar) findViewById(R.id.whToolbar);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);

        setToolBarTitle("");
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // With the hamburger and drawer indicator off, the toolbar's navigation icon acts as Up,
        // and its click listener routes taps to onBackPressed.
        disableHamburgerIcon = true;
        // The bet-slip fragment is declared in the layout, so it is looked up by id rather than
        // added; it is attached to the drawer layout before the toggle is created.
        rightDrawerFragment = (WHBetSlipFragmentRightDrawer) getSupportFragmentManager().findFragmentById(
                R.id.fragment_navigation_right_drawer);
        rightDrawerFragment.setUp(R.id.fragment_navigation_right_drawer, drawerLayout);
        resetDrawerFragmentWidth(rightDrawerFragment, true);
        setUpDrawerToggle(containerLayout, findViewById(R.id.fragment_navigation_right_drawer));
        drawerToggle.setDrawerIndicatorEnabled(false);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userBalance = (TextView) findViewById(R.id.userBalance);
        betSlipCountLabel = (TextView) findViewById(R.id.betSlipCount);
        betSlipIcon = (ImageView) findViewById(R.id.betSlipIcon);
        profileIconLayout = (RelativeLayout) findViewById(R.id.profileLayout);
        toolBarBetSlipLayout = (RelativeLayout) findViewById(R.id.tooBarBetSlipLayout);
        setUpToolBarBetSlipLayoutAction();
        setUpProfileIconLayout();

        Intent intent = getIntent();
        WHEvent eventFromIntent = (WHEvent) intent.getSerializableExtra("com.wh.us.wh.model.object.event");
        opportunityType = (WHOpportunityType) intent.getSerializableExtra("com.wh.us.wh.misc.opportunity.type");
        String marketName = intent.getStringExtra("com.wh.us.wh.model.object.market.name");
        competitionId = intent.getStringExtra("competitionId");

        //Edge-case
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            WHSelectionFragment selectionFragment = new WHSelectionFragment();
            selectionFragment.setOpportunityType(opportunityType);
            selectionFragment.setMarketId(intent.getStringExtra("com.wh.us.wh.model.object.market"));
            selectionFragment.setMarketName(marketName);
            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.container_body, selectionFragment);
            shouldBackToSecondaryMarketFragment = false;
            transaction.commit();
        } else if(eventFromIntent == null) {
            // Without an event the markets list cannot be built, so the user is logged out
            // instead.
            Log.d(TAG, "eventFromIntent is null. Logging user out");
            logout();
        } else {
            event = eventFromIntent;
            navigateToSecondaryMarketFragment();
        }
    }

    /**
     * Builds a fresh markets fragment every time, including on Back, and registers this activity
     * as its listener. The replace is not added to a back stack, so returning to the list is
     * driven only by the flag.
     */
    private void navigateToSecondaryMarketFragment() {
        WHMarketsFragment secondaryMarketFragment = new WHMarketsFragment();
        secondaryMarketFragment.setListItemSelectedListener(this);
        secondaryMarketFragment.setEvent(event);
        secondaryMarketFragment.setDefaultOpportunityType(opportunityType);
        secondaryMarketFragment.setCompetitionId(competitionId);

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.container_body, secondaryMarketFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance and bet-slip count are reloaded on every resume.
        updateUserBalance();
        loadBetSlipCount(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whsecondary_market, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        // Home/Up goes through onBackPressed, so it gets the same drawer and flag handling as the
        // system Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bet-slip drawer, then returns from a selection to the markets
        // list, and otherwise finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            resetRightDrawerDisplayFragment();
        } else if (shouldBackToSecondaryMarketFragment) {
            navigateToSecondaryMarketFragment();
            shouldBackToSecondaryMarketFragment = false;
        } else {
            super.onBackPressed();
            finish();
        }
    }

    //---------------------------------------------------------------------------------------------
    // WHFragmentListItemSelectedListener
    //---------------------------------------------------------------------------------------------

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onItemSelected(Fragment fragment, View itemView, int position) {

    }

    @Override
    public void onMyOddsEventSelected(View v, int position, WHEvent event) {

    }

    @Override
    public void onMyOddsOpportunitiesSelected(View v, int position, WHCompetition competition) {

    }

    @Override
    public void onMyOddsMarketSelected(View v, int position, WHMarket market) {

    }

    @Override
    public void onParlayCardItemSelected(View v, String fragment, WHParlayCardMenuItem item) {

    }

    @Override
    public void onMarketItemSelected(View view, int position, String eventName, WHMarket market) {
        // Builds the selection fragment from the chosen market and event name; the flag set before
        // commit makes the next Back rebuild the markets list.
        WHSelectionFragment selectionFragment = new WHSelectionFragment();
        selectionFragment.setEventName(eventName);
        selectionFragment.setOpportunityType(market.getOpportunityType());
        selectionFragment.setMarketName(market.getMarketName());
        selectionFragment.setMarketId(market.getMarketId());
        selectionFragment.setMarket(market);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.container_body, selectionFragment);
        shouldBackToSecondaryMarketFragment = true;
        transaction.commit();
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onOpportunitiesItemSelected(View v, int position, WHCompetition competition) {

    }
}
