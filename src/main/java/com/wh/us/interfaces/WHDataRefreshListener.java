package com.wh.us.interfaces;

/**
 * Told when a model object starts, finishes or fails refreshing its data; the tag names the source.
 */
public interface WHDataRefreshListener {

    void dataRefreshStart(String tag);

    void dataRefreshDidFinish(String tag);

    void dataRefreshWithError(int errorCode, String tag);
}
