package com.velvetec.client;

import java.util.Set;

public interface VelveTecClientDeviceConfigListener {
    /**
     * Called when services the client locates with are off. Return true to locate with what is
     * on, false to fail the request with the error of the first service that is off.
     */
    boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> serviceTypes);
}
