/*
 * Runs reads, removals and additions of device attributes as a state machine over the asynchronous
 * service, with at most one operation in progress. Each public call checks that the initialization
 * helper holds a token and that the state is IDLE. It then stores its input, sends a
 * get-attributes request and returns at once; the service answers through onXmlResponse or onError
 * on this same listener. Removal and addition both begin with a fresh read so the exact stored
 * entries can be removed, and addition then removes any stored entries for its keys before sending
 * the new ones. A finished or failed operation returns the state to IDLE and fires an event.
 */
package com.garsazo.zda.client;

import android.util.Pair;

import com.garsazo.platform.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ZdaAttributesHelper extends ZdaBaseListener {
    /**
     * Created eagerly and shared by all callers, so its state and lists are global and a second
     * operation anywhere is refused while one is running.
     */
    private static ZdaAttributesHelper ourInstance = new ZdaAttributesHelper();

    private ZdaInitializationHelper initHelper = ZdaInitializationHelper.getInstance();
    private ZdaXmlHelper xmlHelper = new ZdaXmlHelper();
    /**
     * Records which step is waiting for a service reply; onXmlResponse dispatches on it, so each
     * step sets it before calling sendXml.
     */
    private State state = State.IDLE;

    /**
     * Keys to remove, held by reference from removeAttributes until the reply to the first read is
     * handled in DELETING_PHASE1.
     */
    private List deletingList = null;
    /**
     * Pairs waiting for the add step; set by the public addAttributes and cleared by the private
     * one once its entries are built.
     */
    private ArrayList addingList = null;

    enum State {
        IDLE, GETTING, DELETING_PHASE1, DELETING_PHASE2, SETTING_PHASE1, SETTING_PHASE2, SETTING_PHASE3;
    }

    private ZdaAttributesHelper() {
    }

    /**
     * Final step of a set. Each pair becomes "key=value", or "key=" when the value is null or
     * empty, and pairs with a null or empty key are skipped. For example, (color, red), (size, "")
     * and ("", x) become [color=red, size=]. The caller sets SETTING_PHASE3 first so the reply
     * reaches handleSettingState.
     */
    private void addAttributes() {
        ArrayList<String> attributes = new ArrayList<>();

        for (Pair<String, String> element : (ArrayList<Pair<String, String>>) addingList) {
            String key = element.first;
            String value = element.second;

            if (key != null && key.length() > 0) {
                String entry = key + "=";

                if (value != null && value.length() > 0) {
                    entry += value;
                }

                attributes.add(entry);
            }
        }

        addingList = null;

        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildAddAttributesRequest(attributes), this);
    }

    public static ZdaAttributesHelper getInstance() {
        return ourInstance;
    }

    /**
     * Handles the reply to a remove request, which serves both removeAttributes and the middle
     * step of a set. The parse throws unless the result is Success, so the state changes below
     * happen only after a successful removal; in the set case it goes on to send the new entries.
     */
    private void handleDeletingState(String xml) throws Exception {
        xmlHelper.parseAddRemoveAttributesResult(xml);

        switch (state) {
            case DELETING_PHASE2:
                state = State.IDLE;
                ZdaEventsManager.getInstance().onEvent(1038);
                break;

            case SETTING_PHASE2:
                state = State.SETTING_PHASE3;
                addAttributes();
                break;

            default:
                state = State.IDLE;
                break;
        }
    }

    /**
     * Turns a get reply into (key, value) pairs, splitting each entry at its first '=' only, so
     * "a=b=c" gives (a, b=c) and a bare "a" gives (a, ""). It sets IDLE as a side effect, which
     * the delete and set steps overwrite afterwards. On a parse exception it logs and returns
     * null.
     */
    private List handleGettingState(String xml) {
        try {
            List attrs = xmlHelper.parseGetAttributesResult(xml);

            List<Pair<String, String>> results = new ArrayList<>();

            state = State.IDLE;

            for (Object str : attrs) {
                Pair<String, String> p = null;
                String[] vals = ((String) str).split("=", 2);

                switch (vals.length) {
                    case 2:
                        p = new Pair<>(vals[0], vals[1]);
                        break;

                    case 1:
                        p = new Pair<>(vals[0], "");
                        break;
                }

                if (p != null) {
                    results.add(p);
                }
            }

            return results;
        } catch (Exception e) {
            DebugLog.error("ERR: handleGettingState: - " + e.getMessage());
            return null;
        }
    }

    /**
     * Handles the reply to the final add request; a failed result throws, and onXmlResponse turns
     * that into the set failure event.
     */
    private void handleSettingState(String xml) throws Exception {
        xmlHelper.parseAddRemoveAttributesResult(xml);

        state = State.IDLE;
        ZdaEventsManager.getInstance().onEvent(1035);
    }


    /**
     * Starts a three-step set: read the current attributes, remove stored entries whose keys are
     * being set, then add the new entries. It returns false without sending when ZDA is not
     * initialized, another operation is running, or any key or non-null value contains '='.
     * Entries are stored as key=value and split at the first '=', so an '=' inside a key or value
     * would break that split.
     */
    public boolean addAttributes(ArrayList<Pair<String, String>> addingList) {
        if (initHelper.isInitialized() == false || state != State.IDLE) {
            return false;
        }

        for (Pair<String, String> element : addingList) {
            if (element.first.contains("=") || (element.second != null && element.second.contains("="))) {
                return false;
            }
        }

        state = State.SETTING_PHASE1;
        this.addingList = addingList;

        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);

        ZdaEventsManager.getInstance().onEvent(1034);

        return true;
    }

    /**
     * Starts a read; the pairs come later with the success event from onXmlResponse. It returns
     * false and sends nothing when not initialized or busy.
     */
    public boolean getAttributes() {
        if (initHelper.isInitialized() == false || state != State.IDLE) {
            return false;
        }

        state = State.GETTING;

        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);

        ZdaEventsManager.getInstance().onEvent(1031);

        return true;
    }

    /**
     * Chooses the failure event for the operation in progress before resetting to IDLE. An error
     * that arrives while IDLE fires event code 0.
     */
    @Override
    public synchronized void onError(int requestId, String errorMessage) {
        int event = 0;

        switch (state) {
            case DELETING_PHASE1:
            case DELETING_PHASE2:
                event = 1039;
                break;

            case SETTING_PHASE1:
            case SETTING_PHASE2:
            case SETTING_PHASE3:
                event = 1036;
                break;

            case GETTING:
                event = 1033;
                break;
        }

        super.onError(requestId, errorMessage);

        state = State.IDLE;

        ZdaEventsManager.getInstance().onEvent(event);
    }

    /**
     * Dispatches each reply by state. Before any step that can throw, event is set to the failure
     * code of the current operation, so the catch block reports the right one. A reply that
     * arrives while IDLE matches no case and is ignored.
     */
    @Override
    public synchronized void onXmlResponse(int requestId, String xmlString) {
        int event = 0;

        super.onXmlResponse(requestId, xmlString);

        try {
            switch (state) {
                case GETTING:
                    event = 1033;

                    List result = handleGettingState(xmlString);
                    if (result == null) {
                        throw new Exception("Get attributes failed");
                    }

                    // On success the parsed pairs are carried with the event.
                    ZdaEventsManager.getInstance().onEvent(1032, result);
                    break;

                // Removal needs the exact stored "key=value" strings, so they are rebuilt from the
                // fresh read. An entry with an empty value is sent as the bare key.
                case DELETING_PHASE1: {
                    event = 1039;
                    List<String> temp = new ArrayList<String>();

                    for (Pair<String, String> p : (List<Pair<String, String>>) handleGettingState(xmlString)) {
                        String key = p.first;
                        String value = p.second;

                        if (deletingList.contains(key)) {
                            if (value != null && value.length() > 0) {
                                key += "=" + value;
                            }
                            temp.add(key);
                        }
                    }

                    // Set before sending so the remove reply is routed to handleDeletingState and
                    // not read again as attributes.
                    state = State.DELETING_PHASE2;

                    initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildRemoveAttributesRequest(temp), this);
                }
                break;

                case DELETING_PHASE2:
                    event = 1039;
                    handleDeletingState(xmlString);
                    break;

                case SETTING_PHASE1: {
                    event = 1036;
                    // Keys being set, used to find the stored entries that must go first. For
                    // example, setting color while "color=blue" is stored first removes
                    // "color=blue" and then adds "color=red".
                    ArrayList<String> test = new ArrayList<String>();
                    for (Pair<String, String> elem : (ArrayList<Pair<String, String>>) addingList) {
                        test.add(elem.first);
                    }

                    List<String> temp = new ArrayList<String>();

                    for (Pair<String, String> p : (List<Pair<String, String>>) handleGettingState(xmlString)) {
                        String key = p.first;
                        String value = p.second;

                        if (test.contains(key)) {
                            if (value != null && value.length() > 0) {
                                key += "=" + value;
                            }
                            temp.add(key);
                        }
                    }

                    // When none of the keys is stored yet, the remove step is skipped and the add
                    // request is sent straight away.
                    if (temp.size() > 0) {
                        state = State.SETTING_PHASE2;

                        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildRemoveAttributesRequest(temp), this);
                    } else {
                        state = State.SETTING_PHASE3;

                        addAttributes();
                    }
                }
                break;

                case SETTING_PHASE2:
                    event = 1036;
                    handleDeletingState(xmlString);
                    break;

                case SETTING_PHASE3:
                    event = 1036;
                    handleSettingState(xmlString);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a step ends the operation and fires the failure code chosen in
            // the matching case.
            state = State.IDLE;

            ZdaEventsManager.getInstance().onEvent(event);
        }
    }

    /**
     * Starts a two-step removal: read the current attributes, then remove the stored entries whose
     * keys are in the list. Keys that are not stored are left out of the remove request. The list
     * is held by reference until the read reply arrives.
     */
    public boolean removeAttributes(List<String> deletingList) {
        if (initHelper.isInitialized() == false || state != State.IDLE) {
            return false;
        }

        state = State.DELETING_PHASE1;
        this.deletingList = deletingList;

        initHelper.getZdaService().sendXml(initHelper.getToken(), xmlHelper.buildGetAttributesRequest(), this);

        ZdaEventsManager.getInstance().onEvent(1037);

        return true;
    }
}
