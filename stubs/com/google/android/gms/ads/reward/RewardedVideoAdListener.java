// Stand-in for Google Mobile Ads' RewardedVideoAdListener (Mobile Ads is not rebuilt; only the failure is ever called).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /** Loaded. */
    void aj();

    /** Opened. */
    void ak();

    /** Started. */
    void al();

    /** Closed. */
    void am();

    void onRewarded(RewardItem reward);

    /** Left the application. */
    void an();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
