/*
 * Shows the entries of one parlay card as a two-column grid of selectable buttons, where the user
 * picks legs before placing a bet. The caller sets the menu item first. onCreateView then builds
 * WHParlayCardSelections for it and starts loading, and the WHDataRefreshListener callbacks fill
 * the grid and labels or show the empty and error layouts. Picked entries live in the shared
 * WHParlayCardEntriesSelectionManager. The grid reads it to color selected buttons and to remember
 * which positions show date and time headers. After each pick, the count label, min/max prompt,
 * payoff text and Place Bet button are recomputed from the leg limits, payoff table and AMT
 * configs.
 */
package com.wh.us.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHParlayCardAMTConfigData;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardSelections;
import com.wh.us.utils.WHUtility;

import java.util.HashMap;
import java.util.List;

public class WHParlayCardSelectionFragment extends WHBaseFragment implements
        WHDataRefreshListener {

    public static String viewTag = "WHParlayCardSelectionFragment";
    private WHParlayCardSelections parlayCardSelections;
    /**
     * The card being shown. It must be set through setParlayCardMenuItem before onCreateView,
     * because it is handed to the loader there. dataRefreshDidFinish replaces it with the loader's
     * own item when the load returns one.
     */
    private WHParlayCardMenuItem parlayCardMenuItem;
    private TextView parlayCardTitle;
    private TextView parlayCardSelectionMaxMinTextView;
    private TextView selectionsNumberTextView;
    private TextView parlayCardWagerTextView;
    private Button btnParlayCardPlaceBet;
    private GridView parlayEntriesGridView;
    private MyGridViewAdapter adapter;
    /**
     * Column count applied to the entries grid in onCreateView.
     */
    private static int gridNumColumns = 2;
    private ProgressBar progressSpinner;
    private boolean isShowingSpinner;


    /**
     * Call this before the view is created; onCreateView reads the item when it builds and starts
     * the loader.
     */
    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {
        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // View
        View view = inflater.inflate(R.layout.fragment_wh_parlay_card_selection, container, false);

        parlayCardTitle = (TextView) view.findViewById(R.id.parlayCardTitle);
        parlayCardSelectionMaxMinTextView = (TextView) view.findViewById(R.id.parlayCardSelectionMaxMinTextView);
        selectionsNumberTextView = (TextView) view.findViewById(R.id.selectionsNumberTextView);
        parlayCardWagerTextView = (TextView) view.findViewById(R.id.parlayCardWagerTextView);
        btnParlayCardPlaceBet = (Button) view.findViewById(R.id.btnParlayCardPlaceBet);
        // Place Bet starts disabled. updateBtnParlayCardPlaceBet enables it once the selection
        // count, payoff and wager permission allow it.
        btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        btnParlayCardPlaceBet.setEnabled(false);

        btnParlayCardPlaceBet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // Sends the current menu item to the same listener callback that the card list
                 // uses for row taps, tagged with this fragment's viewTag.
                 if (listItemSelectedListener != null) {
                     listItemSelectedListener.onParlayCardItemSelected(v, viewTag, parlayCardMenuItem);
                 }
            }
        });

        progressSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        // The spinner is visible when the layout is inflated, so the flag starts true and the
        // first finish or error callback hides it.
        isShowingSpinner = true;
        errorMessageLayout = (RelativeLayout) view.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) view.findViewById(R.id.errorImageView);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);

        // Initialize parlay cards
        parlayCardSelections = new WHParlayCardSelections(getActivity(), this, parlayCardMenuItem);

        // Initialize adapter
        parlayEntriesGridView = (GridView) view.findViewById(R.id.parlayEntriesGridView);
        parlayEntriesGridView.setNumColumns(gridNumColumns);
        // The adapter reads parlayCardSelections directly, so it is created after that object. It
        // reports zero rows until entries have loaded.
        adapter = new MyGridViewAdapter();
        parlayEntriesGridView.setAdapter(adapter);

        // Refresh data
        parlayCardSelections.loadData(parlayCardMenuItem);

        return view;
    }

    /**
     * Fills every label after a successful load. dataRefreshDidFinish calls it only when at least
     * one entry exists.
     */
    private void updateViews() {

        if (!isAdded()) {
            return;
        }

        if (parlayCardTitle != null) {
            // The title comes from the menu item, which dataRefreshDidFinish may have just
            // replaced with the loaded one.
            parlayCardTitle.setText(parlayCardMenuItem.getParlayDescription());
        }

        if (parlayCardSelectionMaxMinTextView != null) {
            parlayCardSelectionMaxMinTextView.setText(getAMTMaxAndMinText());
        }

        if (selectionsNumberTextView != null) {
            // Writes a count of 0 first. updateSelectionsNumberTextView below rewrites it with the
            // real count whenever the manager's selection list is non-null.
            String selectionsNumberText = "0".concat(" of ");
            selectionsNumberTextView.setText(selectionsNumberText + parlayCardSelections.getMaxLegs());
        }

        updateSelectionsNumberTextView();
        updateParlayCardWagerTextView();
        updateBtnParlayCardPlaceBet();

    }

    /**
     * Builds the prompt from the loaded leg limits and the shared selection count. With min 2 and
     * max 4, 6 selected gives "You can only select 4 Selections." and "Please remove 2
     * selections." on two lines, while 3 selected gives "Make 2 to 4 Selections". With min and max
     * both 3 it gives "Make 3 Selections".
     */
    private String getAMTMaxAndMinText() {
        String AMTText;
        int AMTMin = parlayCardSelections.getMinLegs();
        int AMTMax = parlayCardSelections.getMaxLegs();
        int currentlySelectedSize = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size();

        String AMTMinString = String.valueOf(AMTMin);
        String AMTMaxString = String.valueOf(AMTMax);

        // Only too many selections triggers the warning; too few still shows the normal prompt.
        if (AMTMax < currentlySelectedSize) {
            int extra = currentlySelectedSize - AMTMax;
            // Uses the singular when exactly one selection must be removed.
            String extraMessageTense = extra == 1 ? "selection" : "selections";

            AMTText = "You can only select " + AMTMax + " Selections.\nPlease remove " + extra + " " + extraMessageTense + ".";
        } else {
            if (AMTMin != AMTMax) {
                AMTText = "Make " + AMTMinString + " to " + AMTMaxString + " Selections";
            } else {
                AMTText = "Make "+ AMTMinString +" Selections";
            }
        }

        return AMTText;
    }

    /**
     * Ignores entries that have a null or empty selection number. Otherwise it hands the entry to
     * the shared manager, together with a flag saying whether the card type contains "parlay". It
     * then redraws the grid so the selection colors update, and recomputes the count, payoff and
     * button.
     */
    private void selectParlayCardEntry(WHParlayCardEntry entry) {

        if (entry != null && entry.getParlayCardSelectionNumber() != null && entry.getParlayCardSelectionNumber().length() != 0) {

            // Case-insensitive match, so a type such as "Parlay Card" gives true.
            boolean aParlayWager = parlayCardMenuItem.getParlayType().toLowerCase().contains("parlay");

            WHParlayCardEntriesSelectionManager.shareManager().selectEntry(entry, aParlayWager);

            if (adapter != null) {
                // Redraw so getView recolors each button against the manager's updated selection.
                adapter.notifyDataSetChanged();
            }

            updateSelectionsNumberTextView();
            updateParlayCardWagerTextView();
            updateBtnParlayCardPlaceBet();
        }
    }

    /**
     * Shows the count against max legs, so 2 selected with max 4 reads "2 of 4". It also refreshes
     * the min/max prompt, which can switch to or from the too-many warning after a pick.
     */
    private void updateSelectionsNumberTextView() {

        if (!isAdded()) {
            return;
        }

        if (WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries() != null && selectionsNumberTextView != null) {

            int selectedEntries = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size();
            String selectionsNumberText = String.valueOf(selectedEntries).concat(" of ");

            selectionsNumberTextView.setText(selectionsNumberText + parlayCardSelections.getMaxLegs());
            parlayCardSelectionMaxMinTextView.setText(getAMTMaxAndMinText());
        }
    }

    /**
     * Looks up the payoff for the current selection count in the loaded table, keyed by the count
     * as a string. For example, 3 selections reads key "3". With no matching key the text stays at
     * "$0.00 per dollar wagered".
     */
    private void updateParlayCardWagerTextView() {
        if (!isAdded()) {
            return;
        }

        if (parlayCardSelections != null && parlayCardSelections.getPayoffTable() != null && parlayCardWagerTextView != null) {

            HashMap<String, String> payoffTable = parlayCardSelections.getPayoffTable();
            String selectedKey = String.valueOf(WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size());
            String parlayCardWagerStr = "$0.00 per dollar wagered";

            if (payoffTable.containsKey(selectedKey)) {

                String selectedPayoff = payoffTable.get(selectedKey);
                // Parsing and converting back turns a stored "6" into "6.0" before WHUtility
                // formats it. A non-numeric value throws NumberFormatException here.
                double selectedPayoffDouble = Double.valueOf(selectedPayoff);
                String payoffStr = String.valueOf(selectedPayoffDouble);

                String formattedPayOffStr = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(payoffStr, false);

                parlayCardWagerStr = formattedPayOffStr
                        + " per dollar wagered";
            }

            parlayCardWagerTextView.setText(parlayCardWagerStr);

        }
    }

    /**
     * Place Bet is enabled only when all of these hold: the selection count is within the min and
     * max legs, the payoff table gives a non-zero payoff for that count, no AMT config for that
     * count has both min and max AMT at zero, and the environment manager allows wagers. For
     * example, with limits 2 to 4, 3 selected and key "3" mapped to "6", the button is enabled if
     * wagering is allowed.
     */
    private void updateBtnParlayCardPlaceBet() {

        if (!isAdded()) {
            return;
        }

        if (WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries() != null && btnParlayCardPlaceBet != null) {

            int selectedSize = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size();
            int selectedKeyAsInt = selectedSize;
            int AMTMax = parlayCardSelections.getMaxLegs();
            int AMTMin = parlayCardSelections.getMinLegs();
            HashMap<String, String> payoffTable = parlayCardSelections.getPayoffTable();
            String selectedKey = String.valueOf(selectedKeyAsInt);
            double selectedPayoff = 0;

            // A missing key leaves the payoff at 0, which disables the button below.
            if (payoffTable.containsKey(selectedKey)) {
                selectedPayoff = Double.valueOf(payoffTable.get(selectedKey));
            }

            boolean hasInvalidConfig = false;

            List<WHParlayCardAMTConfigData> parlayCardAMTConfigs = parlayCardSelections.getParlayCardAMTConfigs();
            // Any config whose leg count equals the current selection count and whose min and max
            // AMT are both zero marks the count invalid. Later configs cannot clear the flag.
            for (WHParlayCardAMTConfigData config : parlayCardAMTConfigs) {

                if (config.getNumLegs() == selectedKeyAsInt && config.getMinAMT() == 0 && config.getMaxAMT() == 0) {
                    hasInvalidConfig = true;
                }
            }

            if (selectedSize < AMTMin || selectedSize > AMTMax || selectedPayoff == 0 || hasInvalidConfig) {

                btnParlayCardPlaceBet.setEnabled(false);
                btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
                btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));
            } else {

                // When wagers are not allowed, this branch leaves the button in its previous
                // state, which starts out disabled.
                if (WHEnvironmentManager.shared().isWagerAllowed()) {
                    btnParlayCardPlaceBet.setEnabled(true);
                    btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.white));
                    btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
                }
            }
        }

    }


    /**
     * Shows the no-cards message in the base fragment's error layout. It is used for an empty load
     * and for error code 302.
     */
    private void displayEmptyParlayView() {
        // show empty view message
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorImageView.setImageResource(R.drawable.no_parlaycards);
        errorMessage.setText(getActivity().getString(R.string.no_parlay_card));
    }

    /**
     * Binds each loaded entry to a button cell. It also decides which cells show date and time
     * sub-headers, recording header positions in the shared manager.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        /**
         * The date, time and header-shown flags of the entry one position earlier. They are
         * refreshed at the start of getView for every position above 0.
         */
        private String previousDate;
        private String previousTime;

        private boolean previousDateShown;
        private boolean previousTimeShown;

        public MyGridViewAdapter() {
        }

        @Override
        public int getCount() {
            return parlayCardSelections.getParlayCardEntries() == null ? 0
                    : parlayCardSelections.getParlayCardEntries().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when no recycled one is given; otherwise the recycled view is
            // rebound below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_parlay_card_entry_button, parlayEntriesGridView, false);
            }


            final WHParlayCardEntry parlayCardEntry = parlayCardSelections.getParlayCardEntries().get(position);
            String parlayCardSelectionDescription = parlayCardEntry.getParlayCardSelectionDescription();

            if (parlayCardSelectionDescription != null) {
                // Deletes every pair of adjacent spaces and keeps single spaces, so "A  B" becomes
                // "AB" while "A B" is unchanged.
                parlayCardSelectionDescription = parlayCardSelectionDescription.replace("  ", "");
            }

            final RelativeLayout parlayCardEntryButtonTextViewWrapper = (RelativeLayout) convertView.findViewById(R.id.parlayCardEntryButtonTextViewWrapper);
            TextView parlayCardEntryButtonTextView = (TextView) convertView.findViewById(R.id.parlayCardEntryButtonTextView);

            parlayCardEntryButtonTextView.setText(parlayCardSelectionDescription);
            // Colors are reset to the defaults first, because convertView may be a recycled cell
            // still colored for another entry.
            parlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.cardButtonBackgroundColor));
            parlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.textColorButtonMarket));

            // Update status background color on selected entry
            if (WHParlayCardEntriesSelectionManager.shareManager().containsEntry(parlayCardEntry)) {
                parlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.cardButtonBackgroundColorSelected));
                parlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }

            // Update disabled status background color
            if (parlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("bet_off")) {
                // Checked after the selected state, so a bet_off entry shows disabled colors even
                // if it is in the selection.
                parlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.buttonColorDisableLight));
                parlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.buttonTextColorDisabledLight));
            }

            final TextView dateTextView = (TextView) convertView.findViewById(R.id.subHeaderDate);
            final TextView timeTextView = (TextView) convertView.findViewById(R.id.subHeaderTime);

            dateTextView.setText(parlayCardEntry.getDate());
            timeTextView.setText(parlayCardEntry.getTime());

            final LinearLayout dateWrapper = (LinearLayout) convertView.findViewById(R.id.subHeaderDateWrapper);
            final LinearLayout timeWrapper = (LinearLayout) convertView.findViewById(R.id.subHeaderTimeWrapper);

            // Set previous
            if (position > 0) {

                // Reads the previous entry's date and time, and asks the manager whether that
                // position was recorded as showing a header. This depends on the earlier position
                // having been bound first, since binding is what records it.
                previousDate = parlayCardSelections.getParlayCardEntries().get(position-1).getDate();
                previousTime = parlayCardSelections.getParlayCardEntries().get(position-1).getTime();

                previousDateShown = WHParlayCardEntriesSelectionManager.shareManager().positionShouldDisplayDateHeader(position - 1);
                previousTimeShown = WHParlayCardEntriesSelectionManager.shareManager().positionShouldDisplayTimeHeader(position - 1);
            }

            // Set Date Header

            if (position == 0) {

                // The first cell always shows its date header and records position 0.
                dateWrapper.setVisibility(View.VISIBLE);

                // Add position
                WHParlayCardEntriesSelectionManager.shareManager().addDisplayDateHeaderPosition(position);
            } else {

                // For a date equal to the previous entry's: if the previous cell had a header this
                // one is INVISIBLE and keeps the header's space, otherwise GONE with no space.
                // With dates A, A, B, position 0 shows, position 1 is hidden but keeps its space,
                // and position 2 shows and is recorded.
                if (previousDate != null && previousDate.equalsIgnoreCase(parlayCardEntry.getDate())) {

                    if (previousDateShown) {
                        dateWrapper.setVisibility(View.INVISIBLE);
                    } else {
                        dateWrapper.setVisibility(View.GONE);
                    }

                } else {
                    // A new date shows its header and records the position, so the next cell sees
                    // it as shown.
                    dateWrapper.setVisibility(View.VISIBLE);

                    // Add position
                    WHParlayCardEntriesSelectionManager.shareManager().addDisplayDateHeaderPosition(position);
                }

            }

            // Set Time Header
            String currentTime = parlayCardEntry.getTime();

            if (position == 0) {

                // The time header follows the same rule as the date header, compared on the
                // entry's time.
                timeWrapper.setVisibility(View.VISIBLE);

                // Add position
                WHParlayCardEntriesSelectionManager.shareManager().addDisplayTimeHeaderPosition(position);

            } else {

                // Case-insensitive comparison, matching the date check above.
                if (previousTime != null && previousTime.equalsIgnoreCase(currentTime)) {

                    if (previousTimeShown) {
                        timeWrapper.setVisibility(View.INVISIBLE);
                    } else {
                        timeWrapper.setVisibility(View.GONE);
                    }

                } else {
                    timeWrapper.setVisibility(View.VISIBLE);

                    // Add position
                    WHParlayCardEntriesSelectionManager.shareManager().addDisplayTimeHeaderPosition(position);
                }

            }

            RelativeLayout parlayCardEntryButton = (RelativeLayout) convertView.findViewById(R.id.parlayCardEntryButton);

            if (parlayCardEntry.getParlayCardSelectionDescription() == null || parlayCardEntry.getParlayCardSelectionDescription().equals("")) {
                // An entry with no description keeps an INVISIBLE button so the cell still fills
                // its grid slot, and it gets no new click listener.
                parlayCardEntryButton.setVisibility(View.INVISIBLE);

            } else {
                parlayCardEntryButton.setVisibility(View.VISIBLE);

                // Taps on bet_off entries are ignored. Other taps go through
                // selectParlayCardEntry, which further requires a selection number.
                parlayCardEntryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ignore if button is disabled
                        if (!parlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("bet_off")) {

                            selectParlayCardEntry(parlayCardEntry);
                        }
                    }
                });
            }

            return convertView;
        }
    }

    // -----------------------------------------
    // WHDataRefreshListener
    // -----------------------------------------

    @Override
    public void dataRefreshDidFinish(String tag) {

        // Skips everything, including hiding the spinner, when the fragment is detached.
        if (!isAdded()) {
            return;
        }

        // update views here
        if (parlayCardSelections != null && tag.equalsIgnoreCase(parlayCardSelections.TAG)) {

            // refresh view with new data
            Log.i(TAG, "parlayCardSelections !!!: " + parlayCardSelections.getParlayCardEntries().size());

            // Keeps the card item returned by the load, if any, so the title, the parlay-type
            // check and Place Bet all use it.
            if (parlayCardSelections.getParlayCardMenuItem() != null) {
                parlayCardMenuItem = parlayCardSelections.getParlayCardMenuItem();
            }

            // Check for empty data set
            if (adapter.getCount() < 1) {
                // An empty entry list shows the no-cards message, and the labels are left
                // unfilled.
                displayEmptyParlayView();
            } else {
                // Labels are computed from the leg limits and payoff table that this load just
                // filled.
                updateViews();
                adapter.notifyDataSetChanged();
            }

        }


        // The spinner is hidden after any finished load, whatever its tag.
        if (getActivity() != null && isShowingSpinner) {
            if (progressSpinner != null) {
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

                    // Code 302 shows the no-cards message. Codes 401 and -205 return to the splash
                    // screen, and 401 also shows the session-expired toast. Any other code,
                    // including 404, shows the generic error layout.
                    if (errorCode == 302) {

                        // show no parlay cards message on empty data response (status 302)
                        displayEmptyParlayView();
                    } else if (errorCode == 401) {

                        // Invalid session key
                        // navigate to sign in page
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                        WHUtility.showSessionExpiredToastMessage(getActivity());
                    } else if (errorCode == -205) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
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

        if (!isAdded()) {
            return;
        }

        // Shows the spinner only when it is hidden, which keeps isShowingSpinner matching its
        // visibility.
        if (getActivity() != null && !isShowingSpinner) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
                isShowingSpinner = true;
            }
        }
    }
}
