// Stand-in for Google Mobile Ads' BaseAdView: an empty ad slot, as Mobile Ads is not rebuilt; a load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private AdListener listener;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener's onAdFailedToLoad on the main thread; the slot stays empty. */
    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(listener);
    }
}
