/*
 * Applies a batch of contact status changes to the local database on a background thread. The
 * caller executes the task with one list. doInBackground walks that list and writes each contact's
 * status and online flag through the shared DatabaseHelper, keyed by contact email. Completion
 * does nothing beyond the base callback.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.InsertContact;

import java.util.ArrayList;

public class Updatecontacts extends AsyncTask<ArrayList<InsertContact>,Void,Void> {
    private DatabaseHelper mDatabase;
    ArrayList<InsertContact> list;

    Context context;
    IUpdatenotify updatenotify;

    public Updatecontacts(Context context,IUpdatenotify notify)
    {
        this.context=context;
        this.updatenotify=notify;

        // The helper comes from the process-wide singleton, so this task shares one database
        // handle with the provider and the other tasks.
        mDatabase = DatabaseInstance.getDbInstance(context);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    @Override
    protected Void doInBackground(ArrayList<InsertContact>... params) {

        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri INSERT_CONTACT = Uri.parse(CONTENT_URI + "/contact");
        list = new ArrayList<InsertContact>();
        list.clear();
        // Only the first argument is used. A null list is logged and nothing is written.
        list = params[0];

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {

                // Entries are written one at a time in list order, each keyed by the contact's
                // email.
                mDatabase.updateContactStatus(list.get(i).getContactemail(), list.get(i).getContactStatus(), list.get(i).getOnline());
            }


        } else {
            Log.d("test", "insert list is empty");
        }

        return null;
    }
}
