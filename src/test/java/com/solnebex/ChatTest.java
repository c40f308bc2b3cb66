package com.solnebex;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;

import com.solnebex.connections.ChatConnection;
import com.solnebex.structure.messagelist;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String CAROL = "emp103@localhost";
    final String tag = " " + new Random().nextInt(1000000);
    final List<String> carolGot = new CopyOnWriteArrayList<>();
    XMPPTCPConnection carol;

    @After
    public void reset() throws Exception {
        Run.reset();
        if (carol != null) carol.disconnect();
    }

    static XMPPTCPConnection xmpp(String user, String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setXmppDomain("localhost").setHost("localhost").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect().login();
        return c;
    }

    /** The peer: a plain client that answers delivery receipts and records what reaches it. */
    void carol() throws Exception {
        carol = xmpp("emp103", "xmpp103");
        DeliveryReceiptManager.getInstanceFor(carol).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        carol.addAsyncStanzaListener(p -> carolGot.add("" + ((Message) p).getBody()), MessageTypeFilter.CHAT);
    }

    /** The stored account and the service start, as the app's auto log-in does. */
    static void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared", 0).edit().putString("username", "emp102").putString("password", "xmpp102")
                .putString("kapchatresource", "Kapchat-Android-102-" + new Random().nextInt(900000)).commit();
        app.startService(new Intent(app, ChatConnection.class));
        Run.until("bob logged in", 30000, () -> ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated());
    }

    /** ChatActivity as the chat list's adapter opens it. */
    static ChatActivity openChat() {
        Bundle bundle = new Bundle();
        bundle.putString("sendname", "carol");
        bundle.putString("userjid", CAROL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static List<messagelist> rows(ChatActivity chat) {
        return chat.chatMessagelist;
    }

    static messagelist row(ChatActivity chat, String body) {
        for (messagelist m : new ArrayList<>(chat.chatMessagelist)) if (m.getBody().trim().equals(body.trim())) return m;
        return null;
    }

    void send(String text) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom("emp102@localhost"), Message.Type.chat);
        m.setBody(text);
        carol.sendStanza(m);
    }

    @Test
    public void conversationWithCarol() throws Exception {
        carol();
        logIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putString("mainactivity", "stopped").commit();
        ChatActivity chat = openChat();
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
        Run.until("shown delivered", 30000, () -> row(chat, "hello" + tag) != null && row(chat, "hello" + tag).getMessagestatus().equals("9"));
        assertEquals(1, rows(chat).size());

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
    }
}
