package com.velvetec.client;

public interface IVelveTecClient {

    // The device services the client locates with.
    enum LocationServiceType {
        GPS, NETWORK, BLUETOOTH
    }
}
