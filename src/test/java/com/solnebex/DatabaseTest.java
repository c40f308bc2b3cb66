package com.solnebex;

import android.app.Application;

import com.solnebex.connections.Grouphistoryinsertion;
import com.solnebex.connections.Grouphistoryread;
import com.solnebex.interfaces.IReadgroups;
import com.solnebex.structure.Grouphistorystructure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A group row through DatabaseHelper and back; chat messages go the same way in ChatTest. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    @Test
    public void groupRowIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Grouphistorystructure group = new Grouphistorystructure();
        group.groupid = "group_1";
        group.groupname = "Team";
        group.fromjid = "emp102";
        group.lastchat = " New Group Added";
        group.lastchatdate = "2026/01/01 10:00:00";
        group.unread = "0";
        group.contactimage = "0";
        group.setGroupmemebers("carol:emp103@localhost");
        new Grouphistoryinsertion(app, "groupmessage").execute(new ArrayList<>(List.of(group))).get();
        List<Grouphistorystructure> read = new ArrayList<>();
        new Grouphistoryread(app, new IReadgroups() {
            public void readdata() {
            }

            public void getdata(ArrayList<Grouphistorystructure> list) {
                read.addAll(list);
            }
        }).execute();
        Run.until("group read back", 30000, () -> !read.isEmpty());
        assertEquals("Team", read.get(0).getGroupname());
        assertEquals("carol:emp103@localhost", read.get(0).getGroupmemebers());
    }
}
