/*
 * Shows the betting markets of one event in a list, with an optional scoreboard web page above it,
 * and keeps both in step with data callbacks. The host must call setEvent (and setCompetitionId,
 * if used) before the view is created, because setupLayout reads them straight away. loadData
 * lazily builds one WHBaseMarkets for the event and reuses it; its results come back through
 * dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError, which update the adapter, the
 * error layouts and the spinner. The loading spinner is dismissed only once both the market data
 * and the scoreboard page have finished, tracked by two flags that either side may complete last.
 */
package com.wh.us.activities;

import android.Manifest;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHMarketsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.HashMap;

public class WHMarketFragment extends WHBaseSelectionFragment {

    private String TAG = "WHMarketFragment";
    private WHMarketsAdapter adapter;
    /**
     * Starts true so that, when there is no scoreboard, the spinner waits only on market data;
     * setupLayout sets it false when a scoreboard URL has to load.
     */
    private boolean isWebViewLoaded = true;
    /**
     * Set once primary or secondary markets have arrived; the web client checks it to decide
     * whether the page finishing is the last step before the spinner can go.
     */
    private boolean isDataLoaded = false;
    private WebView scoreBoard;
    private String scoreBoardUrl;
    private String competitionId = "";
    private WHBaseMarkets markets;
    private WHEvent event;
    /**
     * Counts consecutive empty market results during timed refreshes; it is reset on resume and
     * whenever markets come back non-empty.
     */
    private int noSportCount;
    private boolean isSelectedFragment;

