/*
 * Shows one event's markets as pager tabs, with one tab for each opportunity type. onCreate calls
 * loadPreLoader, which starts WHBaseMarkets loading for the event. The result comes back through
 * dataRefreshDidFinish, which builds a WHOpportunitiesCount and hands it to the inner
 * SectionsPagerAdapter. That adapter's getItem then creates a WHMarketFragment for each tab and
 * passes it the event, the competition id and the list listener. setEvent and
 * setDefaultOpportunityType must be called before onCreate, because loadPreLoader reads them only
 * once and does nothing when the event is null.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHOpportunitiesCount;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.List;

public class WHMarketsFragment extends WHBaseFragment implements WHDataRefreshListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private SectionsPagerAdapter mSelectionsPagerAdapter;
    private WHEvent event;
    private WHBaseMarkets markets;
    private WHOpportunitiesCount opportunitiesCount;
    private WHOpportunityType defaultOpportunityType;
    private String competitionId;

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public void setDefaultOpportunityType(WHOpportunityType defaultOpportunityType) {
        this.defaultOpportunityType = defaultOpportunityType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before onCreateView builds any views, so both data callbacks check
        // isFragmentReadyForViewUpdates before they touch them.
        loadPreLoader();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_markets, container, false);
        loadingSpinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);
        errorMessageLayout = (RelativeLayout) rootView.findViewById(R.id.errorMessageLayout);
        // The error layout starts hidden; dataRefreshWithError or displayNoSportsLayout may show
        // it later.
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) rootView.findViewById(R.id.errorImageView);
        errorMessage = (TextView) rootView.findViewById(R.id.errorMessage);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        pagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_tab_strip);

        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));

        // The pages are nested fragments, so they use the child fragment manager. The adapter has
        // no opportunitiesCount yet, so getCount returns 0 and the pager stays empty until the
        // markets arrive.
        mSelectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mSelectionsPagerAdapter.setListItemSelectedListener(listItemSelectedListener);
        viewPager.setAdapter(mSelectionsPagerAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Starts loading the event's markets, which drive the opportunity count.
     */
    private void loadPreLoader() {
        if (event == null)
            return;
        // This fragment is the refresh listener, so finishing or failing loads come back to
        // dataRefreshDidFinish or dataRefreshWithError.
        markets = new WHBaseMarkets(getActivity(), this, event.getEventId(), defaultOpportunityType);
        markets.loadData();
        // This is an empty placeholder; processMarketResponse replaces it with one built from the
        // loaded event.
        opportunitiesCount = new WHOpportunitiesCount();
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (!isFragmentReadyForViewUpdates())
            return;
        // Only callbacks tagged WHBaseMarkets.TAG are processed, and the tag is compared without
        // regard to case.
        if (WHBaseMarkets.TAG.equalsIgnoreCase(tag)) {
            processMarketResponse();
        }
    }

    /**
     * This function will process the loaded data in market which contains the event market.
     * Once it is loaded, setup the internal tab of the event.
     */
    private void processMarketResponse() {
        opportunitiesCount = new WHOpportunitiesCount(markets.getEvent());

        int opportunityCount = 0;

        if (markets.getEvent() != null && markets.getEvent().getMarkets() != null) {
            opportunityCount = markets.getEvent().getMarkets().size();
        }
        // Zero markets shows the no-sports layout, but processing goes on, so the adapter still
        // gets the new count.
        if (opportunityCount == 0) {
            displayNoSportsLayout();
        }
        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);
        mSelectionsPagerAdapter.notifyDataSetChanged();
        // The isAdded check guards the getResources calls below, which need the fragment to be
        // attached.
        if (!isAdded())
            return;

        // With a single tab the indicator keeps the plain tab bar colour; two or more tabs switch
        // it to yellow.
        if (opportunitiesCount.getOpportunitiesCount() == 1) {
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));
        } else {
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.william_hill_yellow));
        }
        viewPager.setCurrentItem(0);
        // If default opportunity type is specified ... then
        if (opportunitiesCount.getOpportunityTypes() != null && opportunitiesCount.getOpportunityTypes().size() > 0 && defaultOpportunityType != null) {
            int index = 0;

            // The first matching type sets the tab index. For example, with types [IN_PLAY,
            // PRE_MATCH] and a default of PRE_MATCH, index becomes 1. With no match, index stays
            // 0.
            for (int i = 0; i < opportunitiesCount.getOpportunityTypes().size(); i++) {
                if (defaultOpportunityType == opportunitiesCount.getOpportunityType(i)) {
                    index = i;
                    break;
                }
            }
            viewPager.setCurrentItem(index);
        }

        // The spinner is dismissed only if it is still showing, so a repeated callback does not
        // dismiss it twice.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.dismissProgressSpinner();
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }
    }

    @Override
    public void dataRefreshStart(final String tag) {

    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        if (!isFragmentReadyForViewUpdates())
            return;
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            dismissLoadingSpinnerLayoutWithAnimation(false);
        }
        // 401 logs out and shows the session-expired toast, -205 sends the user to the splash
        // screen, and any other code shows the generic error. Both casts require the host activity
        // to be a WHBaseActivity.
        if (errorCode == 401 /* No retry for log out */) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (errorCode == -205) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * This is separate from the fragment's own field. It stays null until
         * setOpportunitiesCount, and getCount returns 0 while it is null.
         */
        private WHOpportunitiesCount opportunitiesCount;
        private WHFragmentListItemSelectedListener listItemSelectedListener;
        /**
         * Each fragment that getItem creates is appended here.
         */
        List<WHMarketFragment> fragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setListItemSelectedListener(WHFragmentListItemSelectedListener listItemSelectedListener) {
            this.listItemSelectedListener = listItemSelectedListener;
        }

        public void setOpportunitiesCount(WHOpportunitiesCount opportunitiesCount) {
            this.opportunitiesCount = opportunitiesCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // A null type gives "MARKETS", the four known types map to string resources, and any
            // other type gives an empty title.
            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);

            if (opportunityType == null) {
                return "MARKETS";
            }
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                return getActivity().getString(R.string.opportunities_in_play);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                return getActivity().getString(R.string.opportunities_prematch);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                return getActivity().getString(R.string.opportunities_half);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                return getResources().getString(R.string.opportunities_futures);
            } else {
                return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);
            WHMarketFragment fragment = new WHMarketFragment();

            fragment.setListItemSelectedListener(listItemSelectedListener);
            fragment.setOpportunityType(opportunityType);
            fragment.setEvent(event);
            fragment.setCompetitionId(competitionId);
            // event must be non-null here. That holds because getCount is above 0 only after a
            // markets load, and loadPreLoader starts one only when event is set.
            fragment.setScoreBoardUrl(event.getScoreBoardUrl());
            // Only the fragment for the first page is marked as selected, which matches the
            // setCurrentItem(0) call in processMarketResponse.
            if (position == 0) {
                fragment.setIsSelectedFragment(true);
            }
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            if (opportunitiesCount == null)
                return 0;

            return opportunitiesCount.getOpportunitiesCount();
        }
    }
}
