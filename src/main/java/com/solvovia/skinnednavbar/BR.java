package com.solvovia.skinnednavbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Launches the overlay service when a broadcast is received.
 */
public class BR extends BroadcastReceiver {
    /**
     * Any broadcast delivered here starts the overlay service, whatever its action, so the filter
     * chosen for this receiver decides when it runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NS.class);
        context.startService(serviceIntent);
    }
}
