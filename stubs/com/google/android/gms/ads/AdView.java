/*
 * Stand-in for the ad service (Google Mobile Ads): a view that a layout can hold and that takes a
 * request, but shows no ad, since no ad network can be reached here. Only the members that the app
 * calls are present.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
