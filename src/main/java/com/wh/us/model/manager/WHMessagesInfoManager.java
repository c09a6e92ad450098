/*
 * Keeps a process-wide list of blacklisted messages with no two sharing an id (ignoring case),
 * plus the containQMessage flag, in a lazily created singleton.
 */
package com.wh.us.model.manager;

import com.wh.us.model.object.WHMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class WHMessagesInfoManager {

    private static WHMessagesInfoManager messagesManager;

    private List<WHMessageInfo> blackListMessages;
    private boolean containQMessage;

    /**
     * Returns the stored list itself, so changes a caller makes to it change this manager's list.
     */
    public List<WHMessageInfo> getBlackListMessages() {
        return blackListMessages;
    }

    public boolean isContainQMessage() {
        return containQMessage;
    }

    public void setContainQMessage(boolean containQMessage) {
        this.containQMessage = containQMessage;
    }

    public static WHMessagesInfoManager shared() {
        if (messagesManager == null) {
            messagesManager = new WHMessagesInfoManager();
        }
        return messagesManager;
    }

    private WHMessagesInfoManager() {
        blackListMessages = new ArrayList<>();
    }

    /**
     * Scans the whole list and compares ids without regard to case, so after "ab1" is added, a
     * message with id "AB1" is not added. The null check rebuilds the list if it is ever missing.
     */
    public void addBlackListMessage(WHMessageInfo message) {
        if (blackListMessages == null) {
            blackListMessages = new ArrayList<>();
        }

        boolean contain = false;
        for (WHMessageInfo m : blackListMessages) {
            if (message.getId().equalsIgnoreCase(m.getId())) {
                contain = true;
            }
        }

        if (!contain) {
            blackListMessages.add(message);
        }
    }
}
