/*
 * Deletes a batch of conversation ids from a named table in the background and reports the result
 * to one list callback. The constructor copies the ids into the task's own list. doInBackground
 * fetches the shared database helper and calls deleteMultiple. onPostExecute passes the Boolean
 * outcome and the copied ids to the IGetMessagelist callback if one was given, otherwise to the
 * IgroupMessagelist callback.
 */
package com.solnebex.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.interfaces.IgroupMessagelist;

import java.util.ArrayList;

public class KapchatMultipleMessageDelete extends AsyncTask<Void, Void, Boolean> {
    IGetMessagelist ikapchatMessages = null;
    ArrayList<String> conversationIdLists = new ArrayList<>();
    String tableName = "";
    IgroupMessagelist igroupMessagelist = null;
    Context context;

    public KapchatMultipleMessageDelete(Context context, IGetMessagelist ikapchatMessages, IgroupMessagelist igroupMessagelist, ArrayList<String> conversationIdLists, String tableName) {
        this.context = context;
        this.ikapchatMessages = ikapchatMessages;
        // The ids are copied, so later changes to the caller's list do not affect what is deleted
        // or reported.
        this.conversationIdLists.addAll(conversationIdLists);
        this.tableName = tableName;
        this.igroupMessagelist = igroupMessagelist;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            DatabaseHelper mDatabase = DatabaseInstance.getDbInstance(context);
            // An empty id list skips the database call and still returns true.
            if (conversationIdLists != null && conversationIdLists.size() > 0) {
                // Ids with an empty table name return false and delete nothing.
                if (!tableName.equalsIgnoreCase("")) {
                    mDatabase.deleteMultiple(conversationIdLists, tableName);
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the helper or the delete turns into a false result rather than
            // crashing the background thread.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Only one callback is notified; when both are non-null, igroupMessagelist is never
        // called.
        if(ikapchatMessages != null){
            ikapchatMessages.clearMultiple(result,conversationIdLists);
        }else if(igroupMessagelist != null){
            igroupMessagelist.clearMultiple(result,conversationIdLists);
        }
    }
}
