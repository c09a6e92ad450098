/*
 * Immutable pair of a connection's HTTP status code and its body text, both set once in the
 * constructor.
 */
package com.wh.us.model.object;

/**
 * Status code and body of a finished connection.
 */
public class WHConnectionResponseData {

    private final int statusCode;
    /**
     * Holds whatever string the constructor received; nothing here checks it.
     */
    private final String responseBodyString;

    public WHConnectionResponseData(int statusCode, String responseBodyString) {
        this.statusCode = statusCode;
        this.responseBodyString = responseBodyString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBodyString() {
        return responseBodyString;
    }
}
