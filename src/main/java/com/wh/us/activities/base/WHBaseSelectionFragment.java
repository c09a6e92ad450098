package com.wh.us.activities.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRightDrawerOpenListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;
import com.wh.us.views.WHQuickBetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base fragment class for selections, provides implementation for a swipe refresh
 * layout, loading spinner, and bet slip integration. Any fragment that interacts
 * with selections should extend this and fulfill the abstract methods.
 */

public abstract class WHBaseSelectionFragment extends WHBaseFragment implements WHDataRefreshListener,
		WHSelectionOnClickListener, WHRightDrawerOpenListener {

	// Layouts

	protected SwipeRefreshLayout swipeRefreshLayout;

	protected WHProgressSpinnerLayout loadingSpinnerLayout;

	protected RecyclerView recyclerView;

	/** Dialog for showing quick bet */
	protected WHQuickBetDialog quickBetDialog;

	/** List of selection IDs in the bet slip */
	protected List<String> inBetSlipSelectionIds;

	/** Bet slip data updater/refresher */
	protected WHBetSlipStatefulUpdater betSlipUpdater;

	/** The number of selections in the bet slip at the last sync */
	protected int tempNumberInSlip;

	/** Pricing changes keyed by selection ID */
	protected HashMap<String, WHPricingChangedType> selectionPricingChangeMap;

	/** Indicates if pricing changes have been initialized */
	protected boolean pricingChangesInitialized = true;

	/** Indicates if this is the initial layout setup */
	protected boolean isInitStage;

	/** Indicates if the timer is running */
	protected boolean isTimerStart;

	/** Root view object */
	protected View rootView;

	protected WHOpportunityType opportunityType;

	public WHOpportunityType getOpportunityType() {
		return opportunityType;
	}

	public void setOpportunityType(WHOpportunityType opportunityType) {
		this.opportunityType = opportunityType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host activity to be a WHBaseActivity, otherwise the cast throws.
		quickBetDialog = new WHQuickBetDialog((WHBaseActivity) getActivity());
		betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
	}

	/**
	 * Returns no view; subclasses must override to display anything.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This method should be implemented by inheriting class
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Failures while resuming are logged, not rethrown. If loading or syncing fails,
		// isInitStage keeps its previous value.
		try {
			// Navigate to splash when required
			if (getActivity() != null && WHUtility.shouldNavigateToSplash(getActivity())) {
				((WHBaseActivity) getActivity()).navigateToSplash();
			} else {
				// Load data within fragment
				loadData();

				// Sync selection IDs
				syncSelectedSelectionIds();

				// Set only after data has loaded and bet slip IDs are synced; the splash path
				// leaves it unchanged.
				isInitStage = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error resuming fragment", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Nulling the updater makes later clicks no-ops, since selectionOnClick checks for null.
		// loadBetSlip has no such check.
		betSlipUpdater = null;
	}

	public void setRightDrawerOpenListener() {
		((WHBaseActivity) getActivity()).setRightDrawerOpenListener(this);
	}

	public void removeRightDrawerOpenListener() {
		((WHBaseActivity) getActivity()).setRightDrawerOpenListener(null);
	}

	/**
	 * Fades out the loading spinner layout and dismisses it
	 * @param shouldFadeAnimation Indicates whether fade animation should be used
	 */
	@Override
	protected void dismissLoadingSpinnerLayoutWithAnimation(boolean shouldFadeAnimation) {
		// Does nothing unless the spinner is currently showing, so repeated dismiss calls are
		// harmless.
		if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()){
			// A clickable overlay consumes touches; clearing it lets taps reach the content
			// underneath while the spinner fades.
			loadingSpinnerLayout.setClickable(false);
			loadingSpinnerLayout.dismissProgressSpinner();

			if (shouldFadeAnimation) {
				// Waits 500 ms, then fades from opaque to transparent over 500 ms, so the layout
				// is gone about 1 s after the call.
				AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(500);
				fadeAnimation.setStartOffset(500);
				// Keeps the layout transparent after the fade until onAnimationEnd sets it to
				// GONE.
				fadeAnimation.setFillAfter(true);

				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Do nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						loadingSpinnerLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// Do nothing
					}
				});

				loadingSpinnerLayout.startAnimation(fadeAnimation);
			} else {
				loadingSpinnerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows and fades in the loading spinner layout
	 * @param shouldFadeAnimation Indicates whether fade animation should be used
	 */
	@Override
	protected void showLoadingSpinnerLayoutWithAnimation(final boolean shouldFadeAnimation) {
		// Skips layouts that are missing or already showing, so a second call does not restart the
		// fade-in.
		if (loadingSpinnerLayout == null || loadingSpinnerLayout.isShowing()) return;

		// Makes the overlay consume touches so the content underneath cannot be tapped while
		// loading.
		loadingSpinnerLayout.setClickable(true);
		loadingSpinnerLayout.setVisibility(View.VISIBLE);

		// With no activity, the layout stays visible, but the spinner is not started and no fade
		// runs.
		if (getActivity() == null) return;

		// Start the spinner and fade-in on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingSpinnerLayout.showProgressSpinner();

				// The animation runs even without a fade, at 0 ms. This resets the alpha left at 0
				// by an earlier fade-out that kept its end state.
				int duration = 0;
				if (shouldFadeAnimation) duration = 500;

				AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeAnimation.setDuration(duration);
				fadeAnimation.setStartOffset(0);
				fadeAnimation.setFillAfter(true);

				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Do nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						loadingSpinnerLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// Do nothing
					}
				});

				loadingSpinnerLayout.startAnimation(fadeAnimation);
			}
		});
	}

	/**
	 * Stops the swipe refresh indicator if it is refreshing
	 */
	protected void dismissSwipeRefreshLayout() {
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Load bet slip data
	 */
	public void loadBetSlip() {
		betSlipUpdater.performBetSlipRequest();
	}

	/**
	 * Sync the list of IDs in the bet slip (cached list)
	 */
	public void syncSelectedSelectionIds() {
		// Takes a fresh copy on every sync, so later manager changes are not seen until the next
		// sync. A null manager list gives an empty list and a count of 0.
		inBetSlipSelectionIds = new ArrayList<String>();
		if (WHBetSlipManager.shareManager().getInBetSlipSelectionIds() != null) {
			inBetSlipSelectionIds.addAll(WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
		}
		tempNumberInSlip = inBetSlipSelectionIds.size();
	}

	/**
	 * Listener for a selection being clicked. Updates the bet slip with the
	 * selection and uploads an analytics event.
	 */
	@Override
	public void selectionOnClick(View view, String selectionId) {
		// Clicks without a view or with an empty selection ID are ignored.
		if (view == null || WHUtility.isEmpty(selectionId)) return;

		// No analytics event is sent when the updater has been cleared on detach.
		if (betSlipUpdater != null) {
			// Update the bet slip
			betSlipUpdater.updateBetSlip(selectionId);

			// Create and upload events
			WHAnalyticsManager.shareManager(getContext()).createAndUploadAddToBetSlipEvent(selectionId);
		}
	}

	/**
	 * Load the fragment's data
	 */
	public abstract void loadData();
}
