/*
 * Stand-in for the ad service (Google Mobile Ads): a request carries nothing, since no ad network
 * can be reached here. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
