/*
 * Stores a batch of group messages on a background thread and can also refresh matching history
 * rows. It then calls IUpdatenotify.update(true) on the UI thread when a callback is set. Each
 * messagelist item goes to insertGroupMessage with all its fields. When a history list was given,
 * each entry goes to insertGroupHistory if status is "groups", or to insertSupportHistory
 * otherwise. Its sender JID is taken from the message at the same index.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Groupmessageinsertionhelper extends AsyncTask<ArrayList<messagelist>, Void, Void> {

    ArrayList<messagelist> list;
    Context context;
    String status;
    private DatabaseHelper mDatabase;
    ArrayList<Grouphistorystructure> chathistory;
    IUpdatenotify notify;

    /**
     * Leaves both chathistory and status null, so only messages are inserted.
     */
    public Groupmessageinsertionhelper(Context context, IUpdatenotify notify) {
        this.context = context;
        this.notify = notify;

        this.mDatabase = DatabaseInstance.getDbInstance(context);
        chathistory = null;
    }

    public Groupmessageinsertionhelper(Context context, IUpdatenotify notify, ArrayList<Grouphistorystructure>chathistory, String status) {
        this.context = context;
        this.notify = notify;
        this.status = status;
        this.mDatabase = DatabaseInstance.getDbInstance(context);
        this.chathistory = chathistory;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Fires whenever a callback is set, even if the message list was null and nothing was
        // inserted.
        if (notify != null) {
            notify.update(true);
        }
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(ArrayList<messagelist>... params) {
        list = new ArrayList<>();
        list.clear();
        // A null argument only logs, and the history pass still runs.
        list = params[0];
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Log.d("notify", "groupmessageinsertion " + new Gson().toJson(list));
                mDatabase.insertGroupMessage(list.get(i).getFromjid(), list.get(i).getTojid(), list.get(i).getSenddate(), list.get(i).getBody(), list.get(i).getType(), list.get(i).getMessagestatus(), list.get(i).getMime(), list.get(i).getMimeurl(), list.get(i).getDownload(), list.get(i).getDownloadpath(), list.get(i).getBlob(), list.get(i).getSendername(),list.get(i).getReceiverName());
            }
        } else {
            Log.d("test", "insert list is empty");
        }


        // Entry i takes its fromjid from message i, so the message list must hold at least as many
        // entries as chathistory, and status must not be null.
        if (chathistory != null && chathistory.size() > 0) {
            for (int i = 0; i < chathistory.size(); i++) {
                if (status.equalsIgnoreCase("groups")) {
                    mDatabase.insertGroupHistory(chathistory.get(i).getGroupid(), list.get(i).getFromjid(), chathistory.get(i).getLastchat(), chathistory.get(i).getUnread(), chathistory.get(i).getLastchatdate(), chathistory.get(i).getContactimage(), chathistory.get(i).getGroupname(), chathistory.get(i).getGroupmemebers());
                } else {
                    mDatabase.insertSupportHistory(chathistory.get(i).getGroupid(), list.get(i).getFromjid(), chathistory.get(i).getLastchat(), chathistory.get(i).getUnread(), chathistory.get(i).getLastchatdate(), chathistory.get(i).getContactimage(), chathistory.get(i).getGroupname(), chathistory.get(i).getGroupmemebers());
                }
            }
        }
        return null;
    }
}
