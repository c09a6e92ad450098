/*
 * Runs the main betting screen: a drawer layout with a left navigation drawer, a right bet slip
 * drawer and a central container whose fragment is swapped as the user moves around. Child
 * fragments report taps through the listener callbacks. Those callbacks build the next fragment,
 * replace the container content and record the current flow in the tag fields and flags.
 * onBackPressed reads the same fields to step back through the parlay card and "my odds" screens
 * or a web page's history, or to return home, and otherwise asks the user to log out.
 * navigateToDrawerItem clears that state, so every flow entered from the drawer starts fresh.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.action.velvetec.WHGCLicenseGetter;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHNavigationDrawerItem;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

public class WHMainActivity extends WHBaseActivity implements WHFragmentListItemSelectedListener {

    /**
     * Hidden at start and shown only when the launch intent marks a first tutorial launch; a tap
     * fades it out.
     */
    private RelativeLayout tutorialOverlayLayout;
    /**
     * Set by replaceFragment and navigateToDrawerItem only. After displayOpportunities or
     * onParlayCardItemSelected it still refers to the fragment shown before them.
     */
    private WHBaseFragment currentFragment;
    /**
     * Tag of the "my odds" fragment last shown, or null/empty when no such flow is active;
     * onBackPressed maps each tag to the screen before it.
     */
    private String currentMyOddsTag;
    /**
     * Tag of the parlay card fragment last shown, or null/empty outside that flow; onBackPressed
     * checks it before any other screen state.
     */
    private String currentParlayCardViewTag;

    /**
     * Set process for when the user clicks back button to distinguish what fragment
     * should load
     */
    private boolean shouldBackToMainFragment = false;
    /**
     * True only while a drawer external link is shown inside the app, so back first walks the web
     * view's history; navigateToDrawerItem resets it.
     */
    private boolean isWebFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_sport_main);

        // The drawer, container and overlay must be looked up before the drawer fragments and
        // toggle below use them.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        containerLayout = findViewById(R.id.container_body);
        tutorialOverlayLayout = (RelativeLayout) findViewById(R.id.tutorialOverlayLayout);
        tutorialOverlayLayout.setVisibility(View.GONE);
        setDrawerLayout(drawerLayout);

        // These toolbar views are fields of the base activity and must be assigned before the
        // setup calls that follow.
        toolBar = findViewById(R.id.whToolbar);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        toolBarBetSlipTitle = findViewById(R.id.toolBarBetSlipTitle);
        profileIconLayout = findViewById(R.id.profileLayout);
        toolBarBetSlipLayout = findViewById(R.id.tooBarBetSlipLayout);
        userBalance = (TextView) findViewById(R.id.userBalance);
        betSlipCountLabel = (TextView) findViewById(R.id.betSlipCount);
        betSlipIcon = (ImageView) findViewById(R.id.betSlipIcon);

        setUpToolBarBetSlipLayoutAction();
        // setSupportActionBar must come first, otherwise getSupportActionBar on the next line
        // returns null.
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpProfileIconLayout();

        // The drawer fragment is declared in the layout, so it is fetched rather than created;
        // registering this activity as its listener routes drawer taps to onItemSelected.
        leftDrawerFragment = (WHFragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        leftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout);
        leftDrawerFragment.setListItemSelectedListener(this);

        // Bet slip right drawer
        rightDrawerFragment = (WHBetSlipFragmentRightDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_right_drawer);
        rightDrawerFragment.setUp(R.id.fragment_navigation_right_drawer, drawerLayout);
        // Widths are reset for both drawers, with the boolean flag true only for the right-hand
        // bet slip drawer.
        resetDrawerFragmentWidth(rightDrawerFragment, true);
        resetDrawerFragmentWidth(leftDrawerFragment, false);

        // The toggle is set up only after both drawers exist, since it takes the right drawer's
        // view.
        setUpDrawerToggle(containerLayout, findViewById(R.id.fragment_navigation_right_drawer));

        // Shows drawer item 0 as the home screen at launch; position 0 leaves
        // shouldBackToMainFragment false, so back from here asks to log out.
        navigateToDrawerItem(0);

        Intent mIntent = getIntent();
        // The extra defaults to false, so an ordinary launch skips the overlay and takes the
        // license branch instead.
        if (mIntent.getBooleanExtra(WHTutorialActivity.IS_FIRST_TUTORIAL_LAUNCH, false)) {
            tutorialOverlayLayout.setVisibility(View.VISIBLE);
            tutorialOverlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades from fully opaque to transparent over 500 ms. fillAfter keeps the view
                    // invisible until onAnimationEnd hides it and stops it taking clicks.
                    AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnim.setDuration(500);
                    alphaAnim.setStartOffset(0);
                    alphaAnim.setFillAfter(true);
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tutorialOverlayLayout.setVisibility(View.GONE);
                            tutorialOverlayLayout.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    tutorialOverlayLayout.startAnimation(alphaAnim);
                }
            });
        } else {
            // The license fetch runs only on a non-tutorial launch and only when the environment
            // flag is "Y" in any case.
            if (WHEnvironmentManager.shared().getUseVelveTecInitiatedFlow().equalsIgnoreCase("Y")){
                licenseGetter = new WHGCLicenseGetter(this, this);
                licenseGetter.doGet(true);
            }
        }

        // The heartbeat timer starts only when time limits are enabled and the login time limit is
        // above zero; a limit of 0 means no timer.
        if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("Y")) {
            if (WHEnvironmentManager.shared().getTimeLimitAtLogin() > 0) {
                startHeartbeatTimer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance and bet slip count reflect changes
        // made elsewhere.
        updateUserBalance();
        loadBetSlipCount(true);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed priority: the right drawer, the left drawer, the parlay flow,
        // web history, the "my odds" flow, then home or logout. Each step returns as soon as it
        // consumes the press.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            // After the bet slip drawer closes, its displayed fragment is reset so that it reopens
            // in its default state.
            resetRightDrawerDisplayFragment();
            return;
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if ((currentParlayCardViewTag != null) && (!currentParlayCardViewTag.isEmpty())) {
            Log.i(TAG, "currentParlayCardViewTag: " + currentParlayCardViewTag + " " + WHParlayCardSelectionFragment.viewTag);
            // From the selection screen, back goes to the parlay cards drawer item.
            // getNavItemPosition returns -1 when that item is not in the drawer, in which case
            // back falls back to home item 0.
            if (currentParlayCardViewTag.equalsIgnoreCase(WHParlayCardSelectionFragment.viewTag)) {
                int parlayPos =
                    WHNavDrawerItems.shared().getNavItemPosition(getResources().getString(R.string.nav_item_parlay_cards));
                if (parlayPos != -1) {
                    navigateToDrawerItem(parlayPos);
                } else {
                    navigateToDrawerItem(0);
                }
            }
            else if (currentParlayCardViewTag.equalsIgnoreCase(WHParlayCardPlaceBetFragment.viewTag)) {
                // From the place-bet screen, back rebuilds the selection screen. It passes
                // WHParlayCardFragment.viewTag with the stored menu item, which
                // onParlayCardItemSelected maps to WHParlayCardSelectionFragment; a null stored
                // item leaves the screen unchanged.
                WHParlayCardMenuItem parlayCardMenuItem = WHParlayCardEntriesSelectionManager.shareManager().getParlayCardMenuItem();
                onParlayCardItemSelected(null, WHParlayCardFragment.viewTag, parlayCardMenuItem);
            }
            // The press is consumed whenever the tag is non-empty, even if it matches neither
            // parlay tag.
            return;
        }

        // Inside an in-app web page, back first moves through the page history; with no history it
        // falls through to the checks below.
        if (isWebFragment && currentFragment instanceof WHExternalLinkWebFragment) {
            if (((WHExternalLinkWebFragment) currentFragment).webview.canGoBack()) {
                ((WHExternalLinkWebFragment) currentFragment).webview.goBack();
                return;
            }
        }

        if ((currentMyOddsTag != null) && (!currentMyOddsTag.isEmpty())) {
            // The "my odds" chain steps back one level: events go to the competitions drawer item,
            // opportunities go to the events of the stored competition, and selections go to the
            // opportunities of the stored event.
            if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsEventsFragment.TAG)) {
                int pos = WHNavDrawerItems.shared().getNavItemPosition(getString(R.string.nav_item_my_odds));
                if (pos != -1) {
                    navigateToDrawerItem(pos);
                } else {
                    navigateToDrawerItem(0);
                }
            }
            else if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsOpportunitiesFragment.TAG)) {
                // The competition was stored in the shared manager by
                // onMyOddsOpportunitiesSelected, so the events screen can be rebuilt without the
                // earlier fragment.
                WHCompetition selectedCompetition = WHMyOddsCompetitionSelectionManager.shared().getCompetition();
                displayMyOddsOpportunityEvents(selectedCompetition);
            }
            else if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsSelectionFragment.TAG)) {
                WHEvent selectedEvent = WHMyOddsCompetitionSelectionManager.shared().getEvent();
                displayMyOddsOpportunities(selectedEvent);
            }
            return;
        }
        
        // shouldBackToMainFragment is true whenever a non-home drawer item or competition
        // opportunities are shown, so back returns to item 0; only on home does back prompt for
        // logout.
        if (shouldBackToMainFragment) {
            navigateToDrawerItem(0);
        } else {
            askForLogout();
        }
    }

    /**
     * Clears both flow tags and forces the next back press to return to home item 0, skipping the
     * flow steps and the logout prompt.
     */
    public void resetBackProcessIndex() {
        currentMyOddsTag = "";
        currentParlayCardViewTag = "";
        shouldBackToMainFragment  = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wh_sport_main, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Fragment sourceFragment, View view, int position) {
        // Only selections from the navigation drawer change screens here; the other fragment types
        // are only logged.
        if (sourceFragment instanceof WHOpportunityFragment) {
            Log.i(TAG, "WHSportCompetitionsFragment selected:" + position + " view:" + view);
        }
        if (sourceFragment instanceof WHFragmentDrawer) {
            navigateToDrawerItem(position);
        }
        else if (sourceFragment instanceof WHSportCompetitionsFragment) {
            Log.i(TAG, "WHSportCompetitionsFragment selected:" + position);
        }
    }

    @Override
    public void onOpportunitiesItemSelected(View view, int position, WHCompetition selectedCompetition) {
        // Competitions named like the parlay cards or "my odds" drawer items redirect to those
        // drawer items. If the item is missing from the drawer (-1), the tap does nothing.
        if (selectedCompetition.getCompetitionName().equalsIgnoreCase(getResources().getString(R.string.nav_item_parlay_cards))) {
            int pos = WHNavDrawerItems.shared().getNavItemPosition(getResources().getString(R.string.nav_item_parlay_cards));
            if (pos != -1) {
                navigateToDrawerItem(pos);
            }
        }
        else if (selectedCompetition.getCompetitionName().equalsIgnoreCase(getString(R.string.nav_item_my_odds))) {
            int pos = WHNavDrawerItems.shared().getNavItemPosition(getString(R.string.nav_item_my_odds));
            if (pos != -1) {
                navigateToDrawerItem(pos);
            }
        }
        else {
            displayOpportunities(position, selectedCompetition);
        }
    }

    @Override
    public void onMyOddsOpportunitiesSelected(View view, int position, WHCompetition selectedCompetition) {
        // Storing the competition before showing its events lets onBackPressed rebuild this screen
        // later from the shared manager.
        WHMyOddsCompetitionSelectionManager.shared().setCompetition(selectedCompetition);
        displayMyOddsOpportunityEvents(selectedCompetition);
    }

    @Override
    public void onMyOddsEventSelected(View view, int position, WHEvent selectedEvent) {
        // The event is stored for the same reason, so back from the selection screen can rebuild
        // this event's opportunities.
        WHMyOddsCompetitionSelectionManager.shared().setEvent(selectedEvent);
        displayMyOddsOpportunities(selectedEvent);
    }

    /**
     * A null competition returns before any fragment or back state changes.
     */
    private void displayMyOddsOpportunityEvents(WHCompetition selectedCompetition) {
        if (selectedCompetition == null) {
            return;
        }

        WHMyOddsEventsFragment myOddsEventsFragment = new WHMyOddsEventsFragment();
        myOddsEventsFragment.setListItemSelectedListener(this);
        myOddsEventsFragment.setCompetition(selectedCompetition);

        replaceFragment(myOddsEventsFragment);

        // The flag is cleared, but while currentMyOddsTag is set, onBackPressed returns through
        // the tag chain before it reads the flag.
        shouldBackToMainFragment = false;
        currentMyOddsTag = WHMyOddsEventsFragment.TAG;
    }

    private void displayMyOddsOpportunities(WHEvent selectedEvent) {
        if (selectedEvent == null) {
            return;
        }

        WHMyOddsOpportunitiesFragment myOddsOpportunitiesFragment = new WHMyOddsOpportunitiesFragment();
        myOddsOpportunitiesFragment.setListItemSelectedListener(this);
        myOddsOpportunitiesFragment.setEvent(selectedEvent);

        replaceFragment(myOddsOpportunitiesFragment);

        shouldBackToMainFragment = false;
        currentMyOddsTag = WHMyOddsOpportunitiesFragment.TAG;
    }

    @Override
    public void onMarketItemSelected(View view, int position, String strMarketType, WHMarket selectedMarket) {
    }

    @Override
    public void onMyOddsMarketSelected(View view, int position, WHMarket selectedMarket) {
        // The market is stored in the shared manager before the selection screen is built for it.
        WHMyOddsCompetitionSelectionManager.shared().setMarket(selectedMarket);
        displayMyOddsSelections(position, selectedMarket);
    }

    /**
     * Unlike the other "my odds" steps, this one leaves shouldBackToMainFragment unchanged and
     * only updates the tag.
     */
    private void displayMyOddsSelections(int position, WHMarket selectedMarket) {
        if (selectedMarket == null) {
            return;
        }

        WHMyOddsSelectionFragment myOddsSelectionFragment = new WHMyOddsSelectionFragment();
        myOddsSelectionFragment.setListItemSelectedListener(this);
        myOddsSelectionFragment.setMarket(selectedMarket);

        replaceFragment(myOddsSelectionFragment);

        currentMyOddsTag = WHMyOddsSelectionFragment.TAG;
    }

    /**
     * replace removes whatever fragment currently fills container_body. commit is scheduled rather
     * than run at once, but currentFragment is updated straight away, so it can name the new
     * fragment before that fragment is attached.
     */
    private void replaceFragment(WHBaseFragment myOddsFragment) {
        FragmentTransaction localTransaction = getSupportFragmentManager().beginTransaction();
        localTransaction.replace(R.id.container_body, myOddsFragment);
        localTransaction.commit();
        currentFragment = myOddsFragment;
    }

    @Override
    public void onParlayCardItemSelected(View mView, String viewTag, WHParlayCardMenuItem parlayCardMenuItem) {
        if (parlayCardMenuItem == null) {
            return;
        }

        WHBaseFragment parlayCardFragment = null;
        // The sender's view tag chooses the next step: the parlay card list leads to the selection
        // screen, and the selection screen leads to the place-bet screen. The tag of the new
        // screen is recorded for back handling.
        if (viewTag.equalsIgnoreCase(WHParlayCardFragment.viewTag)) {
            parlayCardFragment = new WHParlayCardSelectionFragment();
            parlayCardFragment.setListItemSelectedListener(this);
            ((WHParlayCardSelectionFragment) parlayCardFragment).setParlayCardMenuItem(parlayCardMenuItem);
            currentParlayCardViewTag = WHParlayCardSelectionFragment.viewTag;
        }
        else if (viewTag.equalsIgnoreCase(WHParlayCardSelectionFragment.viewTag)) {
            parlayCardFragment = new WHParlayCardPlaceBetFragment();
            parlayCardFragment.setListItemSelectedListener(this);
            ((WHParlayCardPlaceBetFragment) parlayCardFragment).setParlayCardMenuItem(parlayCardMenuItem);
            currentParlayCardViewTag = WHParlayCardPlaceBetFragment.viewTag;
        }

        // This transaction does not update currentFragment, so that field still holds the fragment
        // from before the parlay flow.
        FragmentTransaction localTransaction = getSupportFragmentManager().beginTransaction();
        localTransaction.replace(R.id.container_body, parlayCardFragment);
        localTransaction.commit();
    }

    private void displayOpportunities(int position, WHCompetition theSelectedCompetition) {
        Log.i(TAG, "selectedCompetition selected:" + theSelectedCompetition.getCompetitionName() + " pos:" + position);
        if (theSelectedCompetition == null) {
            return;
        }

        String title = theSelectedCompetition.getCompetitionName();

        WHOpportunitiesFragment sportOpportunityFragment = new WHOpportunitiesFragment();
        sportOpportunityFragment.setListItemSelectedListener(this);
        sportOpportunityFragment.setCompetition(theSelectedCompetition);

        FragmentTransaction localTransaction = getSupportFragmentManager().beginTransaction();
        localTransaction.replace(R.id.container_body, sportOpportunityFragment);
        localTransaction.commit();
        // Back from a competition's opportunities goes straight to home item 0, because no flow
        // tag is set here.
        shouldBackToMainFragment = true;
        // The toolbar shows the competition name instead of a drawer item title.
        setToolBarTitle(title);
    }

    public void navigateToDrawerItem(int position) {
        // All back state is reset before the item is looked up, so it is cleared even when the
        // lookup below returns null. Position 0 counts as home, so for example position 3 sets
        // shouldBackToMainFragment to true and position 0 sets it to false.
        isWebFragment = false;
        currentParlayCardViewTag = "";
        currentMyOddsTag = "";
        shouldBackToMainFragment = position != 0;

        WHNavigationDrawerItem thisDrawerItem = WHNavDrawerItems.shared().getSingleItem(position);
        if (thisDrawerItem == null) return;

        // Links flagged for the browser open an external ACTION_VIEW activity and return, leaving
        // the container and toolbar title as they were.
        if (thisDrawerItem.isExternalLinkItem() && thisDrawerItem.getExternalLink() != null &&
                thisDrawerItem.getExternalLink().isShouldOpenInBrowser()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(thisDrawerItem.getExternalLink().getUrl()));
            startActivity(browserIntent);
            return;
        }

        currentFragment = null;
        String title = thisDrawerItem.getTitle();
        // Other external links load inside the app, and isWebFragment turns on web-history
        // handling for back.
        if (thisDrawerItem.isExternalLinkItem()) {
            currentFragment = new WHExternalLinkWebFragment();
            ((WHExternalLinkWebFragment) currentFragment).setExternalLink(thisDrawerItem.getExternalLink());
            isWebFragment = true;
        }
        else {
            // Items are matched to screens by comparing titles with string resources, ignoring
            // case; the settings item is matched against the literal "Settings". Only the sports,
            // parlay card and "my odds" screens get this activity as their listener, because only
            // their selections lead further.
            if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_available_sports))) {
                currentFragment = new WHSportCompetitionsFragment();
                currentFragment.setListItemSelectedListener(this);
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_parlay_cards))) {
                currentFragment = new WHParlayCardFragment();
                currentFragment.setListItemSelectedListener(this);
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_my_odds))) {
                currentFragment = new WHMyOddsCompetitionsFragment();
                currentFragment.setListItemSelectedListener(this);
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_quick_bet))) {
                currentFragment = new WHQuickBetConfigFragment();
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_sportsbooks))) {
                currentFragment = new WHSportsBooksMapFragment();
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_tutorial))) {
                // The tutorial and logout items leave currentFragment null, so the container and
                // toolbar title stay unchanged.
                Intent tutorialIntent = new Intent(WHMainActivity.this, WHTutorialActivity.class);
                startActivity(tutorialIntent);
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_about))) {
                currentFragment = new WHAboutFragment();
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_logout))) {
                askForLogout();
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase("Settings")) {
                currentFragment = new WHSettingsFragment();
            } else if (thisDrawerItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_cooling_off))) {
                currentFragment = new WHCoolingOffFragment();
            }
        }

        // A title matching none of the cases also leaves currentFragment null, so no transaction
        // runs.
        if (currentFragment != null) {
            FragmentTransaction localTransaction = getSupportFragmentManager().beginTransaction();
            localTransaction.replace(R.id.container_body, currentFragment);
            localTransaction.commit();

            // A title equal to the "my odds" string is shown with a leading "#" in the toolbar;
            // every other title is shown as is.
            if (title.equalsIgnoreCase(getString(R.string.nav_item_my_odds))) {
                title = "#" + title;
            }
            setToolBarTitle(title);
        }
    }
}