    public WHMarketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_market, container, false);
        setupLayout(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setRightDrawerOpenListener();
        // Each return to the screen gets a fresh allowance of empty refreshes before the no-sports
        // layout is shown.
        noSportCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (markets != null) {
            // Stops live topic updates while the screen is not visible; the markets object is kept
            // so loadData can resubscribe through it on return.
            markets.unsubscribeToTopics();
        }
        removeRightDrawerOpenListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (markets != null) {
            markets.unsubscribeToTopics();
        }
        // Dropping the reference makes the next loadData build a new WHBaseMarkets instead of
        // reusing one tied to the old activity.
        markets = null;
    }

    @Override
    public void loadData() {
        if(event == null) {
            // Without an event there is no id to load markets for, so the user is sent back to the
            // splash screen instead.
            displayNullReferenceReloadAppToastAndBackToSplash();
            return;
        }
        isInitStage = false; // Reset flag to false before proceeding.
        // The adapter gets the same cleared flag, so it stops treating its content as the first
        // load.
        adapter.setInitStage(isInitStage);

        if (markets == null) {
            // Built only once per attachment and reused, so a later swipe refresh reloads the same
            // event and opportunity type.
            markets = new WHBaseMarkets(getActivity(), this, event.getEventId(), opportunityType);
        }
        markets.loadData();
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public void setIsSelectedFragment(boolean isSelectedFragment) {
        this.isSelectedFragment = isSelectedFragment;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }



    // -------------------------------------------------------------------
    // Customized UI
    // -------------------------------------------------------------------

    private void setupLayout(View rootView) {

        // Progress spinner layout
        loadingSpinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);

        // Error message layout
        errorMessageLayout = (RelativeLayout) rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);

        errorImageView = (ImageView) rootView.findViewById(R.id.errorImageView);
        errorMessage = (TextView) rootView.findViewById(R.id.errorMessage);

        // Retrieve selectionId list
        inBetSlipSelectionIds = WHBetSlipManager.shareManager().getInBetSlipSelectionIds();

        // competitionId is read here once, so a later setCompetitionId call does not reach this
        // adapter.
        adapter = new WHMarketsAdapter(getActivity(), opportunityType, competitionId);
        adapter.setEvent(event);
        adapter.setSelectionOnClickListener(this);
        adapter.setInBetSelectionIds(inBetSlipSelectionIds);
        adapter.setInitStage(true);

        // When the view is recreated while markets are still held, the adapter is filled with the
        // lists already loaded, so the screen does not start empty.
        if (markets != null) {
            adapter.setPrimaryMarkets(markets.getPrimaryMarkets());
            adapter.setSecondaryMarkets(markets.getSecondaryMarkets());
        }

        // Setup swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only clears its indicator until the first loadData has created markets.
                if (markets != null) {
                    // After the first load, a swipe runs the same loadData path; dataRefreshStart
                    // then sees the refresh indicator and skips its own spinner.
                    loadData();
                } else {
                    dismissSwipeRefreshLayout();
                }
            }
        });

        // Setup list view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(),
                recyclerView, new WHClickListener() {

            @Override
            public void onClick(View view, int position) {
                // Row 0 has no secondary market; row n maps to secondary market n-1, so tapping
                // row 3 opens secondary index 2.
                if(position == 0) return;
                // The size check stops a tap on a row beyond the secondary list, such as one still
                // shown after a shorter reload, from indexing past its end.
                if (markets.getSecondaryMarkets().size() > position - 1) {
                    WHMarket market = markets.getSecondaryMarkets().get(position - 1);
                    // The market is tagged with this screen's opportunity type before it is passed
                    // on to the listener.
                    market.setOpportunityType(opportunityType);

                    if (listItemSelectedListener != null) {
                        listItemSelectedListener.onMarketItemSelected(
                                view, position - 1, event.getEventName(), market);
                    }

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }

        }));

        // init webview
        scoreBoard = (WebView) rootView.findViewById(R.id.scoreBoard);
        scoreBoard.setWebViewClient(new WHWebClient());
        scoreBoard.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = scoreBoard.getSettings();
        // The scoreboard is an external page that needs JavaScript and DOM storage to render.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        // convert the dp
        float dp = getResources().getDisplayMetrics().density;

        // adjusting the score board hight (tablet and phones)
        boolean isTablet = this.checkIsTablet();
        if (isTablet) {
            scoreBoard.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (260 * dp)));
        } else {
            scoreBoard.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (300 * dp)));
        }

        // load the  score board only when is available
        if (event.getScoreBoardUrl() != null) {
            // From here the spinner also waits for onPageFinished before it can be dismissed.
            isWebViewLoaded = false; // set this to false when there is score board needs to be loaded
            scoreBoard.setVisibility(View.VISIBLE);
            scoreBoard.loadUrl(event.getScoreBoardUrl());
        } else {
            // With no URL the web view takes no space and isWebViewLoaded stays true, so only
            // market data gates the spinner.
            scoreBoard.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the scoreboard when it fails to load, and marks the page as finished for the shared
     * spinner rule.
     */
    private class WHWebClient extends WebViewClient {

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            String url = request.getUrl().toString();
            String mimeType = errorResponse.getMimeType();

            // Only an HTML 404 hides the view; other HTTP errors, such as a missing image, leave
            // the scoreboard visible and are only logged.
            if (errorResponse.getStatusCode() == 404 && "text/html".equalsIgnoreCase(mimeType)) {
                view.setVisibility(View.GONE);
            }

            Log.i(TAG, "onReceivedHttpError " + url + "(" + mimeType + ") - " + errorResponse.getStatusCode());
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.i(TAG, "onReceivedSslError " + error.getPrimaryError());
            // Cancelling makes the WebView refuse the page when its certificate does not validate,
            // so nothing from that connection is shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "onReceivedError " + description);
            // Any load failure, such as no network, removes the scoreboard so an error page does
            // not take up the top of the screen.
            view.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Whichever of this callback and setupMarketView runs second dismisses the spinner,
            // because each checks the other's flag.
            isWebViewLoaded = true;
            if (isDataLoaded) {
                dismissLoadingSpinnerLayoutWithAnimation(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets links inside the scoreboard load in this same WebView instead
            // of being handed to another app.
            return false;
        }
    }

    /**
     * Proxy callback from markets & bet slip updater after data has been loaded
     *
     * @param TAG Tag which identifies the source view to update
     */
    @Override
    public void dataRefreshDidFinish(String TAG) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // The TAG argument says which source finished: market data rebuilds the whole list, while
        // a bet slip update only redraws rows so their in-slip state shows.
        if (markets != null && TAG.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            setupMarketView();
        } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(betSlipUpdater.TAG)) {
            adapter.notifyDataSetChanged();
        }

        if (inBetSlipSelectionIds != null) {
            // Records how many selections are in the bet slip after this refresh.
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    private void setupMarketView() {
        // The refresh indicator is cleared whether or not any markets came back.
        dismissSwipeRefreshLayout();
        // Proceed only when some markets are returned
        if ((markets.getPrimaryMarkets() == null || markets.getPrimaryMarkets().size() < 1)
                && (markets.getSecondaryMarkets() == null || markets.getSecondaryMarkets().size() < 1)) {

            // Empty markets are tolerated on a couple of timed refreshes before
            // the no-sports layout is shown.
            if (noSportCount <= 1 && isTimerStart) {
                // With the timer running, empty results are tolerated while the count is 0 or 1:
                // the first two empty refreshes only raise it to 2, and the third shows the
                // no-sports layout.
                noSportCount++;
            } else {
                displayNoSportsLayout();
                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }
            }
        } else {
            hideNoSportsLayout();
            noSportCount = 0;

            // Rebuilt from primary markets only, keyed by selection id, so each selection keeps
            // the pricing-change status of the latest load; a repeated id keeps its last value.
            selectionPricingChangeMap = new HashMap<>();
            for (WHMarket market : markets.getPrimaryMarkets()) {
                for (WHSelection selection : market.getSelections()) {
                    WHPricingChangedType status = selection.getPricingChangedType();
                    selectionPricingChangeMap.put(selection.getSelectionId(), status);
                }
            }

            // An open quick bet dialog gets the new primary markets so its selection and shown
            // price follow the refresh.
            if (quickBetDialog != null && quickBetDialog.isShowing()) {
                quickBetDialog.updateSelectionFromMarkets(markets.getPrimaryMarkets());
                quickBetDialog.updatedUIValue(false);
            }

            adapter.setPrimaryMarkets(markets.getPrimaryMarkets());
            adapter.setSecondaryMarkets(markets.getSecondaryMarkets());

            // Redrawing only while attached avoids touching a view the fragment no longer owns.
            if (isAdded()) {
                adapter.notifyDataSetChanged();
            }

            isDataLoaded = true;

            if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                // If the scoreboard is still loading, the spinner stays up and onPageFinished
                // dismisses it later.
                if (isWebViewLoaded) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }
            }
        }
    }

    /**
     * Proxy callback from markets & bet slip updater after failing to load data
     *
     * @param errorCode error code
     * @param TAG       Tag which identifies the source view to update
     */
    @Override
    public void dataRefreshWithError(final int errorCode, final String TAG) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Clears both kinds of progress indicator first, so none is left running whichever branch
        // follows.
        dismissSwipeRefreshLayout();
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        // 401 is checked before the source tag, so an unauthorised reply from either source logs
        // the user out.
        if (errorCode == 401) {
            // Unauthorised
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(
                betSlipUpdater.TAG)) {
            // A bet slip failure only shows a toast and leaves the market list on screen.
            String bodyMessage = getActivity().getString(R.string.load_bet_slip_error_message_body);
            Toast.makeText(getActivity(), bodyMessage, Toast.LENGTH_LONG).show();
        } else if (errorCode == -205) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            // Any other code from the market source, including ordinary network errors, replaces
            // the list with the generic error layout.
            displayGenericErrorMessageLayout();
        }
    }

    /**
     * Proxy callback from markets & bet slip updater before start loading data
     *
     * @param TAG Tag which identifies the source view to update
     */
    @Override
    public void dataRefreshStart(final String TAG) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (markets != null && TAG.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            // During a swipe refresh the layout's own indicator already shows progress, so no
            // spinner is added.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                return;
            }
        } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(
                betSlipUpdater.TAG)) {
            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                // Bet slip updates show the spinner, passing false, only when it is not already
                // showing.
                showLoadingSpinnerLayoutWithAnimation(false);
            }
        }
    }

    // -------------------------------------------------------------------
    // Interfaces
    // -------------------------------------------------------------------

    @Override
    public void onRightDrawerOpened() {}

    @Override
    public void onRightDrawerClosed() {
        // The drawer may have changed the slip, so the ids are synced first and then given to the
        // adapter before the rows redraw.
        syncSelectedSelectionIds();

        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectionOnClick(View view, String selectionId) {
        // Taps before primary markets exist are ignored, so the base handler never acts on a
        // selection that cannot be looked up.
        if (markets != null && markets.getPrimaryMarkets() != null) {
            super.selectionOnClick(view, selectionId);
        }
    }

    @Override
    public void selectionOnLongClick(View view, String selectionId) {
        if (getActivity() != null) {
            // Only enable feature if enabled the master key
            if (isQuickBetEnabled() && quickBetDialog != null) {
                // Quick bet needs location permission. If the system offers no rationale for
                // either coarse or fine location, the user is pointed to the app settings;
                // otherwise the request dialog is shown.
                if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                    } else {
                        WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity) getActivity());
                    }
                } else {
                    // Search selection in markets
                    WHSelection selection = WHSelectionHelper.findSelectionInMarkets(
                            markets.getPrimaryMarkets(), selectionId);

                    quickBetDialog.setSelection(selection);
                    quickBetDialog.show();
                    // An analytics event is recorded each time the quick bet dialog is opened.
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
                }
            }
        }
    }

    // -------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------

    public void setScoreBoardUrl(String scoreBoardUrl) {
        this.scoreBoardUrl = scoreBoardUrl;
    }

    private boolean checkIsTablet() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Divides pixels by dots per inch to get inches on each axis, then takes the diagonal:
        // 1200 by 1920 pixels at 240 dpi gives 5 and 8 inches, sqrt(25 + 64) ≈ 9.4, so it counts
        // as a tablet.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 8.0;
    }

}
