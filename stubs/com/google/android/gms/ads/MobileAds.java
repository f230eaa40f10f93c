/*
 * Stand-in for the ad service (Google Mobile Ads): no ad network can be reached here, so
 * initialisation does nothing. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
