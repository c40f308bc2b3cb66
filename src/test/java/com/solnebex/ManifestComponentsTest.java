package com.solnebex;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.solnebex.connections.NotificationReceivver;
import com.solnebex.database.DatabaseInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void componentsTheSystemStartsAreRegisteredAndRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseInstance.getDbInstance(app).insertGroupMessage("emp101", "group_x", "2026/01/01 10:00:00", "hi", "1", "1", "0", "0", "0", "0", new byte[]{0}, "Alice Adams", null);
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.solnebex/ContentPath/groupmessage"), null, "groupmessage", new String[]{"group_x"}, "0");
        assertTrue(cursor.moveToFirst());
        assertEquals("hi", cursor.getString(cursor.getColumnIndex("body")));
        cursor.close();

        app.sendBroadcast(new Intent(app, NotificationReceivver.class));
        app.getPackageManager().getServiceInfo(new ComponentName(app, AnotificationService.class), 0);
        app.startService(new Intent(app, AnotificationService.class));
        Run.until("receiver and service", 30000, () -> logged("teste", "notification received") && Run.services.containsKey(AnotificationService.class.getName()));
        assertTrue(shadowOf(Run.services.get(AnotificationService.class.getName()).get()).isForegroundStopped());

        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        assertEquals(Notificationlistener.class.getName(), app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        Notificationlistener listener = Robolectric.buildService(Notificationlistener.class, bind).create().get();
        Notification notification = new Notification.Builder(app).setContentTitle("Team").build();
        listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, 0));
        assertTrue(logged("update", "notification service started") && logged("update", "notification postedtitle Team") && logged("update", "notification postedtitle null"));

        app.getPackageManager().getActivityInfo(new ComponentName(app, GroupNotificationDecider.class), 0);
        Robolectric.buildActivity(GroupNotificationDecider.class).setup();
        assertTrue(logged("test", ""));
    }
}
