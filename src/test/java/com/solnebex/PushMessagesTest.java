package com.solnebex;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.solnebex.database.DatabaseInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    Application app = RuntimeEnvironment.getApplication();
    String id = "" + System.nanoTime();

    @After
    public void reset() throws Exception {
        Run.reset();
    }

    void store(String... pairs) {
        android.content.SharedPreferences.Editor edit = app.getSharedPreferences("shared", 0).edit();
        for (int i = 0; i < pairs.length; i += 2) edit.putString(pairs[i], pairs[i + 1]);
        edit.commit();
    }

    void push(String messageType, String message, String notificationType, String notification) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("messageType", messageType);
        push.putExtra("message", message);
        push.putExtra("notificationType", notificationType);
        push.putExtra("notification", notification);
        app.sendBroadcast(push);
    }

    void pushGroup(String group, String name, String type, String members) {
        push("ChatGroupMappingWrapper", "{\"grouplist\":[{\"id\":\"" + group + "\",\"group\":\"" + name + "\",\"jid\":\"emp101\",\"cmid\":\"1\",\"admin\":\"emp101\""
                        + ",\"taskid\":\"0\",\"enquiryid\":\"0\"" + members + "}]}",
                "ChatGroupNotificationMessage", "{\"notification\":{\"type\":\"" + type + "\",\"message\":\"" + type + " " + name + "\"}}");
    }

    String value(String sql, String... args) {
        Cursor cursor = DatabaseInstance.getDbInstance(app).getReadableDatabase().rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void groupListGroupAndSystemMessagesArriveAsPushes() {
        store("username", "emp103", "cmid", "1", "systemID", "system_emp103", "system_emp103", "System");
        String group = "push_" + id, members = ",\"members\":[{\"name\":\"Alice Adams\",\"jid\":\"emp101\"},{\"name\":\"Carol Clark\",\"jid\":\"emp103\"}]";
        pushGroup(group, "New " + id, "NEW", members);
        Run.until("new group", 30000, () -> ("New " + id).equals(value("SELECT groupname FROM grouphistory WHERE groupid=?", group)));

        pushGroup(group, "Renamed " + id, "UPDATE", members);
        Run.until("updated group", 30000, () -> ("UPDATE Renamed " + id).equals(value("SELECT lastchat FROM grouphistory WHERE groupid=?", group)));
        assertEquals("Renamed " + id, value("SELECT groupname FROM grouphistory WHERE groupid=?", group));

        push("chatGroupMessage", "{\"chatGroupMessage\":{\"groupid\":\"" + group + "\",\"fromjid\":\"emp101\",\"sendernaem\":\"Alice Adams\",\"message\":\"hello " + id
                + "\",\"senddate\":\"" + System.currentTimeMillis() + "\"}}", null, null);
        Run.until("group message", 30000, () -> ("hello " + id).equals(value("SELECT lastchat FROM grouphistory WHERE groupid=?", group)));
        assertEquals("hello " + id, value("SELECT body FROM groupmessage WHERE groupid=? AND fromjid='emp101'", group));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals("Renamed " + id, shadowOf(notifications).getNotification(1).extras.getString("android.title"));

        push("SystemGroupNotificationMessage", null, null, "{\"systemNotificationMessage\":{\"message\":\"system " + id + "\"}}");
        Run.until("system message", 30000, () -> ("system " + id).equals(value("SELECT lastchat FROM grouphistory WHERE groupid='system_emp103'")));
        assertEquals("system " + id, value("SELECT body FROM groupmessage WHERE groupid='system_emp103'"));

        // the main screen is open on the Groups tab; the delete's list also holds another company's entry
        RecyclerView groups = (RecyclerView) GroupChatTest.groupRow(Robolectric.buildActivity(MainActivity.class).setup().get(), "Renamed " + id).getParent();
        push("ChatGroupMappingWrapper", "{\"grouplist\":[{\"id\":\"other_" + id + "\",\"group\":\"Other\",\"jid\":\"emp201\",\"cmid\":\"2\"},"
                + "{\"id\":\"" + group + "\",\"group\":\"Renamed " + id + "\",\"jid\":\"emp101\",\"cmid\":\"1\",\"admin\":\"emp101\"}]}",
                "ChatGroupNotificationMessage", "{\"notification\":{\"type\":\"DELETE\",\"message\":\"DELETE\"}}");
        Run.until("deleted group", 30000, () -> value("SELECT groupname FROM grouphistory WHERE groupid=?", group) == null);
        Run.until("gone from the open Groups tab", 30000, () -> {
            groups.measure(0, 0);
            groups.layout(0, 0, 1000, 100000);
            return MainScreenTest.row(groups, "Renamed " + id) == null;
        });
        pushGroup(group, "Again " + id, "NEW", members);
        Run.until("group added again", 30000, () -> ("Again " + id).equals(value("SELECT groupname FROM grouphistory WHERE groupid=?", group)));
    }

    String portalGroup(String name) throws Exception {
        String mapping = "{\"group\":\"" + name + "\",\"jid\":\"emp101\",\"taskid\":\"0\",\"enquiryid\":\"0\",\"members\":[]}";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8085/add_group?group_mapping=" + URLEncoder.encode(mapping, "UTF-8")).openConnection();
        String body = new Scanner(conn.getInputStream()).useDelimiter("\\A").next();
        return body.replaceAll(".*\"groupId\": \"([^\"]*)\".*", "$1");
    }

    @Test
    public void newGroupIsFetchedFromPortalAndAFailedFetchIsRetriedAfterLogin() throws Exception {
        store("username", "emp103", "password", "xmpp103", "cmid", "1", "kapchatresource", "Kapchat-test-" + id,
                "partnerkey", "partner1", "loginname", "carol", "loginpass", "carol&123");
        String fetched = portalGroup("Fetched " + id), retried = portalGroup("Retried " + id);
        pushGroup(fetched, "", "NEW", "");
        Run.until("fetched group", 30000, () -> ("Fetched " + id).equals(value("SELECT groupname FROM grouphistory WHERE groupid=?", fetched)));
        pushGroup("missing_" + id, "", "NEW", "");
        Run.until("failed fetch kept", 30000, () -> app.getSharedPreferences("shared", 0).getString("groupaddfailedlist", "").contains("missing_" + id));

        store("groupaddfailedlist", "{\"OfflineGroupAdd\":[{\"groupId\":\"" + retried + "\"}]}");
        NotificationmessageActivity waiting = Robolectric.buildActivity(NotificationmessageActivity.class).setup().get();
        Run.until("login opens main screen", 30000, waiting::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        Run.until("retried group", 30000, () -> ("Retried " + id).equals(value("SELECT groupname FROM grouphistory WHERE groupid=?", retried)));
        assertEquals("", app.getSharedPreferences("shared", 0).getString("groupaddfailedlist", null));
    }
}
