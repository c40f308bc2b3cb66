package com.solnebex;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnebex.animation.SlidingTabLayout;
import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.Chatlist;
import com.solnebex.fragments.Groupchats;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    @Test
    public void tabsChatListUnreadOrderAndPresence() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginTest.logIn()).setup().get();
        ViewGroup tabs = tabs(main);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Contacts", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(1).performClick();
        Run.until("create-group button", 30000, () -> main.mCreateGroup.getVisibility() == View.VISIBLE);
        RecyclerView groups = (RecyclerView) page(main, Groupchats.class).getView();
        Run.until("the login's group listed", 30000, () -> row(groups, "Team") != null);
        tabs.getChildAt(0).performClick();
        Run.until("no create-group button", 30000, () -> main.mCreateGroup.getVisibility() == View.GONE);

        RecyclerView chats = (RecyclerView) page(main, Chatlist.class).getView();
        Run.until("roster contacts listed", 30000, () -> row(chats, "Carol Clark") != null && row(chats, "Bob Brown") != null);

        // bob comes online, writes, and goes offline again
        XMPPTCPConnection bob = Run.peer("emp102", "xmpp102");
        Run.until("bob online", 30000, () -> row(chats, "Bob Brown").findViewById(R.id.online).getVisibility() == View.VISIBLE);
        String text = "hello " + UUID.randomUUID();
        Message message = new Message(JidCreate.from("emp101@localhost"), Message.Type.chat);
        message.setBody(text);
        bob.sendStanza(message);
        Run.until("bob's message on top", 30000, () -> chats.getChildCount() > 0 && text.equals(((TextView) chats.getChildAt(0).findViewById(R.id.lastchat)).getText().toString()));
        assertEquals("Bob Brown", ((TextView) chats.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) chats.getChildAt(0).findViewById(R.id.nounread)).getText().toString());
        // other sessions of bob may be online too: the row follows the roster's presence once this one is gone
        EntityFullJid mine = bob.getUser();
        bob.disconnect();
        Run.until("bob's state follows presence", 30000, () -> !ChatConnection.mRoster.getPresenceResource(mine).isAvailable()
                && (row(chats, "Bob Brown").findViewById(R.id.online).getVisibility() == View.VISIBLE) == ChatConnection.mRoster.getPresence(mine.asBareJid()).isAvailable());
    }

    @Test
    public void storedSupportChatAddsTheSupportTab() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseInstance.getDbInstance(app).insertSupportHistory("support_1", "emp101", "help", "0", "2026/01/01 10:00:00", "0", "Support", "emp101");
        app.getSharedPreferences("shared", Context.MODE_PRIVATE).edit().putString("supportchat", "true").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = tabs(main);
        tabs.getChildAt(2).performClick();
        Run.during(2000);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Support", ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    @Test
    public void createGroupButtonFollowsThePageShown() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tabs(first.get()).getChildAt(1).performClick();
        Run.until("create-group button on Groups", 30000, () -> first.get().mCreateGroup.getVisibility() == View.VISIBLE);
        // backed out from Groups; the app opened again shows Contacts
        first.pause().stop().destroy();
        assertFalse("the closed screen takes no more events", EventBus.getDefault().isRegistered(first.get()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Run.during(1000);
        assertEquals(View.GONE, main.mCreateGroup.getVisibility());
        // on Groups, the first support push adds the Support tab and the pager starts again on Contacts
        tabs(main).getChildAt(1).performClick();
        Run.until("create-group button on Groups", 30000, () -> main.mCreateGroup.getVisibility() == View.VISIBLE);
        SupportChatTest.push("sup" + System.nanoTime());
        Run.until("support tab", 30000, () -> tabs(main).getChildCount() == 3);
        Run.during(1000);
        assertEquals(View.GONE, main.mCreateGroup.getVisibility());
    }

    static ViewGroup tabs(MainActivity main) {
        return (ViewGroup) ((SlidingTabLayout) main.findViewById(R.id.tab)).getChildAt(0);
    }

    static Fragment page(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        return null;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
