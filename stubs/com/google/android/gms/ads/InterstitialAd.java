// Stand-in for the ad service's interstitial: shown, it opens and is dismissed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit id is ignored here; the real interstitial uses it to choose which ad to load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and success depends only on connectivity; a failure always reports
     * the network error code.
     */
    public void loadAd(AdRequest request) {
        AdRequest.load(context, new Runnable() {
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        }, new Runnable() {
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Showing calls opened and closed back to back without displaying anything, whereas the real
     * ad closes only when the user dismisses it.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
