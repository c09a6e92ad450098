package com.velvetec.client;

/**
 * The app holds no location permission.
 */
public class PermissionNotGrantedException extends Exception {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
