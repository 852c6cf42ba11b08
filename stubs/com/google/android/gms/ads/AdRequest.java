// Stand-in for the ad service's request.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    // Every ad of this stand-in loads when the device is online; the result arrives on the main thread.
    static void load(Context context, Runnable loaded, Runnable failed) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        Runnable result = info != null && info.isConnected() ? loaded : failed;
        if (result != null)
            new Handler(Looper.getMainLooper()).post(result);
    }
}
