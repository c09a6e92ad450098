// Stand-in for Firebase IID's InstanceIdResult (Google Play services is not there; see README "Stand-ins").
package com.google.firebase.iid;

/** The instance id of this app on this device. */
public interface InstanceIdResult {
    String getId();
}
