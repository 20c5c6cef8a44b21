// Stand-in for the ads library's listener: callers override the events they want.
package com.google.android.gms.ads;

/**
 * The library's class has further events, such as onAdFailedToLoad.
 */
public class AdListener {
    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has closed. */
    public void onAdClosed() {
    }
}
