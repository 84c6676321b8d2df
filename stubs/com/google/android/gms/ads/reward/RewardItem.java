// Stand-in for Google Mobile Ads' RewardItem (the reward handed to onRewarded, which never fires here).
package com.google.android.gms.ads.reward;

/**
 * Lacks getType and getAmount, which the real interface has.
 */
public interface RewardItem {
}
