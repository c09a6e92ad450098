/*
 * Reads and writes single named properties through the ZDA service, with a new listener for each
 * call that reports the outcome as an event. Both calls throw at once when the initialization
 * helper holds no token; otherwise the result arrives later through the listener. The listener is
 * created with the request id it expects back, 2 for get and 3 for set, and treats any other id as
 * a failure.
 */
package com.garsazo.zda.client;

public class ZdaPropertiesHelper {
    private static ZdaPropertiesHelper ourInstance = new ZdaPropertiesHelper();
    private ZdaInitializationHelper initHelper = ZdaInitializationHelper.getInstance();

    private ZdaPropertiesHelper() {
    }

    public static ZdaPropertiesHelper getInstance() {
        return ourInstance;
    }

    /**
     * One listener per request; it keeps the key so that failures can be reported for the right
     * property.
     */
    private static class PropertyResultListener extends ZdaBaseListener {
        private String key;
        private int action;

        public PropertyResultListener(String key, int action) {
            this.key = key;
            this.action = action;
        }

        /**
         * Fires the get or set failure event with the key; any other action fires nothing.
         */
        private void handleError() {
            switch (action) {
                case 2:
                    ZdaEventsManager.getInstance().onEvent(1012, key);
                    break;

                case 3:
                    ZdaEventsManager.getInstance().onEvent(1013, key);
                    break;
            }
        }

        /**
         * Counts as success only when the request id equals the action and the text starts with
         * the key. The text is then split at its first '=', so "mode=a=b" gives key "mode" and
         * value "a=b". Text with no '=' fires no event at all.
         */
        @Override
        public void onComplete(int requestId, String xmlString) {
            super.onComplete(requestId, xmlString);
            try {
                if (requestId != this.action) {
                    handleError();
                    return;
                }
                if (!xmlString.startsWith(this.key)) {
                    handleError();
                    return;
                }
                int ix = xmlString.indexOf('=');
                if (ix != -1) {
                    String k = xmlString.substring(0, ix);
                    String v = xmlString.substring(ix + 1, xmlString.length());

                    ZdaHelperEvents.Property newProp = new ZdaHelperEvents.Property(k, v);

                    ZdaEventsManager.getInstance().onEvent(1011, newProp);
                }
            } catch (Exception e) {
                handleError();
            }
        }

        @Override
        public void onError(int requestId, String errorMessage) {
            super.onError(requestId, errorMessage);
            handleError();
        }
    }

    public void getProperty(String key) throws Exception {
        if (!initHelper.isInitialized()) {
            throw new Exception("ZDA is not initialized yet");
        }

        initHelper.getZdaService().getProperty(initHelper.getToken(), key, new PropertyResultListener(key, 2));
    }

    public void setProperty(String key, String value) throws Exception {
        if (!initHelper.isInitialized()) {
            throw new Exception("ZDA is not initialized yet");
        }

        initHelper.getZdaService().setProperty(initHelper.getToken(), key, value, new PropertyResultListener(key, 3));
    }

    /**
     * Booleans are sent as the strings "true" or "false".
     */
    public void setProperty(String key, boolean value) throws Exception {
        String s = (value) ? "true" : "false";
        setProperty(key, s);
    }

}
