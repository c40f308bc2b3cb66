/*
 * Shows the list of conversations, most recent first, and refreshes it from stored chat history.
 * Each resume clears notifications and starts a Chathistoryread task, whose result comes back
 * through getdata. getdata either fills the empty list or merges entries by tojid, then gives 'no'
 * send dates a fixed early date and sorts newest first before notifying the adapter. EventBus
 * events of this class's type trigger a reload, and Presenceupdate events change one entry's
 * online flag in place. The adapter holds the same list object, so every change is made to
 * chatHistoryList itself.
 */
package com.solnebex.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnebex.MainActivity;
import com.solnebex.R;
import com.solnebex.adapter.Chatadapter;
import com.solnebex.connections.Chathistoryread;
import com.solnebex.interfaces.IReadhistory;
import com.solnebex.structure.MessageSortlist;
import com.solnebex.structure.Presenceupdate;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Chatlist extends Fragment implements IReadhistory
{
    ArrayList<MessageSortlist> chatHistoryList;
    RecyclerView listView;
    View mainView=null;
    LinearLayoutManager layoutManager;
    ActionBar actionBar;
    Chatadapter adapter;
    Context context;
    public static int messaglistsize=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // The guard matters because onCreateView runs again whenever the view is rebuilt, while
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);


            // context is set in onAttach, which the fragment lifecycle runs before onCreateView.
            // It must be a MainActivity for the action bar lookup below.
            mainView=LayoutInflater.from(context).inflate(R.layout.chatscreen,null);
            layoutManager=new LinearLayoutManager(getActivity());
            // A fresh list is built with each view, and setAdapter binds the adapter to this same
            // object, so getdata must change it rather than reassign it.
            chatHistoryList=new ArrayList<MessageSortlist>();
            listView=(RecyclerView)mainView.findViewById(R.id.chatlists);
            listView.setLayoutManager(layoutManager);

        actionBar = ((MainActivity)context).getactionbar();

        actionBar.setShowHideAnimationEnabled(false);


        setAdapter();
            return mainView;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the conversation list dismisses every notification this app has posted.
        mNotificationManager.cancelAll();
        ActionBar ab = ((MainActivity)context).getactionbar();
        if(ab != null && !ab.isShowing())
        {
            ab.show();


        }

        readdata();
    }

    public void setAdapter()
    {
        adapter=new Chatadapter(context,chatHistoryList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context=(MainActivity)activity;
    }

    @Override
    public void readdata()
    {
        Log.d("test","Started reading chathistory");

        // Running on the shared thread pool lets history reads overlap other AsyncTasks instead of
        // queuing behind them; the result arrives through getdata.
        new Chathistoryread(context,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getdata(ArrayList<MessageSortlist> list)
    {
        // A null or empty result leaves the current list as it is.
        if(list!=null && list.size() != 0)
        {
            // The first load fills the list wholesale; later loads merge into it.
            if (chatHistoryList.size() == 0)
            {

                chatHistoryList.clear();
                for (int i = 0; i < list.size(); i++) {
                    chatHistoryList.add(list.get(i));

                }
                // Sorting by name first matters because Collections.sort is stable. For example,
                // two chats whose date is 'no' both get the same early date below and stay
                // alphabetical after the date sort.
                Collections.sort(chatHistoryList, new Namesort());
                for (int i = 0; i < chatHistoryList.size(); i++) {

                    // A send date of 'no' is replaced with a fixed early date, so such chats parse
                    // and sort after every real date.
                    if (chatHistoryList.get(i).getSenddate().trim().toLowerCase().equalsIgnoreCase("no")) {
                        chatHistoryList.get(i).setSenddate("1993/03/15 08:30:33");
                    }
                }

                try
                {
                    // If the comparator throws, the list is written to the log as JSON and the
                    // adapter is still notified.
                    Collections.sort(chatHistoryList, new StringDateComparator()); // latest first
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.d("test","chat history list " +new Gson().toJson(chatHistoryList));
                }
                adapter.notifyDataSetChanged();
            } else
                {
                // Merge: each incoming entry replaces the first existing entry whose tojid
                // matches, ignoring case; unmatched entries are appended. For example, existing
                // [a, b] plus incoming [B', c] gives [a, B', c].
                Boolean status=true;



                for(int i=0;i<list.size();i++)
                    {
                    status=true;
                    for(int j=0;j<chatHistoryList.size();j++)
                    {
                        if(chatHistoryList.get(j).getTojid().equalsIgnoreCase(list.get(i).getTojid()))
                        {
                            chatHistoryList.set(j,list.get(i));
                            status=false;
                            break;
                        }
                        else
                        {
                            status=true;
                        }
                    }

                    if(status)
                    {
                        chatHistoryList.add(list.get(i));
                    }
                }


                // Entries taken from the new result still carry their raw dates, so the 'no'
                // replacement runs again before sorting.
                for (int i = 0; i < chatHistoryList.size(); i++) {

                    if (chatHistoryList.get(i).getSenddate().trim().toLowerCase().equalsIgnoreCase("no")) {
                        chatHistoryList.get(i).setSenddate("1993/03/15 08:30:33");
                    }
                }

                try {
                    // There is no name sort in this branch, so entries with equal dates keep the
                    // order left by the merge.
                    Collections.sort(chatHistoryList, new StringDateComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
                    }
        }
    }

    /**
     * Orders newest first. It returns -1 when lhs is later, 0 for the same time and 1 otherwise.
     */
    class StringDateComparator implements Comparator<MessageSortlist> {


        /**
         * Each sort call in getdata creates a new comparator, so every sort gets its own
         * formatter.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs)
        {
            // Both dates start as the current time. A value that fails to parse, and is not
            // handled below, therefore compares as now.
            Date datelhs=new Date();
            Date daterhs=new Date();

            try
            {
                datelhs=dateFormat.parse(lhs.getSenddate());
                daterhs=dateFormat.parse(rhs.getSenddate());

            } catch (Exception e)
            {
                e.printStackTrace();
                // If parsing fails and lhs is 'no', lhs gets the early date. Otherwise rhs gets
                // the early date, even when rhs parsed correctly, and lhs keeps its parsed value
                // or the current time.
                try
                {
                    if(lhs.getSenddate().trim().toLowerCase().equalsIgnoreCase("no"))
                    {
                        datelhs=dateFormat.parse("1993/03/15 08:30:33");
                    }
                    else
                    {
                        daterhs=dateFormat.parse("1993/03/15 08:30:33");
                    }

                } catch (Exception e1)
                {

                }

            }

            if(datelhs.getTime()>daterhs.getTime())
            {
                return -1;
            }
            else if(datelhs.getTime()==daterhs.getTime())
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }

    class SortNoComparator implements Comparator<MessageSortlist> {
        @Override
        public int compare(MessageSortlist lhs, MessageSortlist rhs) {
            return lhs.sortNo.compareTo(rhs.sortNo);
        }
    }


    public class Namesort implements Comparator<MessageSortlist>
    {
        @Override
        public int compare(MessageSortlist s1, MessageSortlist s2)
        {
            return s1.name.compareTo(s2.name);
        }
    }

    public class Namecomparator implements Comparator<MessageSortlist>
    {
        @Override
        public int compare(MessageSortlist s1, MessageSortlist s2)
        {
            return s1.online.compareTo(s2.online);
        }
    }

    /**
     * Posting a Chatlist instance on the EventBus makes this fragment reload history on the main
     * thread.
     */
    public void onEventMainThread(Chatlist update)
    {
        readdata();
    }

    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Presenceupdate update)
    {
        for(int i=0;i<chatHistoryList.size();i++)
        {
            // Only the first entry whose tojid matches, ignoring case, gets the new online flag,
            // and the list is not re-sorted.
            if(chatHistoryList.get(i).getTojid().equalsIgnoreCase(update.getContactid()))
            {
                chatHistoryList.get(i).setOnline(update.contactonline);
                break;
            }
        }
        // The adapter is notified even when no entry matched.
        adapter.notifyDataSetChanged();

    }
}
