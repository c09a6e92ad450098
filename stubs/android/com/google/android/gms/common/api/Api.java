// Stand-in for Google Play services' Api (the host app is not there; see README "Stand-ins").
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built for. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
