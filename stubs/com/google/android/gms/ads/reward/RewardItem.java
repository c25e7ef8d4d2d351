// Stand-in for Google Mobile Ads' RewardItem: no reward is ever granted, as Mobile Ads is not rebuilt.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
