// Stand-in for Google Play services' tasks OnCompleteListener (the host app is not there; see README "Stand-ins").
package com.google.android.gms.tasks;

/** Called once a Task has finished, whether it succeeded or failed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
