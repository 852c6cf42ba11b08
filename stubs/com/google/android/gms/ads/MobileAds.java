// Stand-in for the ad service's entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    // A rewarded video is an interstitial that, once opened, plays to its end and rewards.
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // The rewarded ad wraps a stub interstitial, so it loads only when online, like the other
        // stub ads.
        final InterstitialAd ad = new InterstitialAd(context);
        return new RewardedVideoAd() {
            public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
                ad.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        listener.onRewardedVideoAdLoaded();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        listener.onRewardedVideoAdFailedToLoad(errorCode);
                    }

                    // Opening fires started, completed and onRewarded at once, whereas the real
                    // video rewards only after the user has watched it.
                    public void onAdOpened() {
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                    }

                    public void onAdClosed() {
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }

            // The ad unit id is ignored here; the real rewarded ad loads the ad for that unit.
            public void loadAd(String adUnitId, AdRequest request) {
                ad.loadAd(request);
            }

            public boolean isLoaded() {
                return ad.isLoaded();
            }

            public void show() {
                ad.show();
            }

            // resume, pause and destroy do nothing here, while the real rewarded ad uses them to
            // follow the activity's lifecycle.
            public void resume(Context context) {
            }

            public void pause(Context context) {
            }

            public void destroy(Context context) {
            }
        };
    }
}
