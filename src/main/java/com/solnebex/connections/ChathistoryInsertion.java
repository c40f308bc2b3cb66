/*
 * Writes a batch of chat-history rows into the local database on a background thread, then reports
 * back on the UI thread. doInBackground inserts each Chathistory through the shared DatabaseHelper
 * and also saves the contact's name in the "shared" preferences, keyed by its tojid. onPostExecute
 * then fires at most one callback, preferring IUpdatenotify over LoginCallHandler. When no
 * IUpdatenotify is set and the "mainactivity" preference is non-empty, it also posts a Chatlist
 * event on EventBus for a listening list.
 */
package com.solnebex.connections;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.Chatlist;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.LoginCallHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChathistoryInsertion extends AsyncTask<ArrayList<Chathistory>, Void, String> {

    ArrayList<Chathistory> list;
    Context context;
    /**
     * Public so a caller can set it after construction; when non-null it wins over readyForLogin
     * and suppresses the Chatlist event.
     */
    public IUpdatenotify notify;
    LoginCallHandler readyForLogin;
    private DatabaseHelper mDatabase;

    /**
     * With neither callback set, completion reaches the UI only through the EventBus Chatlist post
     * in onPostExecute.
     */
    public ChathistoryInsertion(Context context) {

        this.context = context;
        this.mDatabase = DatabaseInstance.getDbInstance(context);
        list = new ArrayList<>();
        notify = null;
        readyForLogin = null;


    }

    public ChathistoryInsertion(Context context, LoginCallHandler readyForLogin) {

        this.context = context;
        this.mDatabase = DatabaseInstance.getDbInstance(context);
        list = new ArrayList<>();
        notify = null;
        this.readyForLogin = readyForLogin;


    }
    public ChathistoryInsertion(Context context, IUpdatenotify notify) {

        this.context = context;
        this.mDatabase = DatabaseInstance.getDbInstance(context);
        list = new ArrayList<>();
        this.notify = notify;
        readyForLogin = null;


    }


    /**
     * The result string is not checked, so the callbacks and the event also run after a failed run
     * that returned "false".
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);



        if (notify!=null) {
            notify.update(true);
        }else if(readyForLogin!=null){
           readyForLogin.getReadyForLogin();
        }

        // Both conditions must hold: no IUpdatenotify, and a non-empty "mainactivity" value in
        // preferences.
        if (notify == null && !context.getSharedPreferences("shared", context.MODE_PRIVATE).getString("mainactivity", "").equalsIgnoreCase("")) {
            Chatlist chatlist = new Chatlist();
            EventBus.getDefault().post(chatlist);
        }

    }

    @SafeVarargs
    @Override
    protected final String doInBackground(ArrayList<Chathistory>... params) {
        try {
            Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
            //inserting list into table
            Uri table = Uri.parse(CONTENT_URI + "/chathistory");
            list = new ArrayList<>();
            list.clear();
            // A null argument makes addAll throw inside the try, so the task returns "false"
            // without touching the database.
            list.addAll(params[0]);

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    mDatabase.insertChatHistory(list.get(i).getTojid(), list.get(i).getFromjid(), list.get(i).getLastchat(), list.get(i).getUnread(),list.get(i).getLastchatdate(),list.get(i).getContactimage(), list.get(i).getName(),list.get(i).getOnline());
                    // Each row also maps tojid to display name in preferences; commit writes
                    // synchronously once per row.
                    SharedPreferences.Editor edit = context.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                    edit.putString("" + list.get(i).getTojid(), "" + list.get(i).getName());
                    edit.commit();
                }

            } else {
                Log.d("teste", "insert list is empty");
            }
        } catch (Exception e) {
            // Any exception stops the loop; rows inserted before it stay in the table and the
            // result is "false".
            e.printStackTrace();
            return "false";
        }


        return "true";
    }
}
