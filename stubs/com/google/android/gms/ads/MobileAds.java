// Stand-in for Google Mobile Ads' MobileAds: Mobile Ads is not rebuilt, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to initialize: no ad service is behind the stand-ins. */
    public static void initialize(Context context, String applicationId) {
    }

    /** A rewarded video ad for the context (one that never loads). */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
