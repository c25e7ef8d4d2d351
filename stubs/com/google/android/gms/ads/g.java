// Stand-in for Google Mobile Ads' InterstitialAd under its obfuscated name g (Mobile Ads is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {
    public g(Context context) {
        super(context);
    }

    /** Short name of setAdUnitId. */
    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    /** Short name of setAdListener. */
    public void a(a listener) {
        setAdListener(listener);
    }

    /** Short name of loadAd. */
    public void a(c request) {
        loadAd(request);
    }
}
