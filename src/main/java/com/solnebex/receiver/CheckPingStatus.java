package com.solnebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnebex.connections.ChatConnection;

/**
 * Fired by the repeating alarm that AccountSyncTask sets. Starting ChatConnection creates it when
 * it is not running, and its onStartCommand pings the server and reconnects when the ping fails or
 * no connection is up.
 */
public class CheckPingStatus extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ChatConnection.class));
    }
}
