package com.velvetec.client;

/**
 * The device lacks a service the client locates with.
 */
public class DependenciesNotFoundException extends Exception {
    public DependenciesNotFoundException(String message) {
        super(message);
    }
}
