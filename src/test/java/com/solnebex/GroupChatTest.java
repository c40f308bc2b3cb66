package com.solnebex;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.Groupchats;
import com.solnebex.structure.AddGroupResponse;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    final List<Message> sent = new CopyOnWriteArrayList<>();

    @After
    public void reset() throws Exception {
        Run.reset();
    }

    /** Logs in as alice through LoginActivity, records the messages sent and opens the main screen. */
    ActivityController<MainActivity> login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.partnerKey.setText("partner1");
        login.userName.setText("alice");
        login.password.setText("alice&123");
        login.logincall();
        Run.until("login", 30000, () -> ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated());
        ChatConnection.mConnection.addPacketSendingListener(s -> sent.add((Message) s), s -> s instanceof Message);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The row of the Groups tab showing the given group name, once it is there. */
    static View groupRow(MainActivity main, String name) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        View[] row = new View[1];
        Run.until("group " + name + " on the Groups tab", 30000, () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof Groupchats && f.getView() != null) {
                    RecyclerView list = (RecyclerView) f.getView();
                    list.measure(0, 0);
                    list.layout(0, 0, 1000, 100000);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) row[0] = list.getChildAt(i);
                    }
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Clicks the group's row and starts the chat screen it asks for. */
    static GroupchatActivity openGroup(MainActivity main, String name) {
        groupRow(main, name).performClick();
        return Robolectric.buildActivity(GroupchatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A push message as the push service hands it to GCMIntentService. */
    static void push(String messageType, String message) {
        RuntimeEnvironment.getApplication().startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(RuntimeEnvironment.getApplication(), GCMIntentService.class)
                .putExtra("messageType", messageType).putExtra("message", message));
    }

    /** The laid-out row of the group chat showing the given body. */
    static View row(GroupchatActivity chat, String body) {
        int position = chat.groupMessageList.indexOf(chat.groupMessageList.stream().filter(m -> body.equals(m.getBody())).findFirst().get());
        chat.listView.measure(0, 0);
        chat.listView.layout(0, 0, 1000, 100000);
        return chat.listView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String portal(String path) throws Exception {
        return new Scanner(new URL("http://localhost:8085/" + path).openStream()).useDelimiter("\\A").next();
    }

    @Test
    public void groupMessagesArePushedNotifiedShownAndSent() {
        MainActivity main = login().get();
        // plain text that happens to hold markup is shown as typed
        String text = "from bob <b> " + UUID.randomUUID();
        push("chatGroupMessage", "{\"chatGroupMessage\":{\"groupid\":\"group_1\",\"fromjid\":\"emp102\",\"sendernaem\":\"Bob Brown\",\"message\":\"" + text + "\",\"senddate\":\"" + System.currentTimeMillis() + "\"}}");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Run.until("notification", 30000, () -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> ("Bob Brown :" + text).equals("" + n.extras.getCharSequence(Notification.EXTRA_TEXT)) && "Team".equals("" + n.extras.getCharSequence(Notification.EXTRA_TITLE))));

        GroupchatActivity chat = openGroup(main, "Team");
        Run.until("pushed message shown", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> text.equals(m.getBody()) && "Bob Brown".equals(m.getSendername())));
        assertTrue(((TextView) row(chat, text).findViewById(R.id.message)).getText().toString().startsWith(text));
        // the conversation is not shown over the lock screen, and the date label names a day of an earlier year by its date
        assertEquals(0, chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(DateFormat.format("MMMM dd yyyy", lastYear).toString(), chat.getFormattedDate(chat, lastYear.getTimeInMillis()));
        Menu members = chat.toolbar.getMenu().findItem(0).getSubMenu();
        assertEquals("Alice Adams", members.getItem(0).getTitle().toString());
        assertEquals("Bob Brown", members.getItem(1).getTitle().toString());
        assertEquals("Carol Clark", members.getItem(2).getTitle().toString());

        String typed = "hello team " + UUID.randomUUID();
        chat.typeMessage.setText(typed);
        chat.sendButton.performClick();
        Run.until("message sent", 30000, () -> sent.stream().anyMatch(m -> ("" + m.getBody()).contains(typed)));
        Message message = sent.stream().filter(m -> ("" + m.getBody()).contains(typed)).findFirst().get();
        assertEquals("groupservice@localhost", message.getTo().toString());
        assertTrue(message.getBody(), message.getBody().matches("\\{\"key\":\"supportkey\",\"chatGroupMessage\":\\{.*\"groupid\":\"group_1\".*\"message\":\"" + typed + "\".*},\"type\":\"chatGroupMessage\"}"));
        Run.until("message shown as sent", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> typed.equals(m.getBody()) && "1".equals(m.getMessagestatus())));
    }

    @Test
    public void attachmentIsUploadedSentAndAReceivedOneDownloaded() throws Exception {
        GroupchatActivity chat = openGroup(login().get(), "Team");
        // a picker that answers with a content address is told apart, not followed
        chat.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        assertEquals("Your File Explorer app is not supporting", ShadowToast.getTextOfLatestToast());
        String content = "notes " + UUID.randomUUID();
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), content.getBytes());
        chat.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent attach = shadowOf(chat).getNextStartedActivityForResult().intent;
        AttachmentActivity preview = Robolectric.buildActivity(AttachmentActivity.class, attach).setup().get();
        preview.sendAttachment.performClick();
        Run.until("attachment stored", 30000, preview::isFinishing);
        shadowOf(chat).receiveResult(attach, Activity.RESULT_OK, null);
        String[] url = new String[1];
        Pattern sentUrl = Pattern.compile("\"url\":\"(https://chat-file-attachments.s3.amazonaws.com/[^\"]+\\.txt)\"");
        Run.until("attachment sent", 30000, () -> sent.stream().anyMatch(m -> {
            Matcher found = sentUrl.matcher("" + m.getBody());
            return m.getTo().toString().equals("groupservice@localhost") && found.find() && (url[0] = found.group(1)) != null;
        }));
        Run.until("attachment shown as sent", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> url[0].equals(m.getMimeurl()) && "1".equals(m.getMessagestatus())));

        push("chatGroupMessage", "{\"chatGroupMessage\":{\"groupid\":\"group_1\",\"fromjid\":\"emp102\",\"sendernaem\":\"Bob Brown\",\"message\":\"attachment\",\"label\":\"bob file\",\"mime\":\"text/plain\",\"url\":\"" + url[0] + "\",\"senddate\":\"" + System.currentTimeMillis() + "\"}}");
        Run.until("received attachment shown", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> "bob file".equals(m.getBody())));
        int position = chat.groupMessageList.indexOf(chat.groupMessageList.stream().filter(m -> "bob file".equals(m.getBody())).findFirst().get());
        chat.listView.measure(0, 0);
        chat.listView.layout(0, 0, 1000, 100000);
        chat.listView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.download).performClick();
        Run.until("attachment downloaded", 30000, () -> "Yes".equals(chat.groupMessageList.get(position).getDownload()));
        assertEquals(content, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + chat.groupMessageList.get(position).getDownloadpath()).toPath())));
        // asked again, the download service finds nothing pending and takes its notification away
        chat.downloadimage(chat.groupMessageList.get(position).getConversationid());
        Run.startServices();
        Service service = Run.services.get(DownloadGroupservice.class.getName()).get();
        Run.until("download notification removed", 30000, () -> shadowOf(service).isForegroundStopped());
    }

    @Test
    public void failedImageUploadIsSentOnRetry() throws Exception {
        MainActivity main = login().get();
        String caption = "retried " + UUID.randomUUID();
        // an image whose upload failed, as UploadGroupService stores it
        DatabaseInstance.getDbInstance(main).insertGroupMessage("alice", "group_1", "2026/01/01 10:00:00", caption, "2", "8", "image/png", "0", "0",
                AttachmentTest.picture().getPath(), new byte[]{0}, "Alice Adams", "empty");
        GroupchatActivity chat = openGroup(main, "Team");
        Run.until("failed upload shown", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> caption.equals(m.getBody())));
        row(chat, caption).findViewById(R.id.retry).performClick();
        Run.until("retried image sent", 30000, () -> sent.stream().anyMatch(m -> ("" + m.getBody()).contains("\"label\":\"" + caption + "\"")));
        Run.until("shown as sent", 30000, () -> chat.groupMessageList.stream().anyMatch(m -> caption.equals(m.getBody()) && "1".equals(m.getMessagestatus())));
    }

    @Test
    public void deletingAGroupRemovesItOnThePortalAndInTheApp() throws Exception {
        String name = "Doomed " + UUID.randomUUID();
        String added = portal("add_group?key=groupkey&group_mapping=" + URLEncoder.encode("{\"group\":\"" + name + "\",\"jid\":\"emp101\",\"taskid\":\"0\",\"enquiryid\":\"0\",\"members\":[{\"name\":\"Alice Adams\",\"jid\":\"emp101\"},{\"name\":\"Bob Brown\",\"jid\":\"emp102\"}]}", "UTF-8"));
        String id = new Gson().fromJson(added, AddGroupResponse.class).groupId;
        GroupchatActivity chat = openGroup(login().get(), name);
        // the password was changed on the portal since this login: the delete stops and its progress goes
        chat.getSharedPreferences("shared", 0).edit().putString("loginpass", "changed").commit();
        assertTrue(chat.toolbar.getMenu().performIdentifierAction(6, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Run.until("progress dismissed", 30000, () -> !chat.dialog.isShowing());
        assertFalse(chat.isFinishing());
        chat.getSharedPreferences("shared", 0).edit().putString("loginpass", "alice&123").commit();
        assertTrue(chat.toolbar.getMenu().performIdentifierAction(6, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until("group screen closed", 30000, chat::isFinishing);
        assertFalse(portal("login?partner_key=partner1&username=alice&pass=alice%26123").contains(id));
        assertFalse(DatabaseInstance.getDbInstance(chat).getReadableDatabase().rawQuery("select * from grouphistory where groupid=?", new String[]{id}).moveToFirst());
    }

    @Test
    public void undatedAndFullPathRowsShowAndTheImageOpens() throws Exception {
        MainActivity main = login().get();
        File image = AttachmentTest.picture();
        String undated = "undated " + UUID.randomUUID(), received = "received " + UUID.randomUUID();
        // a row with the placeholder send date "0", and a received image kept under its full path
        DatabaseInstance.getDbInstance(main).insertGroupMessage("emp102", "group_1", "0", undated, "1", "1", "0", "0", "0", "0", new byte[]{0}, "Bob Brown", "empty");
        DatabaseInstance.getDbInstance(main).insertGroupMessage("emp102", "group_1", "2026/01/02 10:00:00", received, "1", "1", "image/png", "0", "Yes",
                image.getPath(), new byte[]{0}, "Bob Brown", "empty");
        GroupchatActivity chat = openGroup(main, "Team");
        Run.until("stored rows listed", 30000, () -> chat.groupMessageList.stream().filter(m -> undated.equals(m.getBody()) || received.equals(m.getBody())).count() == 2);
        assertTrue(((TextView) row(chat, undated).findViewById(R.id.message)).getText().toString().startsWith(undated));
        row(chat, received).findViewById(R.id.sendingimage).performClick();
        assertEquals("file://" + image.getPath(), shadowOf(chat).getNextStartedActivity().getData().toString());
    }

    @Test
    public void unmutingAGroupKeepsTheOtherMutes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putString("mutenotification",
                "{\"Mute\":[{\"muteid\":\"group_other\",\"mutetime\":\"2099:01:01:00:00\"},{\"muteid\":\"group_1\",\"mutetime\":\"2099:01:01:00:00\"}]}").commit();
        GroupchatActivity chat = openGroup(login().get(), "Team");
        assertEquals("UnMute", chat.toolbar.getMenu().findItem(4).getTitle().toString());
        assertTrue(chat.toolbar.getMenu().performIdentifierAction(4, 0));
        assertEquals("group_other", ChatTest.mutes(chat));
    }
}
