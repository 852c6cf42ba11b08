// Stand-in for the ad service's entry point: the ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            public void loadAd(String adUnitId, AdRequest request) {
                AdRequest.load(context, new Runnable() {
                    public void run() {
                        loaded = true;
                        listener.onRewardedVideoAdLoaded();
                    }
                }, new Runnable() {
                    public void run() {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                });
            }

            public boolean isLoaded() {
                return loaded;
            }

            // The video plays to its end at once.
            public void show() {
                if (!loaded)
                    return;
                loaded = false;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }

            public void resume(Context context) {
            }

            public void pause(Context context) {
            }

            public void destroy(Context context) {
            }
        };
    }
}
