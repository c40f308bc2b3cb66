package com.solnebex;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.receiver.CheckPingStatus;
import com.solnebex.structure.Mute;
import com.solnebex.structure.Muteparse;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String CAROL = "emp103@localhost";
    final String tag = " " + new Random().nextInt(1000000);
    final List<String> carolGot = new CopyOnWriteArrayList<>();
    final Map<String, Message> carolReceived = new ConcurrentHashMap<>();
    final List<XMPPTCPConnection> peers = new ArrayList<>();
    XMPPTCPConnection carol;

    @After
    public void reset() throws Exception {
        Run.reset();
        for (XMPPTCPConnection peer : peers) peer.disconnect();
    }

    XMPPTCPConnection xmpp(String user, String password) throws Exception {
        XMPPTCPConnection c = Run.peer(user, password);
        peers.add(c);
        return c;
    }

    /** The peer: a plain client that records what reaches it; the test sends its receipts. */
    void carol() throws Exception {
        carol = xmpp("emp103", "xmpp103");
        DeliveryReceiptManager.getInstanceFor(carol).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        carol.addAsyncStanzaListener(p -> {
            carolReceived.put("" + ((Message) p).getBody(), (Message) p);
            carolGot.add("" + ((Message) p).getBody());
        }, MessageTypeFilter.CHAT);
    }

    /** The stored account and the service start, as the app's auto log-in does. */
    static void logIn() {
        Run.logIn("emp102", "xmpp102");
    }

    /** ChatActivity as the chat list's adapter opens it. */
    static ChatActivity openChat() {
        Bundle bundle = new Bundle();
        bundle.putString("sendname", "carol");
        bundle.putString("userjid", CAROL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static messagelist row(ChatActivity chat, String body) {
        for (messagelist m : new ArrayList<>(chat.chatMessagelist)) if (m.getBody().trim().equals(body.trim())) return m;
        return null;
    }

    /** Carol sends to bob's account. */
    Message send(String text) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom("emp102@localhost"), Message.Type.chat);
        m.setBody(text);
        carol.sendStanza(m);
        return m;
    }

    @Test
    public void conversationWithCarol() throws Exception {
        carol();
        logIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putString("mainactivity", "stopped").commit();
        ChatActivity chat = openChat();
        // the conversation is not shown over the lock screen, and a day of an earlier year is named by its date
        assertEquals(0, chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(DateFormat.format("MMMM dd yyyy", lastYear).toString(), chat.getFormattedDate(chat, lastYear.getTimeInMillis()));
        chat.typeMessage.setText("   ");
        chat.sendButton.performClick();
        chat.emoimage.performClick();
        RecyclerView emojis = (RecyclerView) chat.findViewById(R.id.emojilist);
        Run.until("emoji picker shown", 30000, () -> emojis.getChildCount() > 0);
        emojis.getChildAt(0).performClick();
        assertEquals(1, chat.typeMessage.getText().getSpans(0, chat.typeMessage.length(), ImageSpan.class).length);
        chat.typeMessage.setText("hello" + tag);
        chat.sendButton.performClick();
        Run.until("carol gets it", 30000, () -> carolGot.contains("hello" + tag));
        // the receipt comes back after the app has stored the message, as a real network's delay gives
        Message hello = carolReceived.get("hello" + tag);
        Run.until("stored", 30000, () -> DatabaseInstance.getDbInstance(chat).isMessagePresent(hello.getStanzaId()));
        carol.sendStanza(DeliveryReceiptManager.receiptMessageFor(hello));
        Run.until("shown delivered", 30000, () -> row(chat, "hello" + tag) != null && row(chat, "hello" + tag).getMessagestatus().equals("9"));
        assertNull("the blank message was not kept", row(chat, ""));

        send("reply" + tag);
        Run.until("reply shown", 30000, () -> row(chat, "reply" + tag) != null && row(chat, "reply" + tag).getType().equals("1"));

        Message typing = new Message(JidCreate.entityBareFrom("emp102@localhost"), Message.Type.chat);
        typing.addExtension(new ChatStateExtension(ChatState.composing));
        carol.sendStanza(typing);
        Run.until("typing shown", 30000, () -> "typing...".equals("" + chat.getSupportActionBar().getSubtitle()));
        carol.sendStanza(new Presence(Presence.Type.available));
        Run.until("online shown", 30000, () -> "online".equals("" + chat.getSupportActionBar().getSubtitle()));

        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("spoken" + tag)));
        chat.onResults(heard);
        Run.until("carol gets the spoken text", 30000, () -> carolGot.contains("  spoken" + tag));
        assertFalse("carol's own message is not sent back to her", carolGot.contains("reply" + tag));
    }

    @Test
    public void openChatSendsOnTheNewConnectionAfterAReconnect() throws Exception {
        carol();
        logIn();
        ChatActivity chat = openChat();
        XMPPTCPConnection dropped = ChatConnection.mConnection;
        dropped.disconnect();
        // the CheckPingStatus alarm finds the connection down and connects again
        new CheckPingStatus().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Run.until("the open screen on the new connection", 30000, () -> ChatConnection.mConnection != dropped && chat.mConnection == ChatConnection.mConnection);
        chat.typeMessage.setText("after" + tag);
        chat.sendButton.performClick();
        Run.until("carol gets it at once", 30000, () -> carolGot.contains("after" + tag));
    }

    static void touch(RecyclerView list, View row, long hold) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }

    @Test
    public void olderPagesSelectionAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared", 0).edit().putString("username", "emp102").commit();
        for (int i = 1; i <= 25; i++) {
            DatabaseInstance.getDbInstance(app).insertMessage(CAROL, "emp102@localhost", "2026/01/01 10:00:00", "old " + i, "1", "1", "0", "0", "0", "0", new byte[]{0}, "id" + i + tag);
        }
        ChatActivity chat = openChat();
        Run.until("newest page shown", 30000, () -> chat.chatMessagelist.size() == 20 && chat.chatMessagelist.get(19).getBody().equals("old 25"));
        chat.listView.scrollToPosition(0);
        Run.until("older page shown", 30000, () -> chat.chatMessagelist.size() == 25 && chat.chatMessagelist.get(0).getBody().equals("old 1"));

        Run.until("rows laid out", 30000, () -> chat.listView.getChildCount() > 2);
        touch(chat.listView, chat.listView.getChildAt(0), 1000);
        touch(chat.listView, chat.listView.getChildAt(1), 10);
        assertEquals(2, chat.selectedMessageList.size());
        Field mode = ChatActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(chat)).getMenu().performIdentifierAction(R.id.delete, 0);
        Run.until("rows deleted", 30000, () -> chat.chatMessagelist.size() == 23);
        assertNull(mode.get(chat));
        assertEquals(23, IntStream.rangeClosed(1, 25).filter(i -> DatabaseInstance.getDbInstance(app).isMessagePresent("id" + i + tag)).count());
    }

    @Test
    public void muteFromTheMenu() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putString("mutenotification",
                "{\"Mute\":[{\"muteid\":\"emp101@localhost\",\"mutetime\":\"2099:01:01:00:00\"}]}").commit();
        ChatActivity chat = openChat();
        Menu menu = ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu();
        Run.until("menu shown", 30000, () -> menu.findItem(R.id.mute) != null);
        chat.onOptionsItemSelected(menu.findItem(R.id.mute));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("emp101@localhost," + CAROL, mutes(chat));
        assertEquals("UnMute", menu.findItem(R.id.mute).getTitle());
        // unmuting carol keeps the other chat muted
        chat.onOptionsItemSelected(menu.findItem(R.id.mute));
        assertEquals("emp101@localhost", mutes(chat));
    }

    /** The ids of the stored mutes, in order. */
    static String mutes(Context context) {
        String stored = context.getSharedPreferences("shared", 0).getString("mutenotification", "");
        return new Gson().fromJson(stored, Muteparse.class).getMutelist().stream().map(Mute::getMuteid).collect(Collectors.joining(","));
    }

    @Test
    public void aResendOnADroppedConnectionKeepsTheMessagesPending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        ChatConnection.mConnection.disconnect();
        DatabaseHelper db = DatabaseInstance.getDbInstance(app);
        db.insertMessage("emp102@localhost", CAROL, "2026/01/01 10:00:00", "text" + tag, "2", "2", "0", "0", "0", "0", new byte[]{0}, "t" + tag);
        db.insertMessage("emp102@localhost", CAROL, "2026/01/01 10:00:00", "photo" + tag, "2", "7", "image/jpeg", "https://chat-file-attachments.s3.amazonaws.com/p.jpg", "0", "0", new byte[]{0}, "p" + tag);
        db.insertGroupMessage("emp102", "group_1", "2026/01/01 10:00:00", "group text" + tag, "2", "2", "0", "0", "0", "0", new byte[]{0}, "Bob Brown", "empty");
        db.insertGroupMessage("emp102", "group_1", "2026/01/01 10:00:00", "group photo" + tag, "2", "7", "image/jpeg", "https://chat-file-attachments.s3.amazonaws.com/g.jpg", "0", "0", new byte[]{0}, "Bob Brown", "empty");
        // the connection is gone by the time the login's resend runs
        new Sendofflinemessage(app);
        new Sendofflineattachment(app);
        new Sendofflinegroupmessage(app);
        new Sendofflinegroupattach(app);
        Run.during(3000);
        assertEquals("2,7", statuses(db, "SELECT messagestatus FROM message WHERE body IN (?, ?) ORDER BY body DESC", "text" + tag, "photo" + tag));
        assertEquals("2,7", statuses(db, "SELECT messagestatus FROM groupmessage WHERE body IN (?, ?) ORDER BY body DESC", "group text" + tag, "group photo" + tag));
    }

    static String statuses(DatabaseHelper db, String sql, String... args) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, args)) {
            List<String> found = new ArrayList<>();
            while (cursor.moveToNext()) found.add(cursor.getString(0));
            return String.join(",", found);
        }
    }

    @Test
    public void keptWhileOfflineIsSentOnLogIn() throws Exception {
        carol();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared", 0).edit().putString("username", "emp102").commit();
        DatabaseInstance.getDbInstance(app).insertMessage("emp102@localhost", CAROL, "2026/01/01 10:00:00", "photo" + tag, "2", "7", "image/jpeg",
                "https://chat-file-attachments.s3.amazonaws.com/photo.jpg", "0", "0", new byte[]{0}, "0");
        ChatActivity chat = openChat();
        chat.typeMessage.setText("offline" + tag);
        chat.sendButton.performClick();
        Run.until("kept unsent", 30000, () -> row(chat, "offline" + tag) != null && row(chat, "offline" + tag).getMessagestatus().equals("2"));

        logIn();
        Run.until("carol gets both", 30000, () -> carolGot.contains("offline" + tag) && carolGot.contains("photo" + tag));
        Run.until("shown as sent", 30000, () -> !row(chat, "offline" + tag).getMessagestatus().equals("2") && !row(chat, "photo" + tag).getMessagestatus().equals("7"));
    }

    @Test
    public void missedWhileLoggedOutComesFromTheArchive() throws Exception {
        carol();
        List<String> elsewhereGot = new CopyOnWriteArrayList<>();
        xmpp("emp102", "xmpp102").addAsyncStanzaListener(p -> elsewhereGot.add("" + ((Message) p).getBody()), MessageTypeFilter.CHAT);
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ChatConnection.mConnection.disconnect();

        Message missed = send("missed" + tag);
        Run.until("archived", 30000, () -> elsewhereGot.contains("missed" + tag));
        shadowOf(network).setActiveNetworkInfo(online);
        app.startService(new Intent(app, ChatConnection.class));
        Run.until("fetched from the archive", 30000, () -> DatabaseInstance.getDbInstance(app).isMessagePresent(missed.getStanzaId()));
    }
}
