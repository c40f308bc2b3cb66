package com.solnebex;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnebex.structure.Loginstructure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddGroupTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    /** The member row showing the given contact name, once it is there. */
    static View memberRow(AddGroupActivity add, String name) {
        RecyclerView list = add.mContactListView;
        View[] row = new View[1];
        Run.until("contact " + name, 30000, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 100000);
            for (int i = 1; i < list.getChildCount(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.memberName)).getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    static void create(AddGroupActivity add) {
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_create).getActionView().findViewById(R.id.doneLayout).performClick();
    }

    @Test
    public void chosenContactsAndNameMakeAGroupShownOnTheGroupsTab() throws Exception {
        ActivityController<MainActivity> screen = new GroupChatTest().login();
        MainActivity main = screen.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        Run.until("create-group button", 30000, () -> main.findViewById(R.id.create_group).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.create_group).performClick();
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.pause().stop();
        memberRow(add, "Bob Brown").findViewById(R.id.selected).performClick();
        String name = "Group " + UUID.randomUUID();
        ((EditText) add.findViewById(R.id.groupName)).setText(name);
        create(add);
        Run.until("group added", 30000, add::isFinishing);
        screen.restart().start().resume();
        GroupChatTest.groupRow(main, name);
        Loginstructure.Groups group = new Gson().fromJson(GroupChatTest.portal("login?partner_key=partner1&username=alice&pass=alice%26123"), Loginstructure.class)
                .getGroups().stream().filter(g -> name.equals(g.getGroupname())).findFirst().get();
        GroupChatTest.portal("delete_group?groupId=" + group.getGroupjid());
        assertEquals("emp101", group.getAdmin());
        assertEquals("Bob Brown:emp102,Alice Adams:emp101", group.getMembers().stream().map(m -> m.getName() + ":" + m.getJid()).collect(Collectors.joining(",")));
    }

    @Test
    public void noNameOrNoMemberIsRefused() {
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        Run.until("name field", 30000, () -> add.mContactListView.getAdapter() != null);
        create(add);
        assertEquals("Please Enter Group Name", ShadowToast.getTextOfLatestToast());
        add.mContactListView.measure(0, 0);
        add.mContactListView.layout(0, 0, 1000, 1000);
        ((EditText) add.findViewById(R.id.groupName)).setText("Nobody");
        create(add);
        assertEquals("Please Select Contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing() && !add.dialog.isShowing());
    }
}
