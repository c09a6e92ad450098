/*
 * Keeps client-side bet slip state in one shared instance. That state is the selections first
 * added, the ids shown in the slip, the ids whose line or points moved, the server bet slip model,
 * and the request object sent to the server. Callers add original selections and later pass newer
 * copies to addToLineOrPointsChangesSelectionIdsIfNeeded, which compares each copy with its
 * original through WHBetSlipHelper and records the ids that changed. Request-editing methods add
 * single selections, combos, wagers, half points and tease level to betSlipRequest, matching
 * single selections by the integer value of the string id.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.betslip.WHBetSlipComboSelections;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHBetSlipManager {


    /**
     * Created lazily by shareManager on the first call; the public constructor can still make
     * separate instances that do not share this state.
     */
    private static WHBetSlipManager betSlipManager = null;
    public String TAG = "WHBetSlipManager";
    private WHBetSlipBasedDataModel betSlip;
    /**
     * The baseline of selections as first added; later copies are compared against it to detect
     * line and point changes.
     */
    private List<WHBetSlipSelection> originalBetSlipSelections = new ArrayList<WHBetSlipSelection>();
    /**
     * Filled from the server model in setBetSlip or through addInBetSlipSelectionIds; duplicates
     * are not filtered.
     */
    private List<String> inBetSlipSelectionIds = new ArrayList<String>();

    //line or point changes
    private List<String> lineChangesSelectionIds;
    /**
     * Both change lists start as null, but the constructor reaches resetOriginalBetSlipSelections,
     * which creates both as empty lists.
     */
    private List<String> pointChangesSelectionIds;

    //This is used to build the request to send to the server.
    private WHBetSlipRequest betSlipRequest;


    public WHBetSlipManager() {

        // Creates the model and a request with an empty single-selections list; doesBetSlipContain
        // and getSelectionRequest iterate that list without a null check.
        this.clearBetSlipSelections();

    }

    public static WHBetSlipManager shareManager() {
        if (betSlipManager == null) {
            betSlipManager = new WHBetSlipManager();
        }
        return betSlipManager;
    }

    //will return null if the selection Id is not found!!!!!!!!!!!!
    //remember to do a null check after calling this
    public WHBetSlipSelection findSelectionById(String selectionId) {
        // Ids match case-insensitively here, while addOriginalBetSlipSelectionIfNeeded uses exact
        // equals; a null argument matches nothing and returns null.
        WHBetSlipSelection selection;
        for (int i = 0; i < originalBetSlipSelections.size(); i++) {
            selection = originalBetSlipSelections.get(i);
            if (selection.getSelectionId().equalsIgnoreCase(selectionId)) {
                return selection;
            }
        }
        return null;
    }

    /******************************
     * ORIGINAL BETSLIP SELECTIONS!!!!!!!!!!!!!!!!!!!!!!!
     ******************************/

    public void clearBetSlipSelections() {
        // Resetting the originals also empties both change lists; the new request drops any combo
        // selections and tease level held by the old one.
        clearInBetSlipSelectionIds();
        resetOriginalBetSlipSelections();
        betSlip = new WHBetSlipBasedDataModel();
        betSlipRequest = new WHBetSlipRequest();
        betSlipRequest.setSingleSelections(new ArrayList<WHBetSlipSingleSelection>());
    }

    public void addOriginalBetSlipSelectionIfNeeded(WHBetSlipSelection selection, boolean shouldReplace) {


        // A null selection or one with an empty id is ignored, so every stored original has a
        // non-empty id.
        if(selection == null || WHUtility.isEmpty(selection.getSelectionId())){
            return;
        }


        boolean selectionExists = false;

        //init array
        if (originalBetSlipSelections == null) {
            // The reset that creates the list also empties both change lists.
            resetOriginalBetSlipSelections();
        }


        //---selection already exists in the array?
        List<WHBetSlipSelection> singleOriginalSelectionsArrayCopy = new ArrayList<WHBetSlipSelection>(originalBetSlipSelections);

        // Loops over a copy so the removal below does not modify the list being iterated.
        for (WHBetSlipSelection currentSelection : singleOriginalSelectionsArrayCopy) {
            if(currentSelection == null || WHUtility.isEmpty(currentSelection.getSelectionId())){
                continue;
            }

            if (currentSelection.getSelectionId().equals(selection.getSelectionId())) {
                //match, selection exists!
                selectionExists = true;
                // With shouldReplace, each match is removed and the flag cleared, so the new
                // selection is appended at the end of the list. Example: [A, B] plus a new A with
                // replace gives [B, A'], and without replace it stays [A, B].
                if (shouldReplace) {
                    originalBetSlipSelections.remove(currentSelection);
                    //the new selection is added in place of the removed one
                    selectionExists = false;
                }
            }
        }

        //selection doesn't exist in array, add it!
        if (!selectionExists) {
            this.originalBetSlipSelections.add(selection);
        }

    }

    public List<WHBetSlipSelection> getOriginalBetSlipSelections() {
        return originalBetSlipSelections;
    }

    public void resetOriginalBetSlipSelections() {

        this.originalBetSlipSelections = new ArrayList<WHBetSlipSelection>();
        // Recorded change ids are relative to the old baseline, so they are discarded with it.
        this.removeAllLineAndPointChangesSelectionIds();
    }

    public List<String> getInBetSlipSelectionIds() {
        return inBetSlipSelectionIds;
    }

    private void clearInBetSlipSelectionIds() {
        // Clears in place, so a list already obtained through getInBetSlipSelectionIds becomes
        // empty too.
        inBetSlipSelectionIds.clear();
    }

    public void addInBetSlipSelectionIds(String selectionId) {
        inBetSlipSelectionIds.add(selectionId);
    }


    /******************************
     * LINE OR POINT CHANGES BET SLIP SELECTIONIDS!!!!!!!!!!!!!!!!!!!!!!!
     ******************************/

    /**
     * Get line changes selection ids
     *
     * @return
     */
    public List<String> getLineChangesSelectionIds() {
        return lineChangesSelectionIds;
    }

    /**
     * Get point changes selection ids
     *
     * @return
     */
    public List<String> getPointChangesSelectionIds() {
        return pointChangesSelectionIds;
    }

    /**
     * Add line changes selectionid
     *
     * @param selectionId
     */
    private void addLineChangesSelectionId(String selectionId) {
        if (WHUtility.isEmpty(selectionId)) {
            return;
        }

        if (lineChangesSelectionIds == null) {
            // Creates the list lazily if it is still null.
            resetLineChangesSelectionIds();
        }



        // Keeps each id at most once.
        if(!lineChangesSelectionIds.contains(selectionId)){
            this.lineChangesSelectionIds.add(selectionId);
        }
    }

    /**
     * Add point changes selection id
     *
     * @param selectionId
     */
    private void addPointChangesSelectionId(String selectionId) {
        if (WHUtility.isEmpty(selectionId)) {
            return;
        }
        if (pointChangesSelectionIds == null) {
            resetPointChangesSelectionIds();
        }

        if(!pointChangesSelectionIds.contains(selectionId)){
            this.pointChangesSelectionIds.add(selectionId);
        }
    }

    /**
     * Compare selections, if line or point changes occur, add to arrays
     * @param newSelection
     */
    public void addToLineOrPointsChangesSelectionIdsIfNeeded(WHBetSlipSelection newSelection) {
        // Without a baseline there is nothing to compare, so nothing is recorded.
        if(originalBetSlipSelections == null || originalBetSlipSelections.size() < 1) {
            return;
        }

        List<WHBetSlipSelection> singleOriginalSelectionsArrayCopy = new ArrayList<WHBetSlipSelection>(originalBetSlipSelections);

        for (WHBetSlipSelection originalSelection : singleOriginalSelectionsArrayCopy) {
            if(originalSelection == null || WHUtility.isEmpty(originalSelection.getSelectionId())){
                continue;
            }

            // Only the original with an exactly equal id is compared. The two checks are
            // independent, so one id can land in both lists. Ids are removed only when the
            // originals are reset.
            if(originalSelection.getSelectionId().equals(newSelection.getSelectionId())){
                if(WHBetSlipHelper.hasLineChanges(originalSelection,newSelection)) {
                    addLineChangesSelectionId(originalSelection.getSelectionId());
                }

                if(WHBetSlipHelper.hasPointChanged(originalSelection,newSelection)) {
                    addPointChangesSelectionId(originalSelection.getSelectionId());
                }
            }
        }
    }

    /**
     * If line changes array contains the selectionId in question
     * @param selectionId
     * @return
     */
    public boolean hasLineChangesSelectionId(String selectionId) {
        // Returns false for an empty id or a list that is null or empty, instead of failing.
        if(WHUtility.isEmpty(selectionId) || lineChangesSelectionIds == null || lineChangesSelectionIds.size() == 0) {
            return false;
        }

        return lineChangesSelectionIds.contains(selectionId);
    }

    /**
     * If point changes array contains the selectionId in question
     * @param selectionId
     * @return
     */
    public boolean hasPointChangesSelectionId(String selectionId) {
        if(WHUtility.isEmpty(selectionId) || pointChangesSelectionIds == null || pointChangesSelectionIds.size() == 0) {
            return false;
        }

        return pointChangesSelectionIds.contains(selectionId);
    }

    /**
     * Check for any line changes
     * @return
     */
    public boolean containsLineChangesSelectionIds() {
        if(lineChangesSelectionIds == null || lineChangesSelectionIds.size() == 0) {
            return false;
        }

        return lineChangesSelectionIds.size() > 0;
    }

    /**
     * Check for any point changes
     * @return
     */
    public boolean containsPointChangesSelectionIds() {
        if(pointChangesSelectionIds == null || pointChangesSelectionIds.size() == 0) {
            return false;
        }

        return pointChangesSelectionIds.size() > 0;
    }

    /**
     * Check for any line or point changes
     * @return
     */
    public boolean containsLineOrPointChangesSelectionIds() {
        // True when at least one id is recorded in either list.
        return containsLineChangesSelectionIds() || containsPointChangesSelectionIds();
    }

    /**
     * Reset Line Changes array
     */
    private void resetLineChangesSelectionIds() {
        lineChangesSelectionIds = new ArrayList<String>();
    }

    /**
     * Reset point changes array
     */
    private void resetPointChangesSelectionIds() {
        pointChangesSelectionIds = new ArrayList<String>();
    }

    /**
     * Reset both line and point changes array
     */
    private void removeAllLineAndPointChangesSelectionIds() {
        resetPointChangesSelectionIds();
        resetLineChangesSelectionIds();
    }



    /******************************
     * SELECTION GETTER AND SETTERS!!!!!!!!!!!!!!!!!!!
     ******************************/


    /**
     * Adds a selection to the bet slip request if it is not already there.
     *
     * @param selectionId
     */
    protected void addSelectionToSlip(String selectionId) {

        // Selections are matched by integer value, so "07" and "7" count as the same id; a
        // non-numeric id throws NumberFormatException from Integer.parseInt once the list has
        // entries.
        if (doesBetSlipContain(selectionId))
            return;

        WHBetSlipSingleSelection singleSelection = new WHBetSlipSingleSelection();
        // Only the id is set here; wager and half points are filled in later through
        // getSelectionRequest.
        singleSelection.setSelectionId(Integer.parseInt(selectionId));
        betSlipRequest.getSingleSelections().add(singleSelection);
    }

    /**
     * Removes a selection from the bet slip request if it is there.
     *
     * @param selectionId
     */
    protected void removeSelectionFromSlip(String selectionId) {

        // Returns quietly when there is no request or no single-selection list.
        if (betSlipRequest == null || betSlipRequest.getSingleSelections() == null)
            return;

        if (doesBetSlipContain(selectionId)) {

            WHBetSlipSingleSelection selectionToDelete = new WHBetSlipSingleSelection();
            selectionToDelete.setSelectionId(Integer.parseInt(selectionId));

            betSlipRequest.getSingleSelections().remove(selectionToDelete);
            return;

        }

        return;
    }

    protected void addComboToSlipRequest(String comboKey, double wager) {
        WHBetSlipComboSelections comboSelection = new WHBetSlipComboSelections();
        comboSelection.setComboKey(comboKey);
        comboSelection.setWager(wager);

        // The combo list is created on first use.
        if (betSlipRequest.getComboSelections() == null)
            betSlipRequest.setComboSelections(new ArrayList<WHBetSlipComboSelections>());
        // Appends without checking for an existing key; updateComboWagerAmount does that check
        // before calling here.
        betSlipRequest.getComboSelections().add(comboSelection);
    }

    protected void updateSelectionWagerAmount(String selectionId, double wager) {
        WHBetSlipSingleSelection selectionRequest = getSelectionRequest(selectionId);
        // A wager for an id not in the request is silently ignored.
        if (selectionRequest == null)
            return;

        selectionRequest.setWager(wager);
    }

    protected void updateComboWagerAmount(String comboKey, double wager) {
        WHBetSlipComboSelections comboRequest = getComboRequest(comboKey);
        // Updates the existing combo or adds a new one; keys match case-insensitively through
        // getComboRequest.
        if (comboRequest != null)
            comboRequest.setWager(wager);
        else
            addComboToSlipRequest(comboKey, wager);
    }

    protected void resetComboWagers() {

        if (betSlipRequest.getComboSelections() == null || betSlipRequest.getComboSelections().isEmpty())
            return;

        for (WHBetSlipComboSelections combo : betSlipRequest.getComboSelections()) {
            // Zeroes the wagers but keeps the combo entries and their keys.
            combo.setWager(0.00);
        }
    }

    protected void updateTeaseLevel(String teaseLevel) {

        if (WHUtility.isEmpty(teaseLevel))
            return;

        // Sending the current level again toggles tease off. Example: at level 3, "3" sets 0, a
        // second "3" sets 3, and "2" sets 2.
        int newTease = Integer.parseInt(teaseLevel);
        if (betSlipRequest.getTeaseLevel() == newTease)
            betSlipRequest.setTeaseLevel(0);
        else
            betSlipRequest.setTeaseLevel(newTease);

        //combo wagers are cleared whenever the tease level changes
        this.resetComboWagers();
    }

    /**
     * Updates the number of half points bought for a selection
     *
     * @param selectionId
     * @param numBought
     */
    public void updateHalfPoint(String selectionId, int numBought) {

        WHBetSlipSingleSelection selectionRequest = getSelectionRequest(selectionId);

        if (selectionRequest == null) {
            return;
        }

        // Half points can only be set on a selection already in the request.
        selectionRequest.setNumBought(numBought);
    }

    protected WHBetSlipSingleSelection getSelectionRequest(String selectionId) {
        // A null id returns null instead of reaching Integer.parseInt, which would throw.
        if (selectionId == null)
            return null;

        for (WHBetSlipSingleSelection selectionRequest : betSlipRequest.getSingleSelections()) {
            if (selectionRequest.getSelectionId() == Integer.parseInt(selectionId)) {
                return selectionRequest;
            }
        }
        return null;
    }


    protected WHBetSlipComboSelections getComboRequest(String comboKey) {

        if (betSlipRequest.getComboSelections() == null || betSlipRequest.getComboSelections().isEmpty())
            return null;

        for (WHBetSlipComboSelections comboRequest : betSlipRequest.getComboSelections()) {
            // Keys match case-insensitively; a null comboKey matches nothing.
            if (comboRequest.getComboKey().equalsIgnoreCase(comboKey))
                return comboRequest;
        }

        return null;
    }

    /**
     * Checks if the bet slip contains the selectionId.
     *
     * @param selectionId
     * @return
     */
    public boolean doesBetSlipContain(String selectionId) {
        // With an empty list this returns false without parsing, so a malformed id only throws
        // once the list has entries.
        for (WHBetSlipSingleSelection selectionRequest : betSlipRequest.getSingleSelections()) {
            if (selectionRequest.getSelectionId() == Integer.parseInt(selectionId))
                return true;
        }

        return false;
    }

    /*
     *
     ***************************************************************
     * GETTERS AND SETTERS
     ***************************************************************
     *
     * */
    public int getBetSlipSelectionCount() {
        // Counts the server model's selections, not the request entries or the originals.
        if (this.betSlip != null && this.betSlip.getSelections() != null) {
            return this.betSlip.getSelections().size();
        }
        return 0;
    }


    public WHBetSlipBasedDataModel getBetSlip() {
        // Never returns null; an empty model is created when none is set.
        if (this.betSlip == null)
            this.betSlip = new WHBetSlipBasedDataModel();
        return betSlip;
    }

    public void setBetSlip(WHBetSlipBasedDataModel betSlip) {
        this.betSlip = betSlip;
        // Keeps inBetSlipSelectionIds in step with the model; setting null empties the id list.
        updateBetSlipSelectionIds();
    }

    private void updateBetSlipSelectionIds() {
        inBetSlipSelectionIds.clear();

        if(betSlip != null && betSlip.getSelections() != null) {
            for (WHBetSlipSelection selection : betSlip.getSelections()) {
                // Ids are copied in model order without removing duplicates.
                inBetSlipSelectionIds.add(selection.getSelectionId());
            }
        }
    }

    public WHBetSlipRequest getBetSlipRequest() {
        return betSlipRequest;
    }

    public void setBetSlipRequest(WHBetSlipRequest betSlipRequest) {
        // Later request-editing methods act on whatever object is set here.
        this.betSlipRequest = betSlipRequest;
    }
}
