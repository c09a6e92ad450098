package com.garsazo.zda.client;

/**
 * Values carried by the helpers' events.
 */
public class ZdaHelperEvents {

    /**
     * A property read or written, carried by event 1011.
     */
    public static class Property {
        public final String key;
        public final String value;

        public Property(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
