/*
 * Receives a broadcast and only writes a debug log line; the intent's contents are never read.
 */
package com.solnebex.connections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceivver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("teste","notification received");
    }
}
