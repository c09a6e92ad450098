/*
 * Shows a list of sport competitions with pull-to-refresh, a web banner above it and an optional
 * featured header, and acts on links tapped in the banner. The competition, promotion and
 * selection models load asynchronously and report back through dataRefreshStart,
 * dataRefreshDidFinish and dataRefreshWithError, with each model's TAG choosing the branch. The
 * header manager reports through featureHeaderDownloadDidFinished and downloadWithError.
 * Competitions start loading in onCreate, before any view exists, and only a non-empty
 * competitions result starts the promotions load and the header setup, whose results land in the
 * same adapter. Banner link taps go to executeInternalBannerAction, which either looks up a
 * selection to open a quick bet dialog or opens the link in a modal web view activity.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSelection;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHSportCompetitionsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHParseDownloadListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHPromotions;
import com.wh.us.model.WHSportCompetitions;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeaturedHeaderManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHFeaturedHeader;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;
import com.wh.us.views.WHQuickBetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WHSportCompetitionsFragment extends WHBaseFragment implements WHDataRefreshListener, WHParseDownloadListener {
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private WHSportCompetitionsAdapter adapter;
	private WHSportCompetitions sportCompetitions;
	/**
	 * Holds the latest selection request. dataRefreshDidFinish reads its result when the
	 * WHGetSelection TAG finishes, so it is assigned before its loadData call.
	 */
	WHGetSelection getSelection;
	private WHPromotions promotions;
	private RelativeLayout      featureSportHeaderLayout;
	private ImageView           featureSportHeaderBackgroundImage;
	private TextView            featureSportHeaderTitle;
	private TextView            featureSportHeaderSubhead;
	private WebView           	featureSportsHeaderWebView;
	/**
	 * Separator for split in executeInternalBannerAction, where the second chunk is taken as the
	 * selection id.
	 */
	private final String SELECTION_PATH = "/selections/";
	private final String QUICK_BET_LINK = "quickbet";
	private final int BANNER_PHONE_RATIO_WIDTH = 599;
	private final int BANNER_PHONE_RATIO_HEIGHT = 277;
	private final int BANNER_TABLET_RATIO_WIDTH = 1280;
	private final int BANNER_TABLET_RATIO_HEIGHT = 184;

	private WHQuickBetDialog quickBetDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance across configuration changes, so the models and any load started in
		// onCreate survive while onCreateView runs again for the new view.
		setRetainInstance(true);

		// Loading starts before onCreateView, so sportCompetitions is already non-null when
		// onCreateView builds the adapter from it.
		loadSportsCompetitions();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sport_competitions, container, false);

		featureSportHeaderLayout	= (RelativeLayout) rootView.findViewById(R.id.featureSportHeaderLayout);
		featureSportHeaderBackgroundImage	= (ImageView) rootView.findViewById(R.id.featureSportHeaderBackgroundImage);
		featureSportHeaderTitle 	= (TextView) rootView.findViewById(R.id.featureSportHeaderTitle);
		featureSportHeaderSubhead  	= (TextView) rootView.findViewById(R.id.featureSportHeaderSubhead);
		
		featureSportsHeaderWebView = (WebView) rootView.findViewById(R.id.featureSportHeaderWebView);

		// The custom client sends every link navigation in the banner to
		// executeInternalBannerAction instead of loading it in place.
		featureSportsHeaderWebView.setWebViewClient(new WHWebClient());
		featureSportsHeaderWebView.setWebChromeClient(new WebChromeClient());
		
		//Setting Webview to auto resize content to device size
		
		featureSportsHeaderWebView.getSettings().setJavaScriptEnabled(true);
		featureSportsHeaderWebView.getSettings().setDomStorageEnabled(true);
		featureSportsHeaderWebView.getSettings().setSupportZoom(true);
		
		featureSportsHeaderWebView.getSettings().setLoadWithOverviewMode(true);
		featureSportsHeaderWebView.getSettings().setUseWideViewPort(true);
		featureSportsHeaderWebView.setPadding(0, 0, 0, 0);
		featureSportsHeaderWebView.setInitialScale(5);

		//Make webview content scale for all device sizes
		{
			// Sets a minimum height from the display width, so the banner keeps its height before
			// its page has loaded.
			scaleWebView();
		}
		
		// block mixed content and allow third party cookies
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		featureSportsHeaderWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    		
    		WebView.enableSlowWholeDocumentDraw(); 
    		
    		CookieManager.getInstance().setAcceptThirdPartyCookies(featureSportsHeaderWebView, true);//allows third party cookies
    	}
		
		// An empty URL hides the banner web view entirely instead of loading a blank page.
		String headerImageLink = WHEnvironmentManager.shared().getFeatureHeaderImageUrl();
		if (!headerImageLink.equals("")) {			
			featureSportsHeaderWebView.loadUrl(headerImageLink);
			featureSportsHeaderWebView.setVisibility(View.VISIBLE);
		} else {		
			featureSportsHeaderWebView.setVisibility(View.GONE);
		}
		
		loadingSpinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);
		errorMessageLayout = (RelativeLayout) rootView.findViewById(R.id.errorMessageLayout);
		// Starts hidden; displayNoSportsLayout or displayGenericErrorMessageLayout from the base
		// class reveal it later.
		errorMessageLayout.setVisibility(View.GONE);
		errorImageView = (ImageView)rootView.findViewById(R.id.errorImageView);
		errorMessage = (TextView)rootView.findViewById(R.id.errorMessage);
		
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sportListSwipeRefreshLayout);
		// A pull reloads competitions only. dataRefreshStart skips the full-screen spinner while
		// this layout is refreshing, so only the pull indicator shows.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {	
				loadSportsCompetitions();
			}
		});
		swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));

		recyclerView = (RecyclerView) rootView.findViewById(R.id.sportList);

		// The adapter starts with whatever competitions are already loaded; results that arrive
		// later replace them through setData.
		List<WHCompetition> competitions = sportCompetitions.getAllCompetitions();
		adapter = new WHSportCompetitionsAdapter(getActivity(), competitions);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(),
				recyclerView, new WHClickListener() {
					@Override
					public void onClick(View view, int position) {
						// The position indexes the adapter's current data, which after a
						// promotions merge also holds promotion entries in sorted order.
						final WHCompetition competition = adapter.data.get(position);

						if (listItemSelectedListener != null) {
							listItemSelectedListener.onOpportunitiesItemSelected(view, position, competition);
						}
					}

					@Override
					public void onLongClick(View view, int position) {
					}
				}));

		// Prepares the dialog that executeInternalBannerAction shows during a selection lookup.
		initProcessStatusUpdateDialog(getString(R.string.loading));
		
		return rootView;
	}

	private void scaleWebView() {	
			android.view.Display display = ((android.view.WindowManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();	
			// The height is 0.4624374 times the display width, truncated; a 1080-pixel-wide
			// display gives a minimum height of 499.
			int height = (int) (display.getWidth() * .4624374f);		
			
			featureSportsHeaderWebView.setMinimumHeight(height);

	}
	
	private int getWebViewScale() {
		//this is number we want to scale width of webview
		int baseWidth = 130;
		
		//get device screen width and get base scale off of it	    
		android.view.Display display = ((android.view.WindowManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();	
		// Gives 130 as a percentage of the display width, truncated; a 1080-pixel display gives
		// 130 / 1080 = 0.1204, times 100 = 12.
		Double scaleX = new Double(baseWidth) / new Double(display.getWidth());
		return new Double(scaleX * 100).intValue();
	
	}
	
	private void loadSportsCompetitions() {
		// The model is created lazily and then reused on every refresh, so
		// processSportCompetitionsResponse reads results from the same object.
		if (sportCompetitions == null) {
			sportCompetitions = new WHSportCompetitions(getActivity(), this);
		}

		sportCompetitions.loadData();
	}
	
	private void loadPromotions() {
		// Created once, before the first loadData, so dataRefreshStart can tell promotion loads
		// apart and skip the spinner for them.
		if (promotions == null) {
			promotions = new WHPromotions(getActivity(), this);
		}

		promotions.loadData();
	}	

	private void configFeatureSportHeader() {
	    WHFeaturedHeaderManager	featuredHeader = WHFeaturedHeaderManager.shareManager(getActivity(), this);
	    // The header is shown here only when a cached copy loads; otherwise it stays hidden as
	    // processSportCompetitionsResponse left it.
	    if (featuredHeader.loadHeaderFromCached()) {
	        featureSportHeaderLayout.setVisibility(View.VISIBLE);
	        updateFeatureSportHeaderContent(featuredHeader.getFeatureHeader());
	        
	    }
	}

	private void updateFeatureSportHeaderContent(WHFeaturedHeader featuredHeader) {
		// Returning when detached avoids touching views and resources of a fragment with no
		// activity.
		if (featuredHeader == null || !isAdded()) {
			return;
		}
		
		String title    	= featuredHeader.getHeaderText();
		String subheading	= featuredHeader.getSubHeaderText();

		// A missing title or subheading uses INVISIBLE rather than GONE, so it keeps its space in
		// the header layout.
		if (title != null) {
			featureSportHeaderTitle.setVisibility(View.VISIBLE);
			featureSportHeaderTitle.setText(title);
		} else {
			featureSportHeaderTitle.setVisibility(View.INVISIBLE);
		}

		if (subheading != null) {
			featureSportHeaderSubhead.setVisibility(View.VISIBLE);
			featureSportHeaderSubhead.setText(subheading);
		} else {
			featureSportHeaderSubhead.setVisibility(View.INVISIBLE);
		}

		featureSportHeaderBackgroundImage.setImageBitmap(featuredHeader.getBackgroundImage());

	    // update background with fade-in effect
		AlphaAnimation alpha = new AlphaAnimation(0.2F, 1.0F);
		alpha.setDuration(1000);
		alpha.setFillAfter(true);
		featureSportHeaderLayout.startAnimation(alpha);
	}

	/**
	*
	* Implementation of WHDataRefreshListener interface
	*
	*/
	@Override
	public void dataRefreshDidFinish(String TAG) {
		// Callbacks can arrive after the view is gone; the base-class check stops updates to views
		// that no longer exist.
		if (!isFragmentReadyForViewUpdates()) {
			return;
		}

		// The TAG matches each model's TAG case-insensitively, and exactly one branch runs per
		// callback.
		if (WHSportCompetitions.TAG.equalsIgnoreCase(TAG)) {
			processSportCompetitionsResponse();
			
		} else if (WHPromotions.TAG.equalsIgnoreCase(TAG)) {
			addPromotionCompetitionsAndReloadListView(promotions.getAllCompetitions());
		} else if (WHGetSelection.TAG.equalsIgnoreCase(TAG)) {
			// Closes the lookup dialog opened in executeInternalBannerAction before the quick bet
			// dialog shows the fetched selection.
			if (processStatusUpdateDialog != null) {
				processStatusUpdateDialog.dismiss();
			}
			quickBetDialog = new WHQuickBetDialog((WHBaseActivity) getActivity());
			quickBetDialog.setSelection(getSelection.getSelection());
			quickBetDialog.show();

			//notify analytics of quick bet launch
			WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
		}
		// Runs for every TAG after the branch, ending both the pull indicator and the full-screen
		// spinner.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}

		if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
			this.dismissLoadingSpinnerLayoutWithAnimation(true);
		}		
	}

	private void processSportCompetitionsResponse() {
		// An empty result hides the list and shows the no-sports layout. Otherwise the header is
		// hidden until configFeatureSportHeader decides, and the competitions are set before
		// loadPromotions so the promotion merge starts from them.
		if (sportCompetitions.getAllCompetitions().size() == 0) {
			recyclerView.setVisibility(View.INVISIBLE);
			displayNoSportsLayout();
		} else {
			errorMessageLayout.setVisibility(View.GONE);
			
			recyclerView.setVisibility(View.VISIBLE);
			featureSportHeaderLayout.setVisibility(View.GONE);			
			setSportCompetitionsAndReloadListView(sportCompetitions.getAllCompetitions());
			loadPromotions();
			configFeatureSportHeader();
		}
	}

	private void setSportCompetitionsAndReloadListView(List<WHCompetition> competitions) {
		if (competitions == null) {
			return;
		}

		adapter.setData(competitions);

	}

	private void addPromotionCompetitionsAndReloadListView(List<WHCompetition> competitions) {
		if (competitions == null) {
			return;
		}

		// Promotions come first, then the adapter's current entries; the sort then orders the
		// merged list by WHCompetition's natural ordering.
		List<WHCompetition> newList = new ArrayList<WHCompetition>(competitions);
		if (adapter.data != null) {
			newList.addAll(adapter.data);
		}
		Collections.sort(newList);
		adapter.setData(newList);

	}

	@Override
	public void dataRefreshWithError(final int errorCode, String TAG) {
		if (!isFragmentReadyForViewUpdates()) {
			return;
		}

		if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
			this.dismissLoadingSpinnerLayoutWithAnimation(true);
		}

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}

		if (WHGetSelection.TAG.equalsIgnoreCase(TAG) && processStatusUpdateDialog != null) {
			processStatusUpdateDialog.dismiss();
		}
		
		// 401 logs out with a session toast, -205 goes to the splash screen, and 404 shows a toast
		// only for a selection lookup. Any other case, including a 404 from another model, shows
		// the generic error layout.
		if (errorCode == 401) {
			((WHBaseActivity)getActivity()).logout();
			
			WHUtility.showSessionExpiredToastMessage(getActivity());
			
		} else if (errorCode == -205) {
			((WHBaseActivity)getActivity()).navigateToSplash();
		} else if (errorCode == 404 && WHGetSelection.TAG.equalsIgnoreCase(TAG)) {
			if (processStatusUpdateDialog != null) {
				processStatusUpdateDialog.dismiss();
			}
			Toast.makeText(getContext(), getString(R.string.promo_banner_fail_message), Toast.LENGTH_SHORT).show();
		} else {
			displayGenericErrorMessageLayout();
		}
	}

	@Override
	public void dataRefreshStart(String TAG) {

		if (!isFragmentReadyForViewUpdates()) {
			return;
		}
		
		// Promotions load silently behind an already visible list.
		if (promotions != null && TAG.equalsIgnoreCase(WHPromotions.TAG)) { // We don't want to show loading status for promotions
			return;
		}
		
		// The pull indicator already shows progress, so no second spinner is started.
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			return;
		}
		
		if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
			this.showLoadingSpinnerLayoutWithAnimation(false);
		}
		
		if (errorMessageLayout != null) {
			errorMessageLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	*
	* Implementation of WHParseDownloadListener interface
	*
	*/
	@Override
	public void featureHeaderDownloadDidFinished(final WHFeaturedHeader featuredHeader) {
		if (!isFragmentReadyForViewUpdates()) {
			return;
		}
		
		updateFeatureSportHeaderContent(featuredHeader);
		// The layout is shown even when updateFeatureSportHeaderContent returned early on a null
		// header.
		featureSportHeaderLayout.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void downloadWithError(int error) {
		if (!isFragmentReadyForViewUpdates()) {
			return;
		}
		
		// A failed header download hides the header instead of showing stale or empty content.
		featureSportHeaderLayout.setVisibility(View.GONE);
		
	}

	private void executeInternalBannerAction(String url) {

		// Every banner tap is reported to analytics with the account number before any action is
		// chosen.
		WHAnalyticsManager.shareManager(getActivity()).createAndUploadPromoClick(WHUserInfo.shared().getAccountNumber(), url);

		if (url.toLowerCase().startsWith("whus")) { // only handle internal WHUS Schema Actions
			if (url.toLowerCase().contains(QUICK_BET_LINK)) {
				String[] urlChunks = url.split(SELECTION_PATH);
				if (urlChunks.length > 1) {
					String selectionId = urlChunks[1];

					getSelection = new WHGetSelection(getActivity(), this, selectionId);
					if (processStatusUpdateDialog != null) {
						processStatusUpdateDialog.show();
					}
					getSelection.loadData();

				} else {
					//handle fail
					Toast.makeText(getContext(), getString(R.string.promo_banner_fail_message), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Any other link opens in a modal web view activity, passing the URL and a localized
			// title as extras.
			Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
			intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", url);
			intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", getString(R.string.promo_link_title));
			startActivity(intent);
		}
	}

	private class WHWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the banner web view from navigating to the tapped URL itself.
			executeInternalBannerAction(url);
			return true;
		}

		private void handlePhoneNumberClick(String url) {
			if (WHUtility.isTelephoneEnabled(getContext())) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
		}

		private void handleOpenBrowserClick(String url) {
			// Removes the scheme prefix so the remaining URL can be opened by an external browser.
			url = url.replace("whrm://open-in-browser:", "");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

		private void handleMailToClick(String url) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			return super.shouldInterceptRequest(view, request);
		}

		// fetches the url with the basic auth header
		protected  WebResourceResponse getNewResponse(String url) {

			// Builds a request that carries an Authorization header from a string resource and
			// runs it synchronously. The response passes a null MIME type and the content-encoding
			// header as its encoding, falling back to utf-8. Any exception returns null, which
			// leaves WebView to load the request itself.
			try {
				OkHttpClient httpClient = new OkHttpClient();

				Request request = new Request.Builder()
						.url(url.trim())
						.addHeader("Authorization", getActivity().getString(R.string.api_basic_auth))
						.build();

				Response response = httpClient.newCall(request).execute();

				return new WebResourceResponse(null,
						response.header("content-encoding", "utf-8"),
						response.body().byteStream()
				);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.i(TAG, "onReceivedSslError " + error.getPrimaryError() );
			// Cancelling stops the page load on any certificate error instead of going on with it.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Load errors are only logged; the banner keeps its current visibility.
			Log.i(TAG, "onReceivedError " + description );
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}
