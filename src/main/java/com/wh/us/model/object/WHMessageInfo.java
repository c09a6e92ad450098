/*
 * Holds one message record that cannot change after construction: an id, the body text, a type
 * code and an action code. Each is* predicate looks only at the first character of its code and
 * compares it without regard to case against the matching constant, so "html" counts as HTML and
 * "dismiss" counts as dismiss. If WHUtility.isEmpty reports the code as empty, every predicate on
 * it returns false.
 */
package com.wh.us.model.object;

import com.wh.us.utils.WHUtility;

public class WHMessageInfo {
    private final String myId;
    private final String myMessage;
    private final String myType;
    private final String myAction;

    /**
     * Type codes are matched by first letter only, so any other leading letter means neither text
     * nor HTML for isTypeHtml.
     */
    public static final String LMSG_TYPE_TEXT       = "T";
    public static final String LMSG_TYPE_HTML       = "H";

    /**
     * Action codes follow the same first-letter rule; a code such as "X" makes all four action
     * predicates false.
     */
    public static final String LMSG_ACTION_DISMISS  = "D";
    public static final String LMSG_ACTION_ACCEPT   = "A";
    public static final String LMSG_ACTION_QUIT   = "Q";
    public static final String LMSG_ACTION_PERSIST   = "P";

    public WHMessageInfo(final String theId, final String theMessage, final String theType, final String theAction) {
        myId = theId;
        myMessage = theMessage;
        myType = theType;
        myAction = theAction;
    }

    public String getId() {
        return myId;
    }

    public String getMessage() {
        return myMessage;
    }

    public String getType() {
        return myType;
    }

    public String getAction() {
        return myAction;
    }

    @Override
    public String toString() {
        return "(" + myId + "): '" + myMessage + "', type=" + myType + ", action=" + myAction;
    }

    public boolean isTypeHtml() {
        // Example: type "html" gives the first character 'h', which equalsIgnoreCase "H", so the
        // result is true; type "T" gives false.
        return !WHUtility.isEmpty(myType) && String.valueOf(myType.charAt(0)).equalsIgnoreCase(LMSG_TYPE_HTML);
    }
    public boolean isActionDismiss() {
        return !WHUtility.isEmpty(myAction) && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_DISMISS);
    }
    public boolean isActionQuit() {
        return !WHUtility.isEmpty(myAction) && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_QUIT);
    }
    public boolean isActionPersist() {
        return !WHUtility.isEmpty(myAction) && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_PERSIST);
    }
    public boolean isActionAccept() {
        return !WHUtility.isEmpty(myAction) && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_ACCEPT);
    }
}
