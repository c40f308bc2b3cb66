/*
 * Shows the group chat history in a RecyclerView and reloads it each time the fragment resumes or
 * a Groupchats object is posted to EventBus. readdata starts a Grouphistoryread task with this
 * fragment as its IReadgroups callback. getdata drops entries without a group name, reverses the
 * order and tags each entry with an unread count, a favourite flag and a priority read from the
 * "shared" preferences. It then sorts by priority and installs a fresh adapter. onAttach must run
 * before onResume, because the context it stores is used for notifications, preferences and the
 * task.
 */
package com.solnebex.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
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
import com.solnebex.adapter.Chatadapter;
import com.solnebex.adapter.Grouphistoryadapter;
import com.solnebex.connections.Grouphistoryread;
import com.solnebex.interfaces.IReadgroups;
import com.solnebex.structure.Grouphistorystructure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Groupchats extends Fragment implements IReadgroups {

    Context context;
    View convertView;
    LinearLayoutManager layoutManager;
    RecyclerView listView;
    Chatadapter adapter;
    ActionBar actionBar;
    ArrayList<Grouphistorystructure> groupHistoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chatscreen, null);
        // Registered at the first view creation and unregistered only in onDestroy. Any Groupchats
        // object posted to EventBus makes this list reload.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        layoutManager = new LinearLayoutManager(getActivity());
        listView = (RecyclerView) convertView.findViewById(R.id.chatlists);
        listView.setLayoutManager(layoutManager);
        actionBar = ((MainActivity) getActivity()).getactionbar();
        groupHistoryList = new ArrayList<>();
        return convertView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host activity is a MainActivity; onCreateView relies on the
        // same host for getactionbar.
        context = (MainActivity) activity;

    }

    @Override
    public void onResume() {
        // cancelAll removes every notification this app has posted, not only group ones, before
        // the list is reloaded.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        readdata();
        super.onResume();
    }

    public void setadapter() {
        // A new adapter is built on every successful load rather than notifying the old one; the
        // "groups" string is passed through to the adapter unchanged.
        Grouphistoryadapter adapter = new Grouphistoryadapter(context, groupHistoryList, "groups");
        listView.setAdapter(adapter);
    }

    @Override
    public void readdata() {
        // Running on the thread pool executor lets this read run in parallel with other AsyncTasks
        // instead of queuing behind them on the serial executor.
        Grouphistoryread chat = new Grouphistoryread(context, this);
        chat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getdata(ArrayList<Grouphistorystructure> getlist) {
        // A null or empty result leaves the previous list and adapter on screen untouched.
        if (getlist != null) {
            if (getlist.size() > 0) {
                groupHistoryList.clear();
                int count;
                ArrayList<Grouphistorystructure> dummyGroupHistoryList = new ArrayList<>();
                dummyGroupHistoryList.clear();
                for (int i = 0; i < getlist.size(); i++) {
                    // Entries whose group name is null are skipped, so they never get a priority
                    // and never reach the adapter.
                    if (getlist.get(i).getGroupname() != null) {
                        dummyGroupHistoryList.add(getlist.get(i));
                    }
                }
                // Reversing flips the order the task delivered; because the later sort is stable,
                // this reversed order survives within each priority band.
                Collections.reverse(dummyGroupHistoryList);
                for (int i = 0; i < dummyGroupHistoryList.size(); i++) {
                    // Both values are stored as strings under the group id plus a "count" or
                    // "favourite" suffix and default to "0" when the key is absent.
                    count = Integer.parseInt(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString(dummyGroupHistoryList.get(i).getGroupid() + "count", "0"));
                    int favourite = Integer.parseInt(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString(dummyGroupHistoryList.get(i).getGroupid() + "favourite", "0"));
                    dummyGroupHistoryList.get(i).setUnread("" + count);
                    dummyGroupHistoryList.get(i).setFavourite("" + favourite);
                    // For example, count 3 with favourite 1 gives "1", count 3 with favourite 0
                    // gives "2", and count 0 gives "4" whatever the favourite value.
                    if (count != 0 && favourite != 0) {
                        dummyGroupHistoryList.get(i).setPriority("1");
                    } else if (count != 0 && favourite == 0) {
                        dummyGroupHistoryList.get(i).setPriority("2");
                    } else {
                        dummyGroupHistoryList.get(i).setPriority("4");
                    }
                }
                groupHistoryList.addAll(dummyGroupHistoryList);
                // Collections.sort is stable, so groups with equal priority keep their reversed
                // relative order.
                Collections.sort(groupHistoryList, new Prioritysort());
                setadapter();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this handler on the main thread, so the task is started from the UI thread
     * as AsyncTask requires.
     */
    public void onEventMainThread(Groupchats update) {
        readdata();
    }

    public class Prioritysort implements Comparator<Grouphistorystructure> {

        @Override
        public int compare(Grouphistorystructure lhs, Grouphistorystructure rhs) {
            // The priorities are compared as strings; this orders "1" < "2" < "4" correctly only
            // because each priority is a single digit.
            return lhs.priority.compareTo(rhs.priority);
        }
    }

}
