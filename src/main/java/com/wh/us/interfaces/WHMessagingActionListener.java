package com.wh.us.interfaces;

import java.util.List;

/**
 * Outcome of a subscribe or unsubscribe request for the given topics.
 */
public interface WHMessagingActionListener {

    void onSuccess(List<String> topics);

    void onFailure(List<String> topics, Throwable exception);
}
