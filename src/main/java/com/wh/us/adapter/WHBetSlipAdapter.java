/*
 * Feeds a RecyclerView with the rows of a bet slip: an optional message row at the top, then one
 * row per entry of a flat selection list, then one trailing placeholder row. setBetSlipData builds
 * that list from the data model. It copies the single selections and then appends teased
 * selections, parlays, round robins and one grouped teaser entry, recording the counts that the
 * row labels use. getItemViewType maps each position to a holder type by the entry's bet type, and
 * onBindViewHolder passes each holder to one setup method per type, shifting positions by one
 * whenever the message row is shown. Wager edits, focus changes and teaser button taps leave the
 * adapter through the two listener interfaces, while line and point change highlights are read
 * from the shared WHBetSlipManager.
 */
package com.wh.us.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipBaseViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipComboViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipNotificationViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipPlaceHolderViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipSingleSelectionViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipTeaserButtonsViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipTeaserSelectionViewHolder;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.interfaces.WHWagerEditTextChangedTextListener;
import com.wh.us.misc.WHBetType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.object.WHTeasers;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WHBetSlipAdapter extends RecyclerView.Adapter<WHBetSlipBaseViewHolder> implements View.OnClickListener {

    public final String TAG = "WHBetSlipAdapter";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * SINGLE_VIEW_TYPE and any code not matched there inflate the single selection row.
     */
    private final int SINGLE_VIEW_TYPE = 0;
    private final int COMBO_VIEW_TYPE = 1;
    private final int TEASER_BUTTONS_VIEW_TYPE = 2;
    private final int TEASER_SELECTION_VIEW_TYPE = 3;
    private final int PLACE_HOLDER_VIEW_TYPE = 4;
    private final int NOTIFICATION_VIEW_TYPE = 5;
    /**
     * Used for resources, toasts and the keyboard; the wager focus listeners cast it to Activity,
     * so it must be one by the time a wager field loses focus.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Flat list of rows after the optional message row, with the singles first and then whatever
     * setBetSlipData appends. Clearing replaces it with a new list, so a caller holding an earlier
     * reference stops seeing changes.
     */
    private List<WHBetSlipSelection> betSlipSelections;
    /**
     * Messages shown in the notification row; whether this holds any entries decides
     * shouldShowNotificationView.
     */
    private List<WHMessage> errorMessages;
    private WHSelectionOnClickListener selectionOnClickListener;
    private WHWagerEditTextChangedTextListener wagerEditTextChangedTextListener;
    /**
     * Number of round robin combos in the last data set, shown as the "(n)" label on round robin
     * rows.
     */
    private int rrBetCounts;
    /**
     * Change maps supplied from outside and keyed by selection id or combo key; combo and teased
     * rows only test them for a key or for being non-empty, while the line, point and payout maps
     * are also handed to the single row holder.
     */
    private HashMap<String, WHPricingChangedType> selectionLineChangeMap;
    private HashMap<String, WHPricingChangedType> selectionPointChangeMap;
    private HashMap<String, Boolean> comboBetsPricingChangeMap;
    private HashMap<String, Boolean> teasedBetsPricingChangeMap;
    private HashMap<String, Boolean> payoutChangeMap;
    /**
     * Size of the teased selection list; every teased selection row shows this same number.
     */
    private int teaseSelectionsCounts;
    private boolean teased = false;
    /**
     * Level of the chosen teaser, compared case-insensitively with each teaser button's level to
     * pick the highlighted one.
     */
    private String teasedLevel;
    /**
     * Last combo wager field that gained focus, or a view supplied through setLastFocused; each
     * single row holder receives it on bind.
     */
    private View lastFieldFocused;
    /**
     * True when there are messages; position 0 is then the notification row and every other
     * position is one past its list index.
     */
    private boolean shouldShowNotificationView;
    private WHBetSlipBasedDataModel betSlipData;
    /**
     * Number of entries in the model's own selection list, counted before any teased, combo or
     * teaser entries are appended.
     */
    private int singleBetCounts;

    /**
     * Keeps the caller's list itself, not a copy, until setBetSlipData or setBetSlipSelections
     * replaces it; the message list starts empty, so no notification row is shown.
     */
    public WHBetSlipAdapter(Context context, List<WHBetSlipSelection> betSlipSelections) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.betSlipSelections = betSlipSelections;
        errorMessages = new ArrayList<>();
    }

    /**
     * Tells callers whether positions are currently offset by the message row.
     */
    public boolean isShouldShowNotificationView() {
        return shouldShowNotificationView;
    }

    /**
     * Rebuilds all row state from one model and resets the three counts. Messages go first so the
     * notification flag is current, then the copied singles, then the teased selections (only when
     * teased), parlays, round robins and one teaser group. Example: 2 singles, 1 parlay, 3 round
     * robins and 4 teasers give 2 + 1 + 3 + 1 = 7 entries, singleBetCounts 2 and rrBetCounts 3. A
     * null model changes nothing, and nothing here notifies the adapter, so callers refresh the
     * view themselves.
     */
    public void setBetSlipData(WHBetSlipBasedDataModel betSlipData) {
        if (betSlipData == null) return;
        this.betSlipData = betSlipData;
        setErrorMessages(betSlipData.getMessages());
        setTeased(betSlipData.isTeased());
        setTeasedLevel(betSlipData.getTeaseLevel());
        setBetSlipSelections(betSlipData.getSelections());
        singleBetCounts = 0;
        rrBetCounts = 0;
        teaseSelectionsCounts = 0;
        if (betSlipSelections == null) return;
        singleBetCounts = betSlipSelections.size();
        // With no singles nothing more is appended, so an empty slip shows no combos or teasers
        // even if the model holds them.
        if (betSlipSelections.isEmpty()) return;
        if (teased && betSlipData.getTeasedSelections() != null) {
            addTeasedSelection(betSlipData.getTeasedSelections());
            teaseSelectionsCounts = betSlipData.getTeasedSelections().size();
        }
        addComboBet(betSlipData.getParlays());
        addComboBet(betSlipData.getRoundRobins());
        addTeasers(betSlipData.getTeasers());
        if (betSlipData.getRoundRobins() != null) rrBetCounts = betSlipData.getRoundRobins().size();

    }

    public void setSelectionLineChangeMap(HashMap<String, WHPricingChangedType> selectionLineChangeMap) {
        this.selectionLineChangeMap = selectionLineChangeMap;
    }

    public void setSelectionPointChangeMap(HashMap<String, WHPricingChangedType> selectionPointChangeMap) {
        this.selectionPointChangeMap = selectionPointChangeMap;
    }

    public void setComboBetsPricingChangeMap(HashMap<String, Boolean> comboBetsPricingChangeMap) {
        this.comboBetsPricingChangeMap = comboBetsPricingChangeMap;
    }

    public void setTeasedBetsPricingChangeMap(HashMap<String, Boolean> teasedBetsPricingChangeMap) {
        this.teasedBetsPricingChangeMap = teasedBetsPricingChangeMap;
    }

    public void setPayoutChangeMap(HashMap<String, Boolean> payoutChangeMap) {
        this.payoutChangeMap = payoutChangeMap;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public void setTeasedLevel(String teasedLevel) {
        this.teasedLevel = teasedLevel;
    }


    public List<WHMessage> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Stores the list as given, including null; the flag is true only for a non-null list with at
     * least one message, and changing it shifts every later row by one position.
     */
    public void setErrorMessages(List<WHMessage> errorMessages) {
        this.errorMessages = errorMessages;
        if (errorMessages != null && errorMessages.size() > 0) {
            shouldShowNotificationView = true;
        } else {
            shouldShowNotificationView = false;
        }
    }

    /**
     * Appends each combo as its own entry at the end of the list, creating the list if it is null;
     * null or empty input is ignored.
     */
    public void addComboBet(List<WHCombo> combos) {
        if (combos == null || combos.isEmpty()) return;
        if (betSlipSelections == null) {
            betSlipSelections = new ArrayList<>();
        }
        betSlipSelections.addAll(combos);
    }

    /**
     * Appends teased selections as separate rows, under the same null and empty rules as
     * addComboBet.
     */
    public void addTeasedSelection(List<WHBetSlipSelection> teasedSelection) {
        if (teasedSelection == null || teasedSelection.isEmpty()) return;
        if (betSlipSelections == null) {
            betSlipSelections = new ArrayList<>();
        }
        betSlipSelections.addAll(teasedSelection);
    }

    /**
     * Wraps all teasers into one WHTeasers entry, so however many teasers there are, they share a
     * single row of buttons.
     */
    public void addTeasers(List<WHTeaser> teasers) {
        if (teasers == null || teasers.size() < 1) return;
        if (betSlipSelections == null) {
            betSlipSelections = new ArrayList<>();
        }
        WHTeasers teasersGroup = new WHTeasers();
        teasersGroup.addAllTeasers(teasers);
        betSlipSelections.add(teasersGroup);
    }

    public List<WHBetSlipSelection> getBetSlipSelections() {
        return betSlipSelections;
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener listener) {
        this.selectionOnClickListener = listener;
    }

    public void setWagerEditTextChangedTextListener(WHWagerEditTextChangedTextListener wagerEditTextChangedTextListener) {
        this.wagerEditTextChangedTextListener = wagerEditTextChangedTextListener;
    }

    /**
     * Assigns a fresh list rather than emptying the old one, so a list passed to the constructor
     * or returned earlier by getBetSlipSelections is left as it was.
     */
    public void clearBetSlipSelections() {
        betSlipSelections = new ArrayList<>();
    }

    /**
     * With the maps nulled, the combo and teased rows skip their change animations on the next
     * bind.
     */
    public void resetChangeMaps() {
        selectionLineChangeMap = null;
        selectionPointChangeMap = null;
        comboBetsPricingChangeMap = null;
        teasedBetsPricingChangeMap = null;
        payoutChangeMap = null;
    }

    /**
     * Copies the references from the given list into a fresh one, so later appends never touch the
     * caller's list.
     */
    public void setBetSlipSelections(List<WHBetSlipSelection> betSlipSelections) {
        clearBetSlipSelections();
        this.betSlipSelections.addAll(betSlipSelections);
    }

    /**
     * Inflates the layout for the code from getItemViewType, with the single selection row as the
     * fallback for SINGLE_VIEW_TYPE and any unmatched code.
     */
    @NonNull
    @Override
    public WHBetSlipBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == COMBO_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_bet_slip_combo, parent, false);
            return new WHBetSlipComboViewHolder(view);
        } else if (viewType == TEASER_BUTTONS_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_bet_slip_tease_buttons, parent, false);
            return new WHBetSlipTeaserButtonsViewHolder(view);
        } else if (viewType == TEASER_SELECTION_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_bet_slip_teased_selections, parent, false);
            return new WHBetSlipTeaserSelectionViewHolder(view);
        } else if (viewType == PLACE_HOLDER_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_list_view_place_holder, parent, false);
            return new WHBetSlipPlaceHolderViewHolder(view);
        } else if (viewType == NOTIFICATION_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_bet_slip_notification, parent, false);
            return new WHBetSlipNotificationViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_bet_slip_single, parent, false);
            return new WHBetSlipSingleSelectionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WHBetSlipBaseViewHolder basedHolder, int position) {
        // Binding is skipped entirely without a context, since every setup step reads resources
        // from it.
        if (context == null) return;
        // Only the notification holder at position 0 is filled here, and it needs no list index.
        if (basedHolder instanceof WHBetSlipNotificationViewHolder && position == 0) {
            setupNotifications(basedHolder);
        }
        // The notification row occupies position 0, so shift to the selection index
        if (shouldShowNotificationView) {
            position--;
        }
        // Single and combo rows are not rebound while their wager field has focus, so a refresh
        // does not reset text the user is still entering.
        if (basedHolder instanceof WHBetSlipSingleSelectionViewHolder) {

            if (!((WHBetSlipSingleSelectionViewHolder) basedHolder).betSlipWagerEditText.hasFocus()) {
                setupSingleSelection(basedHolder, position);
            }
        } else if (basedHolder instanceof WHBetSlipComboViewHolder) {

            if (!((WHBetSlipComboViewHolder) basedHolder).betSlipWagerEditText.hasFocus()) {
                setupCombos(basedHolder, position);
            }
        } else if (basedHolder instanceof WHBetSlipTeaserButtonsViewHolder) {
            setupTeaserButtons(basedHolder, position);
        } else if (basedHolder instanceof WHBetSlipTeaserSelectionViewHolder) {
            setupTeasedSelections(basedHolder, position);
        }
    }

    /**
     * Clears the text first so a reused holder never keeps old messages. Messages are joined with
     * a blank line between them, and the text turns red if any level is "blocking" or "error",
     * ignoring case. Example: a warning message A followed by an error message B gives A, a blank
     * line, then B, all in red; two warnings keep the warning color. The height goes back to wrap
     * content so the row grows with the text.
     */
    private void setupNotifications(WHBetSlipBaseViewHolder basedHolder) {
        WHBetSlipNotificationViewHolder holder = (WHBetSlipNotificationViewHolder) basedHolder;
        holder.betSlipWarningTextView.setText("");

        if (!shouldShowNotificationView) return;
        List<WHMessage> messages = new ArrayList<>();
        messages.addAll(errorMessages);
        boolean error = false;
        String messageString = "";
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getLevel().equalsIgnoreCase("blocking") || messages.get(i).getLevel().equalsIgnoreCase("error")) {
                error = true;
            }
            if (messageString.isEmpty()) {
                messageString = messages.get(i).getMessage();
            } else {
                messageString += "\n\n" + messages.get(i).getMessage();
            }
        }
        if (error) {
            holder.betSlipWarningTextView.setTextColor(context.getResources().getColor(R.color.textRed));
        } else {
            holder.betSlipWarningTextView.setTextColor(context.getResources().getColor(R.color.betSlipWarningTextColor));
        }
        holder.betSlipWarningTextView.setText(messageString);
        ViewGroup.LayoutParams params = holder.betSlipWarningTextView.getLayoutParams();
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        holder.betSlipWarningTextView.setLayoutParams(params);
    }

    /**
     * Binds a single row at list index position. The selection is registered with WHBetSlipManager
     * before the manager's line and point change id sets are read, and those sets decide the row's
     * highlights.
     */
    private void setupSingleSelection(WHBetSlipBaseViewHolder basedHolder, int position) {
        WHBetSlipSelection betSlipSelection = betSlipSelections.get(position);
        WHBetSlipSingleSelectionViewHolder singleSelectionViewHolder = (WHBetSlipSingleSelectionViewHolder) basedHolder;
        singleSelectionViewHolder.setContext(context);
        singleSelectionViewHolder.setBetSlipSelection(betSlipSelection);
        singleSelectionViewHolder.setSingleBetCounts(singleBetCounts);
        singleSelectionViewHolder.layoutViews(this);
        WHBetSlipManager.shareManager().addOriginalBetSlipSelectionIfNeeded(betSlipSelection,false);
        WHBetSlipManager.shareManager().addToLineOrPointsChangesSelectionIdsIfNeeded(betSlipSelection);

        // The bet type header shows only on the first row of a run of same-type entries, so a
        // single that follows another single hides it.
        if (position - 1 >= 0 && betSlipSelections.get(position - 1).getSelectionBetType() == betSlipSelection.getSelectionBetType()) {
            singleSelectionViewHolder.betSlipTypeLayout.setVisibility(View.GONE);
        }

        if (WHBetSlipManager.shareManager().getLineChangesSelectionIds() != null && WHBetSlipManager.shareManager().getLineChangesSelectionIds().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.highLightViewForLineChanges();
        } else {
            singleSelectionViewHolder.unHighLightViewForLineChanges();
        }

        if (WHBetSlipManager.shareManager().getPointChangesSelectionIds() != null && WHBetSlipManager.shareManager().getPointChangesSelectionIds().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.highLightViewForPointChanges();
        } else {
            singleSelectionViewHolder.unHighLightViewForPointChanges();
        }
        singleSelectionViewHolder.showArrowsIfNeeded(selectionPointChangeMap,selectionLineChangeMap);
        singleSelectionViewHolder.setLastFocusField(lastFieldFocused);
        // The remove button carries the list index, already shifted past the notification row, for
        // whoever handles its click.
        singleSelectionViewHolder.betSlipRemoveItem.setTag(R.string.bet_slip_remove_button_tag, position);
        singleSelectionViewHolder.updateSingleSelectionPayoutAndWagerLabels(payoutChangeMap);
        // On losing focus the current text is reported with the selection's bet slip id and false,
        // a flag that combo rows set to true. The keyboard is hidden only when no view in the
        // activity holds focus, so moving straight to another field keeps it open.
        singleSelectionViewHolder.betSlipWagerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = ((EditText) v).getText().toString();
                Log.i(TAG, "FOCUS  : " + value + " - " + String.valueOf(hasFocus));
                if (!hasFocus) {
                    if (((Activity) context).getCurrentFocus() == null) {
                        WHUtility.hideKeyboard(context, v);
                    }
                    if (wagerEditTextChangedTextListener != null) {
                        wagerEditTextChangedTextListener.textEditedChanged(value, betSlipSelection.getBetSlipSelectionId(), false, v);
                    }
                }
            }
        });

        // Any editor action first reformats the text as a dollar amount. Done also clears focus,
        // which fires the focus listener above and reports the amount, and returning false lets
        // the default handling run too.
        singleSelectionViewHolder.betSlipWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                v.setText(WHUtility.getPrettyDollarAmount(v.getText().toString()));
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    singleSelectionViewHolder.betSlipWagerEditText.clearFocus();
                    WHUtility.hideKeyboard(context, v);
                }
                return false;
            }
        });


        // Rows whose selection id appears among the selections with messages get the warning
        // background.
        if (betSlipData.getSelectionsWithMessages().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.betSlipWarningTextColorBackground));
        }


    }

    /**
     * Binds a parlay or round robin row. The wager layout's tag combines the combo key with a
     * fixed suffix, and the loading spinner starts hidden with its own fixed tag.
     */
    private void setupCombos(WHBetSlipBaseViewHolder basedHolder, int position) {
        WHCombo betSlipCombo = (WHCombo) betSlipSelections.get(position);
        WHBetSlipComboViewHolder holder = (WHBetSlipComboViewHolder) basedHolder;
        holder.betSlipWagerLayout.setTag(betSlipCombo.getKey() + context.getString(R.string.bet_slip_wager_layout_tag));
        holder.loadingSpinner.setVisibility(View.GONE);
        holder.loadingSpinner.setTag(context.getString(R.string.bet_slip_loading_spinner_tag));
        holder.betSlipComboName.setText(betSlipCombo.getName());
        holder.betSlipComboBets.setText(betSlipCombo.getBets() + "");
        holder.betSlipComboOdds.setText(WHBetSlipHelper.getPrettyEstimatedOddsLabel(context, betSlipCombo.getEstimateOdds()));
        holder.comboTypeName.setText(betSlipCombo.getName());

        // Parlays show the parlay label and, when the helper returns a non-empty parlay name, that
        // name with the bet count hidden; round robins always show the count of round robin
        // combos, for example "(3)" for three.
        if (betSlipCombo.getSelectionBetType() == WHBetType.PARLAY) {
            holder.comboTypeName.setText(context.getString(R.string.parlay));
            String parlayName = WHBetSlipHelper.getParlayName(context, betSlipData);
            if (!WHUtility.isEmpty(parlayName)) {
                holder.betSlipComboName.setText(parlayName);
                holder.comboBetCount.setVisibility(View.GONE);
            }
        } else if (betSlipCombo.getSelectionBetType() == WHBetType.ROUNDROBIN) {
            holder.comboTypeName.setText(context.getString(R.string.round_robbins));
            holder.comboBetCount.setVisibility(View.VISIBLE);
            holder.comboBetCount.setText("(" + rrBetCounts + ")");
        }


        // On a teased slip the type label is replaced again: parlays read as the teaser title and
        // round robins as round robin teasers.
        if (teased) {
            if (betSlipCombo.getSelectionBetType() == WHBetType.PARLAY) {
                holder.comboTypeName.setText(context.getString(R.string.bet_slip_teaser_title));
            } else if (betSlipCombo.getSelectionBetType() == WHBetType.ROUNDROBIN) {
                holder.comboTypeName.setText(context.getString(R.string.round_robin_teasers));
            }
        }
        // Set back to visible first because holders are reused, then hidden when the previous
        // entry has the same bet type.
        holder.betSlipTypeLayout.setVisibility(View.VISIBLE);
        if (position - 1 >= 0 && betSlipSelections.get(position - 1).getSelectionBetType() == betSlipCombo.getSelectionBetType()) {
            holder.betSlipTypeLayout.setVisibility(View.GONE);
        }

        holder.betSlipComboOdds.setVisibility(View.VISIBLE);
        holder.betSlipPayoutLabel.setVisibility(View.GONE);
        // A wager of "0.00" counts as no wager: the field stays empty and the odds are shown,
        // pulsing if the combo key is in the pricing change map. Any other wager shows the payout
        // label in place of the odds, pulsing if the key is in the payout change map.
        String wager = String.valueOf(betSlipCombo.getWager());
        if (String.valueOf(wager).equalsIgnoreCase("0.00")) {
            if (comboBetsPricingChangeMap != null && !comboBetsPricingChangeMap.isEmpty() && comboBetsPricingChangeMap.containsKey(betSlipCombo.getKey())) {
                WHAnimationHelper.scaleAlphaAnimation(context, holder.betSlipComboOdds);
            }
            wager = "";
        } else {
            String payout = String.valueOf(betSlipCombo.getPayout());
            holder.betSlipPayoutLabel.setVisibility(View.VISIBLE);
            holder.betSlipComboOdds.setVisibility(View.GONE);
            holder.betSlipPayoutLabel.setText(WHBetSlipHelper.getPrettyPayoutLabel(context, payout, true));
            if (payoutChangeMap != null && !payoutChangeMap.isEmpty() && payoutChangeMap.containsKey(betSlipCombo.getKey())) {
                WHAnimationHelper.scaleAlphaAnimation(context, holder.betSlipPayoutLabel);
            }
        }


        holder.betSlipWagerEditText.setText(WHUtility.getPrettyDollarAmount(wager));
        holder.betSlipWagerEditText.setLongClickable(false);
        // Gaining focus only records this field as lastFieldFocused; losing focus validates the
        // entered amount against the minimum bet.
        holder.betSlipWagerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((Activity) context).getCurrentFocus() == null) {
                        WHUtility.hideKeyboard(context, v);
                    }
                    String wagerAmount = ((EditText) v).getText().toString();
                    int bets = betSlipCombo.getBets();

                    try {

                        // The minimum applies to the whole combo, the entered amount times the bet
                        // count. Example: 2 entered on a combo of 5 bets gives 10, which is
                        // reported if the minimum is 10 or less.
                        double amount = Double.parseDouble(wagerAmount) * bets;
                        if (amount >= WHEnvironmentManager.shared().getMinBetAmount()) {
                            if (wagerEditTextChangedTextListener != null) {
                                wagerEditTextChangedTextListener.textEditedChanged(wagerAmount, betSlipCombo.getKey(), true, v);
                            }
                        } else {

                            ((EditText) v).setText("");
                            // Below the minimum the field is cleared, a toast shows the minimum,
                            // and an empty amount is reported for the combo key.
                            String minAmount = String.format(context.getString(R.string.minimum_amount_bet_error), WHEnvironmentManager.shared().getMinBetAmount());
                            Toast.makeText(context, minAmount, Toast.LENGTH_SHORT).show();
                            wagerEditTextChangedTextListener.textEditedChanged("", betSlipCombo.getKey(), true, v);
                        }


                    } catch (NumberFormatException e) {
                        // Text that does not parse, including an empty field, is cleared and
                        // reported as an empty amount.
                        e.printStackTrace();
                        ((EditText) v).setText("");
                        if (wagerEditTextChangedTextListener != null) {
                            wagerEditTextChangedTextListener.textEditedChanged("", betSlipCombo.getKey(), true, v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    lastFieldFocused = v;
                }
            }
        });

        // Works as on the single row: reformat on every action, and on Done clear focus so the
        // minimum check above runs.
        holder.betSlipWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                v.setText(WHUtility.getPrettyDollarAmount(v.getText().toString()));
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    holder.betSlipWagerEditText.clearFocus();
                    WHUtility.hideKeyboard(context, v);
                }
                return false;
            }
        });

        // Re-checks the stake held by the model. An unparsable total leaves 0 and changes nothing,
        // while a positive total under the minimum clears the field, resets the combo wager to
        // "0.00" and swaps the payout back to the odds. Example: a total of 0.50 with a minimum of
        // 1 is reset, while a total of 0 is left alone.
        double totalWager = 0;
        try {
            totalWager = Double.parseDouble(betSlipCombo.getTotalStake());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (totalWager > 0 && totalWager < WHEnvironmentManager.shared().getMinBetAmount()) {
            holder.betSlipWagerEditText.setText("");
            betSlipCombo.setWager("0.00");
            holder.betSlipPayoutLabel.setVisibility(View.GONE);
            holder.betSlipComboOdds.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Rebuilds the whole teaser grid on each bind, removing the old buttons first, because adding
     * views to a reused holder would otherwise stack a second grid.
     */
    private void setupTeaserButtons(WHBetSlipBaseViewHolder basedHolder, int position) {
        WHTeasers teasers = (WHTeasers) betSlipSelections.get(position);
        WHBetSlipTeaserButtonsViewHolder holder = (WHBetSlipTeaserButtonsViewHolder) basedHolder;
        holder.betSlipTypeLayout.setVisibility(View.VISIBLE);
        // Before a teaser level is chosen the title asks the user to pick points; once teased it
        // reads as the teaser title.
        if (teased) {
            holder.teaserButtonTypeName.setText(context.getString(R.string.bet_slip_teaser_title));
        } else {
            holder.teaserButtonTypeName.setText(context.getString(R.string.bet_slip_teaser_select_points_title));
        }
        if (position - 1 >= 0 && betSlipSelections.get(position - 1).getSelectionBetType() == teasers.getSelectionBetType()) {
            holder.betSlipTypeLayout.setVisibility(View.GONE);
        }

        holder.betSlipTeaserButtonsLayout.removeAllViews();
        holder.betSlipTeaserButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        // Two buttons per row, so 5 teasers give ceil(5 / 2.0) = 3 rows, the last one holding one
        // button and an empty spacer of the same size.
        int rows = (int) Math.ceil(teasers.getTeasers().size() / 2.0);
        LinearLayout linearLayoutColumn = new LinearLayout(context);
        linearLayoutColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutColumn.setOrientation(LinearLayout.VERTICAL);
        linearLayoutColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int position2 = 0;
        for (int row = 0; row < rows; row++) {
            LinearLayout linearLayoutRow = new LinearLayout(context);
            linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
            // Every cell shares this one params object: full width with weight 0.5 so two cells
            // split the row, 43 dp high, with 1 px side margins and a 2 px top margin.
            LinearLayout.LayoutParams relativeParams = (new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, WHUtility.getPixelFromDpValue(context, 43.0), 0.5f));
            relativeParams.gravity = Gravity.CENTER;
            relativeParams.leftMargin = 1;
            relativeParams.rightMargin = 1;
            relativeParams.topMargin = 2;

            // position2 walks the teaser list across all rows and advances only when a button is
            // added, so spacers never use up a teaser.
            for (int column = 0; column < 2; column++) {
                if (position2 < teasers.getTeasers().size()) {
                    RelativeLayout relativeLayout = new RelativeLayout(context);

                    relativeLayout.setLayoutParams(relativeParams);
                    TextView textViewButton = new TextView(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    textViewButton.setLayoutParams(params);
                    textViewButton.setGravity(Gravity.CENTER);
                    textViewButton.setText(teasers.getTeasers().get(position2).getPoints() + " Pts");
                    textViewButton.setBackgroundColor(context.getResources().getColor(R.color.white));
                    textViewButton.setTextColor(context.getResources().getColor(R.color.textColorButtonMarket));
                    // The teaser whose level matches teasedLevel, ignoring case, gets the selected
                    // colors; a null level highlights none.
                    if (teasedLevel != null && teasedLevel.equalsIgnoreCase(teasers.getTeasers().get(position2).getLevel())) {
                        textViewButton.setBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColorSelected));
                        textViewButton.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    }

                    // The level stored under the selection id tag becomes the click key in
                    // onClick, and the plain tag "0" lets the button pass onClick's null-tag
                    // check.
                    textViewButton.setTag(R.string.bet_slip_selection_id_tag, teasers.getTeasers().get(position2).getLevel());
                    textViewButton.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_teaser_tag));
                    textViewButton.setTag("0");
                    textViewButton.setClickable(true);
                    textViewButton.setOnClickListener(this);
                    relativeLayout.addView(textViewButton);
                    // Inserted at index 0, so the second teaser of a pair ends up to the left of
                    // the first; the spacer goes in at index 1, to the right of a lone button.
                    linearLayoutRow.addView(relativeLayout, 0);

                    position2++;
                } else {
                    View view = new View(context);
                    view.setLayoutParams(relativeParams);
                    linearLayoutRow.addView(view, 1);
                }
            }

            linearLayoutColumn.addView(linearLayoutRow, row);
        }
        holder.betSlipTeaserButtonsLayout.addView(linearLayoutColumn);


    }

    /**
     * Binds one teased selection row. Every such row shows the same total count, for example "(4)"
     * when four selections are teased.
     */
    private void setupTeasedSelections(WHBetSlipBaseViewHolder basedHolder, int position) {
        WHBetSlipSelection selection = betSlipSelections.get(position);
        WHBetSlipTeaserSelectionViewHolder holder = (WHBetSlipTeaserSelectionViewHolder) basedHolder;
        holder.betSlipTypeLayout.setVisibility(View.VISIBLE);
        holder.teasedBetCount.setText("(" + teaseSelectionsCounts + ")");
        // The name view is tagged with a fixed prefix plus the selection id only when the id is
        // non-empty; otherwise the reused holder's tag is left as it was.
        if (!WHUtility.isEmpty(selection.getSelectionId()))
            holder.betSlipTeaseSelectionName.setTag(context.getString(R.string.bet_slip_teased_selection_tag) + selection.getSelectionId());
        if (position - 1 >= 0 && betSlipSelections.get(position - 1).getSelectionBetType() == selection.getSelectionBetType()) {
            holder.betSlipTypeLayout.setVisibility(View.GONE);
        }

        holder.betSlipTeaseSelectionName.setText(selection.getTeasedSelectionName());
        holder.betSlipEventName.setText(selection.getEventName());
        holder.betSlipCompetitionName.setText(selection.getCompetitionName() + ": ");
        holder.betSlipMarketName.setText(selection.getMarketName());

        // Any entry in the teased pricing map makes the name pulse on every teased row, since the
        // map is not checked per selection.
        if (teasedBetsPricingChangeMap != null && !teasedBetsPricingChangeMap.isEmpty()) {
            WHAnimationHelper.scaleAlphaAnimation(context, holder.betSlipTeaseSelectionName);
        }

    }


    @Override
    public long getItemId(int position) {
        long id;
        // The notification row occupies position 0, so shift to the selection index.
        if (shouldShowNotificationView) position -= 1;
        try {
            // Ids that are not numeric fall back to the position. The placeholder and notification
            // rows, outside the list, also land in the catch and use their position.
            id = Long.parseLong(betSlipSelections.get(position).getSelectionId());
        } catch (Exception e) {
            id = position;
        }
        return id;

    }

    /**
     * One trailing placeholder row always counts, plus one for the message row. Example: messages
     * and 3 entries give 5 rows, with position 0 for messages, 1 to 3 for entries and 4 for the
     * placeholder; an empty or null list still gives 1 or 2.
     */
    @Override
    public int getItemCount() {
        int count;
        if (shouldShowNotificationView) {
            count = 2;
        } else {
            count = 1;
        }
        if (betSlipSelections != null && betSlipSelections.size() > 0) {
            count += betSlipSelections.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Views without a plain tag are ignored, and teaser buttons set one so they get through.
        // The key read is the teaser level stored in setupTeaserButtons.
        if (v.getTag() == null) return;
        String key = (String) v.getTag(R.string.bet_slip_selection_id_tag);
        if (selectionOnClickListener != null) selectionOnClickListener.selectionOnClick(v, key);


    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the message row when messages exist, and the other positions are shifted
        // back by one to reach their list index.
        if (position == 0 && shouldShowNotificationView) {
            return NOTIFICATION_VIEW_TYPE;
        }
        if (position != 0 && shouldShowNotificationView) {
            position -= 1;
        }

        // Any index past the end of the list is the trailing placeholder; a null bet type counts
        // as single, and an unmatched type also falls back to single.
        if (position >= betSlipSelections.size()) return PLACE_HOLDER_VIEW_TYPE;
        WHBetType betType = betSlipSelections.get(position).getSelectionBetType();
        if (betType == null || betType == WHBetType.SINGLE) {
            return SINGLE_VIEW_TYPE;
        }
        if (betType == WHBetType.PARLAY || betType == WHBetType.ROUNDROBIN) {
            return COMBO_VIEW_TYPE;
        }
        if (betType == WHBetType.TEASER) {
            return TEASER_BUTTONS_VIEW_TYPE;
        }
        if (betType == WHBetType.TEASABLE_SELECTION) {
            return TEASER_SELECTION_VIEW_TYPE;
        }
        return SINGLE_VIEW_TYPE;
    }

    /**
     * Lets a caller set the view that single rows receive as their last focused field on their
     * next bind.
     */
    public void setLastFocused(View lastFieldFocused) {
        this.lastFieldFocused = lastFieldFocused;
    }
}
