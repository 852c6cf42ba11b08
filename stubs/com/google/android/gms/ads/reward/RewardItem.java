// Stand-in for the ad service's reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
