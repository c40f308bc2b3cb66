/*
 * Logs what the system's notification listener reports: the service starting, each posted
 * notification with its title and text extras, and each removal. Nothing is stored or acted on.
 */
package com.solnebex;

import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class Notificationlistener extends NotificationListenerService
{


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("update","notification service started");

    }



    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);


        Log.d("update","notification posted  ");
        Bundle extras = sbn.getNotification().extras;

// this is how you can get data from extras Bundle

        String title = extras.getString("android.title");


        // notifications without text carry no "android.text" entry
        String notificationText = String.valueOf(extras.getCharSequence("android.text"));
        // String.valueOf on a missing text entry gives the four-letter string "null", so that is
        // what gets logged.
        Log.d("update","notification postedtitle "+title);
        Log.d("update","notification postedtitle "+notificationText);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);


        Log.d("update","notification is removed ");

    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        // Only delegates to the base class and adds no behavior of its own.
        return super.getActiveNotifications();
    }



}
