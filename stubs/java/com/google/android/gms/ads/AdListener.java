// Stand-in for the ads library's listener: callers override the events they want.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad has loaded. */
    public void a() {
    }

    /** The ad has closed. */
    public void b() {
    }
}
