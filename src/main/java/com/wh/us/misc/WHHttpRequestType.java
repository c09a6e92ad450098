package com.wh.us.misc;

/**
 * HTTP method of a download task.
 */
public enum WHHttpRequestType {
    GET, POST, PUT, HEAD, DELETE
}
