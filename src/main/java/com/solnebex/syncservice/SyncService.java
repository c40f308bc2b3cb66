package com.solnebex.syncservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the manifest names for the sync adapter; it hands SyncAdapter's binder to the
 * system.
 */
public class SyncService extends Service {

    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once, on the main thread, since SyncAdapter's Handler needs a Looper.
        if (syncAdapter == null)
            syncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
