/*
 * Loads the chathistory table through the app's content provider into MessageSortlist items on a
 * background thread, then gives the list to an IReadhistory callback on the UI thread. After
 * reading, it rewrites each item's online flag. With a connected network and a non-null
 * ChatConnection.mRoster, the flag becomes "1" or "0" from the roster presence of the contact's
 * bare JID. With no network, every item gets "0". When online but the roster is null, the values
 * read from the "contactonline" column remain.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.interfaces.IReadhistory;
import com.solnebex.structure.MessageSortlist;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jxmpp.jid.impl.JidCreate;

public class Chathistoryread extends AsyncTask<Void, Void, Void> {

/**
 * Filled by doInBackground and handed as-is to the callback; it is cleared at the start of each
 * read.
 */
ArrayList<MessageSortlist> list;
    Context context;
    IReadhistory history;

    public Chathistoryread(Context context, IReadhistory history) {

        Log.d("test", "chat history constructor");
        this.context = context;
        list = new ArrayList<MessageSortlist>();
        this.history = history;
    }
    /**
     * Without a callback the rows are still read and updated, but onPostExecute only logs.
     */
    public Chathistoryread(Context context) {
        this.context = context;
        list = new ArrayList<MessageSortlist>();
        history = null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (history!=null) {
            Log.d("test","returning to activity");
            history.getdata(list);
        }else {
            Log.d("test","history is null");
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor myCursor;
        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri table = Uri.parse(CONTENT_URI + "/chathistory");
        list.clear();
        // The selection argument "chathistory" goes to the provider unchanged; how it filters
        // depends on the provider's query code.
        myCursor = context.getContentResolver().query(table, null,
                "chathistory", null, null);
        if (myCursor != null && myCursor.moveToFirst()) {
            do {
                try {
                    // A row whose column lookup or read throws is logged and skipped, and later
                    // rows still load.
                    MessageSortlist chatHistory = new MessageSortlist();
                    chatHistory.setNotificationcount(myCursor.getString(myCursor.getColumnIndex("unread")));
                    chatHistory.setBody(myCursor.getString(myCursor.getColumnIndex("lastchat")));
                    chatHistory.setFromjid(myCursor.getString(myCursor.getColumnIndex("fromjid")));
                    chatHistory.setTojid(myCursor.getString(myCursor.getColumnIndex("tojid")));

                    chatHistory.setSenddate(myCursor.getString(myCursor.getColumnIndex("lastchatdate")));
                    chatHistory.setType(myCursor.getString(myCursor.getColumnIndex("tojid")));

                    chatHistory.setOnline(myCursor.getString(myCursor.getColumnIndex("contactonline")));
                    chatHistory.setName(myCursor.getString(myCursor.getColumnIndex("contactname")));
                    list.add(chatHistory);
                } catch (Exception e) {
                    Log.d("test","exception on message reading");
                    e.printStackTrace();

                }
            } while (myCursor.moveToNext());
        }
        // A null cursor leaves the list empty, so the callback receives an empty list.
        if (myCursor != null) {
            myCursor.close();
        }

        if (list!=null && list.size() >0) {
            if (isOnline(context)) {
                if (ChatConnection.mRoster != null) {
                    for (int i = 0; i < list.size(); i++) {
                        try {

                            // bareFrom throws on a malformed JID, and that exception, like a
                            // presence failure, marks the contact "0".
                            Presence mPresence = ChatConnection.mRoster.getPresence(JidCreate.bareFrom(list.get(i).getTojid()));
                            if (mPresence.isAvailable()) {

                                list.get(i).setOnline("1");
                            } else {

                                list.get(i).setOnline("0");
                            }
                        } catch (Exception e) {
                            list.get(i).setOnline("0");
                        }
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setOnline("0");
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when an active network exists and reports connected; it does not check
     * that the chat server is reachable.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
