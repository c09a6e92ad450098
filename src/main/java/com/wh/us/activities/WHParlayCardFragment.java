/*
 * Lists the available parlay cards and hands the tapped one to the host. When the view is created
 * it does three things: it starts loading cards through WHParlayCards, it clears the shared
 * WHParlayCardEntriesSelectionManager, and it binds the loaded menu items to a RecyclerView.
 * WHParlayCards reports back through the WHDataRefreshListener callbacks. These callbacks swap the
 * new items into the adapter, toggle the loading spinner, or show the no-cards or generic error
 * layout. Tapping a row passes its WHParlayCardMenuItem to the base fragment's
 * listItemSelectedListener, tagged with viewTag.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHParlayCardsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCards;
import com.wh.us.utils.WHUtility;

public class WHParlayCardFragment extends WHBaseFragment implements WHDataRefreshListener {
    public static String viewTag = "WHParlayCardFragment";
    private WHParlayCards parlayCards;
    private RecyclerView recyclerView;
    private WHParlayCardsAdapter adapter;
    private ProgressBar progressSpinner;
    private boolean isShowingSpinner;

    public WHParlayCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // prepare data
        parlayCards = new WHParlayCards(getActivity(), this);
        parlayCards.loadData();
        // Clears selections held by the shared manager, so the next card's selection screen starts
        // with no entries carried over from an earlier card.
        WHParlayCardEntriesSelectionManager.shareManager().clearManagerData();


        // view
        View view = inflater.inflate(R.layout.fragment_wh_parlay_card, container,
                false);

        progressSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        // The spinner starts visible, so the flag starts true. The first finish or error callback
        // hides it, and dataRefreshStart only shows it again after that.
        isShowingSpinner = true;
        errorMessageLayout = (RelativeLayout) view.findViewById(R.id.errorMessageLayout);
        // The error layout stays hidden until a load ends empty or with an error.
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) view.findViewById(R.id.errorImageView);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);

        recyclerView = (RecyclerView) view.findViewById(R.id.parlayCardList);

        // Address data to adapter.
        adapter = new WHParlayCardsAdapter(getActivity(), parlayCards.getParlayCardMenuItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(),
                recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes the same menu-item list the adapter shows. The two stay in
                // step because dataRefreshDidFinish passes each new list to the adapter.
                WHParlayCardMenuItem parlayCardMenuItem = parlayCards.getParlayCardMenuItems().get(position);

                // With no listener attached, taps do nothing.
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onParlayCardItemSelected(view, viewTag, parlayCardMenuItem);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        return view;
    }


    private void displayNoParlayCardLayout() {

        // Skips the update when the fragment is detached, because getActivity() returns null then
        // and the message text is read through it.
        if (isAdded()) {
            errorMessageLayout.setVisibility(View.VISIBLE);
            errorImageView.setImageResource(R.drawable.no_parlaycards);
            errorMessage.setText(getActivity().getString(R.string.no_parlay_card));
        }
    }

    // -----------------------------------------
    // WHDataRefreshListener
    // -----------------------------------------

    @Override
    public void dataRefreshDidFinish(String tag) {

        // update views here
        if (parlayCards != null && tag.equalsIgnoreCase(parlayCards.TAG)) {
            // refresh view with new data
            adapter.setParlayCardMenuItems(parlayCards.getParlayCardMenuItems());

                // Check for empty data set

                if (parlayCards.getParlayCardMenuItems().size() < 1) {
                    // With zero items, the no-cards message is shown instead of refreshing the
                    // list.
                    displayNoParlayCardLayout();
                } else {
                    adapter.notifyDataSetChanged();
                }
        }


        // The spinner is hidden after any finished load, whatever its tag, as long as the fragment
        // still has an activity.
        if (getActivity() != null) {
            if (isShowingSpinner && progressSpinner != null) {
                progressSpinner.setVisibility(View.GONE);
                isShowingSpinner = false;
            }
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String tag) {

        // update views here
        if (getActivity() != null) {
            // Posts the view changes to the UI thread, whichever thread reported the error.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // if spinner animated, stop spinner
                    if (isShowingSpinner && progressSpinner != null) {
                        progressSpinner.setVisibility(View.GONE);
                        isShowingSpinner = false;
                    }

                    // Codes 302 and 404 both show the no-cards message. Codes 401 and -205 return
                    // to the splash screen, and 401 also shows the session-expired toast. Any
                    // other code shows the generic error layout.
                    if (errorCode == 302) {

                        // show no parlay cards message on empty data response (status 302)

                        if (getActivity() != null) {
                            displayNoParlayCardLayout();
                        }
                    } else if (errorCode == 401) {

                        // Invalid session key
                        // navigate to sign in page
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                        WHUtility.showSessionExpiredToastMessage(getActivity());
                    } else if (errorCode == -205) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                    } else if (errorCode == 404) {

                        // show no parlay cards message on empty data response (status 404)

                        if (getActivity() != null) {
                            displayNoParlayCardLayout();
                        }
                    } else {
                        // show network error
                        displayGenericErrorMessageLayout();
                    }

                }
            });
        }
    }

    @Override
    public void dataRefreshStart(String tag) {


        if (getActivity() != null) {
            // Shows the spinner only when it is hidden, which keeps isShowingSpinner matching its
            // visibility.
            if (!isShowingSpinner && progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
                isShowingSpinner = true;
            }
        }
    }
}
