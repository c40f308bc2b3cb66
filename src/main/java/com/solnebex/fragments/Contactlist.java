/*
 * Shows the contact roster sorted by online state and name, reloading it from local storage
 * whenever the fragment resumes or is told to. rosterlistener calls update(true), which starts a
 * ContactsReadHelper task. Its result arrives in getcontacts, which replaces the contents of
 * contactlist and posts a sort and adapter refresh to the list view. Presenceupdate events patch
 * the status and online flag of matching contacts, and events carrying this class's type trigger a
 * full reload. The adapter is bound once to contactlist, so the list is changed in place rather
 * than replaced.
 */
package com.solnebex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnebex.MainActivity;
import com.solnebex.R;
import com.solnebex.adapter.ContactlistAdapter;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.ContactsReadHelper;
import com.solnebex.connections.Readoldmessagehelper;
import com.solnebex.interfaces.IContactRead;
import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.InsertContact;
import com.solnebex.structure.Presenceupdate;
import com.solnebex.structure.messagelist;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;

public class Contactlist extends Fragment implements IContactRead,IUpdatenotify, IGetMessagelist {
    RecyclerView listview;

    View mainview=null;
    ActionBar actionbar;
    IUpdatenotify notify;
    LinearLayoutManager layoutmanager;
    ContactlistAdapter adapter;
    Context context;
    XMPPConnection connection;
    IContactRead contactread;
    boolean firstime=true;
    ArrayList<InsertContact> contactlist=new ArrayList<InsertContact>();
    ArrayList<messagelist>message_list=new ArrayList<messagelist>();
    Roster roster=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        mainview=LayoutInflater.from(context).inflate(R.layout.chatscreen,null);
        // The guard matters because the view can be rebuilt while the fragment stays registered;
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        layoutmanager = new LinearLayoutManager(context);
        notify = this;
        connection = ChatConnection.mConnection;
        contactread = this;

        listview = (RecyclerView) mainview.findViewById(R.id.chatlists);
        listview.setLayoutManager(layoutmanager);


        actionbar = ((MainActivity) context).getactionbar();
        // The adapter wraps contactlist itself, so getcontacts clears and refills that list
        // instead of assigning a new one.
        adapter = new ContactlistAdapter(context, contactlist);
        listview.setAdapter(adapter);

        return mainview;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void rosterlistener() {
        update(true);

    }

    public void setadapter() {
        // Posting to the view's queue runs the sort and refresh on the main thread, whichever
        // thread calls setadapter.
        listview.post(new Runnable() {
            @Override
            public void run() {
                // Collections.sort is stable, so sorting by name and then by online leaves
                // contacts grouped by online value and alphabetical within each group.
                Collections.sort(contactlist, new Namesort());
                Collections.sort(contactlist, new Namecomparator());

                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads contacts from the database.
        rosterlistener();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context=(MainActivity)activity;
    }

    public void callcounter() {
        new Readoldmessagehelper(context, this);
    }


    @Override
    public void readdata() {
        // Runs on the shared thread pool; the result comes back through getcontacts.
        new ContactsReadHelper(context,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getcontacts(ArrayList<InsertContact> list)
    {
        // A null or empty result keeps the contacts already shown.
        if(list!=null && list.size() !=0)
        {
            contactlist.clear();
            contactlist.addAll(list);



            setadapter();
        }

    }

    @Override
    public void update(Boolean update) {
        // update(false) does nothing. A true value, such as the one Updatemessagehistory sends
        // after its writes, starts a fresh read.
        if(update)
        {
            readdata();
        }

    }

    @Override
    public void getmessagelist(ArrayList<messagelist> messagelist)
    {
        // Keeps a copy ordered by tojid. A null or empty list leaves the previous copy in place.
        if(messagelist!=null && messagelist.size() !=0) {
            message_list.clear();
            message_list.addAll(messagelist);
            Collections.sort(message_list,new Jidcomparator());
        }
    }

    @Override
    public void clearMultiple(Boolean status, ArrayList<String> deleteList) {

    }


    public class Namesort implements Comparator<InsertContact>
    {
        @Override
        public int compare(InsertContact s1, InsertContact s2)
        {
            return s1.contactname.compareTo(s2.contactname);
        }
    }

    public class Namecomparator implements Comparator<InsertContact>
    {
        @Override
        public int compare(InsertContact s1, InsertContact s2)
        {
            return s1.online.compareTo(s2.online);
        }
    }

    public class Jidcomparator implements Comparator<messagelist>
    {
        @Override
        public int compare(messagelist s1, messagelist s2)
        {
            return s1.tojid.compareTo(s2.tojid);
        }
    }

    public void onEventMainThread(Presenceupdate update)
    {
        // Unlike Chatlist, this updates every contact whose email matches, ignoring case, not just
        // the first, and then re-sorts through setadapter.
        for(int i=0;i<contactlist.size();i++)
        {
            if(contactlist.get(i).getContactemail().equalsIgnoreCase(update.getContactid()))
            {
                contactlist.get(i).setContactStatus(update.contactstatus);
                contactlist.get(i).setOnline(update.contactonline);
            }

        }
        setadapter();
    }

    /**
     * onEvent is delivered on the posting thread, unlike the main-thread handlers, and reloads
     * contacts through rosterlistener.
     */
    public void onEvent(Contactlist update)
    {
        rosterlistener();
    }
}
