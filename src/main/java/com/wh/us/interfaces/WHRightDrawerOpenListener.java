package com.wh.us.interfaces;

/**
 * Told when the right (bet slip) drawer opens or closes.
 */
public interface WHRightDrawerOpenListener {

    void onRightDrawerOpened();

    void onRightDrawerClosed();
}
