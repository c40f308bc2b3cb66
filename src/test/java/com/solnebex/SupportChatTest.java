package com.solnebex;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.EditText;

import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.SupportChat;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    /** The first message of a support ticket, pushed to carol. */
    static void push(String id) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("messageType", "supportChatMessage");
        push.putExtra("message", "{\"supportChatMessage\":{\"supportId\":\"" + id + "\",\"fromJid\":\"emp101\",\"toJid\":\"emp103\",\"message\":\"hi "
                + id + "\",\"senderName\":\"Agent\",\"receiverName\":\"Carol Clark\",\"sentDate\":\"" + System.currentTimeMillis() + "\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    @Test
    public void pushedSupportMessageShowsThenReplyAndCloseGoToSupportContact() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared", 0).edit().putString("username", "emp103").putString("password", "xmpp103")
                .putString("empname", "Carol Clark").putString("kapchatresource", "Kapchat-test-" + System.nanoTime()).commit();
        String id = "sup" + System.nanoTime();
        push(id);
        Run.until("support flag", 30000, () -> app.getSharedPreferences("shared", 0).getString("supportchat", "").equals("true"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        Run.until("support tab", 30000, () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SupportChat));
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SupportChat).findFirst().get().getView().findViewById(R.id.chatlists);
        Run.until("support tab row", 30000, () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        app.startService(new Intent(app, ChatConnection.class));
        Run.until("login", 30000, () -> ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated());
        List<Message> sent = new CopyOnWriteArrayList<>();
        ChatConnection.mConnection.addStanzaSendingListener(s -> sent.add((Message) s), s -> s instanceof Message && String.valueOf(((Message) s).getBody()).contains(id));
        SupportChatActivity chat = Robolectric.buildActivity(SupportChatActivity.class, open).setup().get();
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.messagelists);
        Run.until("pushed message shown", 30000, () -> messages.getChildCount() == 1);
        ((EditText) chat.findViewById(R.id.typemessage)).setText("reply " + id);
        chat.findViewById(R.id.sendbutton).performClick();
        Run.until("reply sent", 30000, () -> sent.size() == 1);
        assertEquals(id + "@localhost", sent.get(0).getTo().toString());
        assertTrue(sent.get(0).getBody(), sent.get(0).getBody().contains("\"message\":\"reply " + id + "\""));
        Run.until("reply shown", 30000, () -> messages.getChildCount() == 2);

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.closeTicket));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Run.until("ticket closed", 30000, chat::isFinishing);
        assertEquals(id + "@localhost", sent.get(1).getTo().toString());
        assertTrue(sent.get(1).getBody(), sent.get(1).getBody().contains("\"request\":\"CLOSE_CONNECTION\"") && sent.get(1).getBody().endsWith("\"type\":\"supportChatRequest\"}"));
        assertEquals(0, DatabaseInstance.getDbInstance(app).getReadableDatabase().rawQuery("SELECT * FROM supporthistory", null).getCount());
    }

    @Test
    public void aSupportChatAsksForThePermissionsItLacks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle ticket = new Bundle();
        ticket.putString("userjid", "sup" + System.nanoTime() + ",emp101");
        ticket.putString("sendname", "Agent");
        SupportChatActivity chat = Robolectric.buildActivity(SupportChatActivity.class, new Intent(app, SupportChatActivity.class).putExtras(ticket)).setup().get();
        // storage was granted earlier; the microphone still is asked for
        assertTrue(Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(0, chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
