/*
 * Constructing the helper starts loading one interstitial at once; when the load ends the ad is
 * shown unless the activity is finishing, and the close or load failure is forwarded to the
 * listener until release clears it. The activity is captured by the ad listener for the finishing
 * check.
 */
package com.ixvaro.alphagradle;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad, shows it once loaded, and reports its close or failure until
 * released.
 */
public class InterstitialAdHelper {
    public interface Listener {
        void onAdClosed();

        void onAdFailed();
    }

    /**
     * Every callback reads this field and does nothing once it is null, so events that arrive
     * after release are dropped.
     */
    private Listener reportTo;

    public InterstitialAdHelper(final Activity activity, Listener listener) {
        reportTo = listener;
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // If the screen is finishing, the ad is never shown, so no close is reported and
                // neither listener method is called.
                if (!AppUtils.shouldSkipAd(activity))
                    interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                if (reportTo != null)
                    reportTo.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (reportTo != null)
                    reportTo.onAdFailed();
            }
        });
        // Loading starts inside the constructor, so the listener passed in must be ready to
        // receive reports immediately.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stops any further report, for a screen that is going away.
     */
    public void release() {
        reportTo = null;
    }
}
