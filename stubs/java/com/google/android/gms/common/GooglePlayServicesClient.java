// Stand-in for Google Play services (not served): the older client's failure listener.
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
