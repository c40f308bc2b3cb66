/*
 * Plain stand-in for the push client com.google.android.gcm, which is not served. There is no
 * push service behind it: register makes a registration id and hands it to the app's
 * GCMIntentService through a REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    /** Nothing to check: the stand-in needs no push service on the device. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare the service that receives the registration id. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, context.getPackageName() + ".GCMIntentService"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("GCMIntentService is not declared in the manifest", e);
        }
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        new GCMBroadcastReceiver().onReceive(context, intent);
    }
}
