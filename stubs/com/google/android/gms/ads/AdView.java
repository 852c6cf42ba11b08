// Stand-in for the ad service's banner: a grey box once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here loading only paints the view light grey when a connected network is reported and does
     * nothing offline; the real banner fetches and displays an ad.
     */
    public void loadAd(AdRequest request) {
        AdRequest.load(getContext(), new Runnable() {
            public void run() {
                setBackgroundColor(Color.LTGRAY);
            }
        }, null);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
