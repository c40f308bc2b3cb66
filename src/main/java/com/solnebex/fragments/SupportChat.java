/*
 * Shows the support chat history in a RecyclerView and reloads it on resume or when a SupportChat
 * object is posted to EventBus. readdata starts a Supporthistoryread task with this fragment as
 * its IReadgroups callback. getdata reverses a non-empty result and installs a fresh adapter. An
 * empty result instead blanks the "supportchat" preference and posts a Customtab event with
 * customtab set to 2. The context captured in onAttach is required by onResume, readdata and
 * getdata.
 */
package com.solnebex.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnebex.MainActivity;
import com.solnebex.R;
import com.solnebex.adapter.Grouphistoryadapter;
import com.solnebex.connections.Supporthistoryread;
import com.solnebex.interfaces.IReadgroups;
import com.solnebex.structure.Customtab;
import com.solnebex.structure.Grouphistorystructure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class SupportChat extends Fragment implements IReadgroups {
    Context context;
    LinearLayoutManager layoutManager;
    RecyclerView listView;
    ActionBar actionBar;
    View mainView;
    ArrayList<Grouphistorystructure> supportChatHistorylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered at the first view creation and unregistered only in onDestroy. A posted
        // SupportChat object triggers a reload.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mainView = LayoutInflater.from(getActivity()).inflate(R.layout.chatscreen, null);
        layoutManager = new LinearLayoutManager(getActivity());
        listView = (RecyclerView) mainView.findViewById(R.id.chatlists);
        listView.setLayoutManager(layoutManager);
        actionBar = ((MainActivity) getActivity()).getactionbar();
        supportChatHistorylist = new ArrayList<>();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All of this app's notifications are cleared before the reload, matching Groupchats.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        readdata();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host activity to be a MainActivity; onCreateView also casts it to call
        // getactionbar.
        context = (MainActivity) activity;
    }

    public void setAdapter() {
        // A new adapter tagged "support" replaces the previous one on every non-empty load.
        Grouphistoryadapter adapter = new Grouphistoryadapter(context, supportChatHistorylist, "support");
        listView.setAdapter(adapter);
    }

    @Override
    public void readdata() {
        Supporthistoryread read = new Supporthistoryread(context, this);
        // The thread pool executor lets this read run alongside other AsyncTasks rather than
        // waiting on the serial queue.
        read.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getdata(ArrayList<Grouphistorystructure> getlist) {
        // A null result changes nothing; only an empty, non-null list takes the else branch below.
        if (getlist != null) {
            if (getlist.size() > 0) {
                supportChatHistorylist.clear();
                ArrayList<Grouphistorystructure> dummygrouplist = new ArrayList<>();
                dummygrouplist.clear();
                // Unlike Groupchats, entries are not filtered, counted or sorted; only their order
                // is reversed.
                dummygrouplist.addAll(getlist);
                Collections.reverse(dummygrouplist);
                supportChatHistorylist.addAll(dummygrouplist);
                setAdapter();
            } else {
                {
                    SharedPreferences.Editor edit_supportchat = context.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                    edit_supportchat.putString("supportchat", "");
                    // commit writes synchronously and on the calling thread, so the value is
                    // stored before the Customtab event is posted.
                    edit_supportchat.commit();

                    Customtab tab = new Customtab();
                    tab.customtab = 2;
                    EventBus.getDefault().post(tab);
                }
            }

        }
    }

    /**
     * Called on the main thread by EventBus for each posted SupportChat object, which restarts the
     * read.
     */
    public void onEventMainThread(SupportChat update) {
        readdata();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
