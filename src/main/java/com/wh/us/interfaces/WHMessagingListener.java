package com.wh.us.interfaces;

/**
 * Receives the MQTT messages of the topics it subscribed to.
 */
public interface WHMessagingListener {

    void messageArrived(String topic, String message) throws Exception;
}
