/*
 * Shows one competition's opportunities as swipeable pages, one WHOpportunityFragment per
 * opportunity type, under a tab strip and a row of indicator dots. setCompetition must be called
 * before the view is created, because onCreateView builds a WHOpportunitiesCount from the stored
 * competition. The nested SectionsPagerAdapter reads that object for its page count, titles and
 * page fragments. determineDefaultTabIndex picks the opening page for both the pager and the
 * adapter, and the adapter flags that page's fragment as selected. On each page change,
 * onPageSelected clears the selection flag and right-drawer listener on every created page
 * fragment, then sets them on the new page and resizes the dots.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHOpportunitiesCount;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WHOpportunitiesFragment extends WHBaseFragment implements ViewPager.OnPageChangeListener {

    private SectionsPagerAdapter mSelectionsPagerAdapter;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private LinearLayout pagerTabStripIndicatorDots;
    /**
     * Number of dots created by drawPageIndicatorDots. It stays 0 when dots were never drawn,
     * which makes the reset loop in redrawPageIndicatorDots do nothing.
     */
    private int dotsCounts;
    /**
     * Null until setupOpportunityCounts runs. On a first creation the adapter is therefore handed
     * null, and getCount reports zero pages until the adapter receives the built counts.
     */
    private WHOpportunitiesCount opportunitiesCount;
    /**
     * One view per page dot, in page order; drawPageIndicatorDots appends to it without clearing
     * it first.
     */
    private List<View> dotsLayout;
    /**
     * Read in onCreateView and again by the adapter's getItem each time it creates a page
     * fragment.
     */
    private WHCompetition competition;
    /**
     * Sizes are in dp and are converted to pixels through WHUtility.getPixelFromDpValue; the
     * selected dot is 8 dp square and the others 6 dp.
     */
    public final int SELECTED_DOT_SIZE = 8;
    public final int UNSELECTED_DOT_SIZE = 6;

    public WHOpportunitiesFragment() {
    }

    /**
     * Must run before onCreateView, since setupOpportunityCounts reads the stored competition
     * there.
     */
    public void setCompetition(WHCompetition competition ) {
        this.competition = competition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_opportunities, container, false);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        // The error layout starts hidden; the fields above are inherited from WHBaseFragment.
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = rootView.findViewById(R.id.errorImageView);
        errorMessage = rootView.findViewById(R.id.errorMessage);

        viewPager = rootView.findViewById(R.id.viewPager);
        // Registering this fragment routes page changes to onPageSelected; the other two listener
        // methods are empty.
        viewPager.addOnPageChangeListener(this);
        pagerTabStripIndicatorDots = rootView.findViewById(R.id.opportunitiesViewPagerIndicatorDots);
        dotsLayout = new ArrayList<>();

        pagerTabStrip = rootView.findViewById(R.id.pager_tab_strip);
        // Initial indicator color; setupOpportunityCounts keeps it for a single page and switches
        // to yellow for more than one.
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));

        mSelectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mSelectionsPagerAdapter.setListItemSelectedListener(listItemSelectedListener);
        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);

        // The adapter is attached before the counts are built, and setupOpportunityCounts then
        // calls notifyDataSetChanged so the pager picks up the real page count.
        viewPager.setAdapter(mSelectionsPagerAdapter);
       setupOpportunityCounts(competition);
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        Log.i(TAG, "onPageSelected:" + position);
        if(mSelectionsPagerAdapter.fragments != null) {
            // Acts only when the adapter has already created the fragment for this position;
            // otherwise neither the dots nor the selection change.
            if (!mSelectionsPagerAdapter.fragments.isEmpty() && mSelectionsPagerAdapter.fragments.containsKey(position)) {
                // Every created page fragment is deselected and loses its right-drawer listener
                // first, so afterwards only the new page holds one.
                for(Map.Entry<Integer, WHOpportunityFragment> entry : mSelectionsPagerAdapter.fragments.entrySet()) {
                    WHOpportunityFragment opportunityFragment = entry.getValue();
                    opportunityFragment.removeRightDrawerOpenListener();
                    opportunityFragment.setIsSelectedPagerFragment(false);

                }
                redrawPageIndicatorDots(position);
                WHOpportunityFragment fragment = mSelectionsPagerAdapter.fragments.get(position);
                fragment.setIsSelectedPagerFragment(true);
                fragment.setRightDrawerOpenListener();
                fragment.updatedSelectedSelectionLayout();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Resets each of the dotsCounts dots to gray at 6 dp with 6 dp side margins, then enlarges the
     * dot at position to white at 8 dp. Example: 3 dots and position 2 leave dots 0 and 1 gray at
     * 6 dp and dot 2 white at 8 dp. The loop requires dotsLayout to hold at least dotsCounts
     * views.
     */
    private void redrawPageIndicatorDots(final int position) {
        final int dotSpacing = WHUtility.getPixelFromDpValue(getContext(), 6);
        for (int i = 0; i < dotsCounts; i++) {
            dotsLayout.get(i).setBackgroundResource(R.drawable.circle_pager_indicator_gray);

            int dimension = WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
            params.setMargins(dotSpacing, 0, dotSpacing, 0);
            dotsLayout.get(i).setLayoutParams(params);
        }

        // The size check skips positions that have no dot, such as any position when dots were
        // never drawn and the list is empty.
        if(dotsLayout != null && dotsLayout.size() > position) {
            dotsLayout.get(position).setBackgroundResource(R.drawable.circle_pager_indicator_white);
            int dimension = WHUtility.getPixelFromDpValue(getContext(), SELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
            params.setMargins(dotSpacing, 0, dotSpacing, 0);
            dotsLayout.get(position).setLayoutParams(params);
        }
    }

    /**
     * Sets up the pager tabs and indicator dots for the competition's opportunities.
     *
     * @param competition
     */
    private void setupOpportunityCounts(final WHCompetition competition) {

        opportunitiesCount = new WHOpportunitiesCount(competition);
        // A zero count shows the no-sports layout and returns before the adapter, tab color, dots
        // or spinner are touched.
        if (opportunitiesCount.getOpportunitiesCount() == 0) {
            displayNoSportsLayout();
            return;
        }

        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);
        mSelectionsPagerAdapter.notifyDataSetChanged();

        // The view updates run only while the fragment is added, since getResources needs an
        // attached fragment.
        if (isAdded()) {

            int opportunityCounts = opportunitiesCount.getOpportunitiesCount();
            if (opportunityCounts == 1) {
                pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));
            } else {
                pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.william_hill_yellow));
            }

            // Dots and the jump to the default tab happen only with more than one page and a
            // non-null default tab, so a single page gets no dots.
            if (opportunitiesCount.getDefaultTab() != null && opportunityCounts > 1) {
                int index = determineDefaultTabIndex(opportunitiesCount);
                // Drawing comes first so that dotsCounts and dotsLayout are filled. Drawing
                // highlights page 0, and the redraw then moves the highlight to index.
                drawPageIndicatorDots();
                redrawPageIndicatorDots(index);
                viewPager.setCurrentItem(index);
            }

            // The spinner is dismissed only on this path, that is, with at least one page while
            // the fragment is added.
            if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                //dismiss loading spinner
                loadingSpinnerLayout.dismissProgressSpinner();
                dismissLoadingSpinnerLayoutWithAnimation(true);
            }
        }
    }


    /**
     * Maps the default tab to its page index, assuming pages are ordered in-play, pre-match,
     * halves, futures with absent types skipped, as the four-page case shows. Any count other than
     * 2, 3 or 4 returns 0.
     */
    protected int determineDefaultTabIndex(final WHOpportunitiesCount opportunitiesCount) {
        int preferredIndex = 0;
        int opportunitiesCount_ = opportunitiesCount.getOpportunitiesCount();

        WHOpportunityType defaultTab = opportunitiesCount.getDefaultTab();
        switch (opportunitiesCount_) {
            // With two pages, whichever of in-play or pre-match is present sits at index 0, so a
            // matching default gives 0 and any other gives 1. With neither present, the halves
            // flag decides; for example, halves plus futures with a futures default gives 1.
            case 2: {
                if (opportunitiesCount.hasInPlay()) {
                    if (defaultTab == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                        return 0;
                    }
                } else if (opportunitiesCount.hasPreMatch()) {
                    if (defaultTab == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                        return 0;
                    }
                } else if (!opportunitiesCount.hasHalftime() || defaultTab == WHOpportunityType.OPPORTUNITY_HALVES) {
                    return 0;
                }
                return 1;
            }
            // Example: in-play, pre-match and futures with a pre-match default passes the in-play
            // check and returns 1 here.
            case 3: {

                if (opportunitiesCount.hasInPlay()) {
                    if (defaultTab == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                        return 0;
                    }
                }

                if (opportunitiesCount.hasPreMatch()) {
                    if (defaultTab == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                        if (opportunitiesCount.hasInPlay()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }

                // With halves and futures among three pages, the remaining page sits at 0, so
                // halves is 1. Without futures the pages are in-play, pre-match and halves, so
                // halves falls through to 2. A futures default with futures present also reaches
                // 2; anything else gives 0.
                if (opportunitiesCount.hasHalftime() && defaultTab == WHOpportunityType.OPPORTUNITY_HALVES) {
                    if (opportunitiesCount.hasFutures()) {
                        return 1;
                    }
                } else if (!opportunitiesCount.hasFutures() || defaultTab != WHOpportunityType.OPPORTUNITY_FUTURES) {
                    return 0;
                }
                return 2;
            }
            case 4: {
                if (defaultTab == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                    return 0;
                } else if (defaultTab == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                    return 1;
                } else if (defaultTab == WHOpportunityType.OPPORTUNITY_HALVES) {
                    return 2;
                } else if (defaultTab == WHOpportunityType.OPPORTUNITY_FUTURES) {
                    return 3;
                }
                // A default tab matching none of the four types leaves the result at 0.
                break;
            }
        }
        return preferredIndex;
    }

    /**
     * Creates one dot per adapter page, with the first drawn as selected. The spacing is computed
     * from UNSELECTED_DOT_SIZE, giving the same 6 dp margin the redraw uses. A second call would
     * append another full set, because neither the list nor the container is cleared.
     */
    private void drawPageIndicatorDots() {

        final int NUM_OF_PAGES = mSelectionsPagerAdapter.getCount();
        dotsCounts = NUM_OF_PAGES;

        for (int i = 0; i < dotsCounts; i++) {
            View layout = new View(getActivity());
            int dimension = WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            int  dotSpacing = WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
            params.setMargins(dotSpacing, 0, dotSpacing, 0);
            layout.setLayoutParams(params);
            layout.setBackgroundResource(R.drawable.circle_pager_indicator_gray);
            if (i == 0) {
                layout.setBackgroundResource(R.drawable.circle_pager_indicator_white);
                dimension = WHUtility.getPixelFromDpValue(getContext(), SELECTED_DOT_SIZE);
                params = new LinearLayout.LayoutParams(dimension, dimension);
                params.setMargins(dotSpacing, 0, dotSpacing, 0);
                layout.setLayoutParams(params);
            }

            dotsLayout.add(layout);
            pagerTabStripIndicatorDots.addView(layout);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private WHFragmentListItemSelectedListener listItemSelectedListener;
        private WHOpportunitiesCount opportunitiesCount;
        /**
         * Keyed by page position and filled in getItem, then read by onPageSelected; it holds only
         * fragments that this adapter instance created.
         */
        Map<Integer, WHOpportunityFragment> fragments = new HashMap<Integer, WHOpportunityFragment>();

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void setListItemSelectedListener(WHFragmentListItemSelectedListener listItemSelectedListener) {
            this.listItemSelectedListener = listItemSelectedListener;
        }

        public void setOpportunitiesCount(WHOpportunitiesCount opportunitiesCount) {
            this.opportunitiesCount = opportunitiesCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);
            // A null type gets the fixed title "OPPORTUNITY", and a type outside the four handled
            // below gets an empty title.
            if (opportunityType == null) {
                return "OPPORTUNITY";
            }

            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                return WHOpportunitiesFragment.this.getActivity().getString(R.string.opportunities_in_play);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                return WHOpportunitiesFragment.this.getActivity().getString(R.string.opportunities_prematch);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                return WHOpportunitiesFragment.this.getActivity().getString(R.string.opportunities_half);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                return WHOpportunitiesFragment.this.getActivity().getString(R.string.opportunities_futures);
            }

            return "";
        }

        @Override
        public Fragment getItem(int position) {

            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);
            WHOpportunityFragment fragment = new WHOpportunityFragment();
            fragment.setListItemSelectedListener(listItemSelectedListener);
            // With a null type the fragment receives only the listener, with no type or
            // competition set.
            if (opportunityType != null) {
                fragment.setOpportunityType(opportunityType);
                fragment.setCompetition(competition);
            }
            // getItem runs only for pages the FragmentManager has not kept, so this index must
            // match the page setupOpportunityCounts moves the pager to. ViewPager does
            // not call onPageSelected for a page that is already current (index 0), so this is how
            // the first visible page gets marked selected.
            int defaultPosition = (opportunitiesCount.getDefaultTab() != null && opportunitiesCount.getOpportunitiesCount() > 1)
                    ? determineDefaultTabIndex(opportunitiesCount) : 0;
            if(position == defaultPosition) {
                fragment.setIsSelectedPagerFragment(true);
            }
            // Recording the fragment here is what lets onPageSelected find it by position later.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports zero pages until counts with a non-null type list have been set.
            if(opportunitiesCount == null || opportunitiesCount.getOpportunityTypes() == null) {
                return 0;
            }
            return opportunitiesCount.getOpportunityTypes().size();
        }
    }
}
