// Stand-in for the ads library's full-screen ad: no network and nothing to pay; loading succeeds at once and
// showing writes to the Android log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // The listener is called before loadAd returns, while the library calls it later, once the
        // ad has arrived.
        listener.onAdLoaded();
    }

    /** Shows the loaded ad; closing it tells the listener. */
    public void show() {
        if (!loaded)
            return;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        loaded = false;
        listener.onAdClosed();
    }
}
