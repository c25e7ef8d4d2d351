// Stand-in for Google Mobile Ads' RewardedVideoAd: Mobile Ads is not rebuilt, so a load reports no fill.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener's onRewardedVideoAdFailedToLoad on the main thread. */
    public void loadAd(String adUnitId, AdRequest request) {
        RewardedVideoAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** Nothing is playing. */
    public void pause(Context context) {
    }

    /** Nothing is playing. */
    public void resume(Context context) {
    }

    /** Forgets the listener. */
    public void destroy(Context context) {
        listener = null;
    }
}
