package com.solnebex;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AnotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setColor(this.getResources().getColor(R.color.material_deep_teal_500))
                .setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE|Notification.FLAG_AUTO_CANCEL;
        notification.visibility= Notification.VISIBILITY_SECRET;
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(54321, getNotification());
        stopForeground(true);

        return super.onStartCommand(intent, flags, startId);
    }
}
