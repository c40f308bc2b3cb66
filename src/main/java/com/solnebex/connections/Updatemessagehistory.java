/*
 * Writes message status changes to the local database on a background thread, then tells a
 * listener to refresh. doInBackground takes the first list passed to execute and updates the
 * stored status of each entry by conversation id through the shared DatabaseHelper. onPostExecute
 * then calls update(true) on the listener given to the constructor, on the main thread.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.messagelist;

import java.util.ArrayList;

public class Updatemessagehistory extends AsyncTask<ArrayList<messagelist>,Void,Void> {
    private DatabaseHelper mDatabase;
    ArrayList<messagelist> list;

    Context context;
    IUpdatenotify updatenotify;

    public Updatemessagehistory(Context context,IUpdatenotify notify)
    {
        this.context=context;
        this.updatenotify=notify;

        mDatabase = DatabaseInstance.getDbInstance(context);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // This runs after every background pass, including one where the list was null, so the
        // listener reloads even when nothing was written; Contactlist, for example, answers
        // update(true) by starting a fresh contact read.
        updatenotify.update(true);

    }

    @Override
    protected Void doInBackground(ArrayList<messagelist>... params) {

        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri CONTENT_URI_MESSAGE = Uri.parse(CONTENT_URI + "/message");
        list = new ArrayList<messagelist>();
        list.clear();
        list = params[0];

        if (list != null) {

            Log.d("test","size of insertlist "+list.size());

            for (int i = 0; i < list.size(); i++) {

                // Status is keyed by conversation id, and entries are applied in list order.
                mDatabase.updateMessageStatusByConversationId(list.get(i).getConversationid(),list.get(i).getMessagestatus());


            }


        } else {
            Log.d("test", "insert list is empty");
        }

        return null;
    }
}
