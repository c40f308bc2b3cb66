/*
 * Deletes or clears chats in the local database on a background thread, with groupType choosing
 * the operation. "groups" deletes groups, "cleargroupchat" deletes group messages and "clearchat"
 * deletes one-to-one messages; any other value deletes support groups. The two clear modes then
 * reset each entry's last-chat preview to "No chats" with "0". The callback gets true after a
 * clear and false after a delete.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Constants;

import java.util.ArrayList;

public class Deletegroup extends AsyncTask<ArrayList<String>,Void,Void> {

    Context context;
    ArrayList<String> deletelist;
    IUpdatenotify updatenotify;
    String groupType;
   private DatabaseHelper mDatabase;

    /**
     * groupType must not be null, because both doInBackground and onPostExecute call
     * equalsIgnoreCase on it.
     */
    public Deletegroup(Context context,ArrayList<String> deletelist,IUpdatenotify updatenotify, String groupType) {
        this.context = context;
        this.groupType = groupType;
        this.updatenotify = updatenotify;
        mDatabase = DatabaseInstance.getDbInstance(context);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        if (updatenotify!=null) {
            Log.d("update", "onpost updatenotify not null ");
            if (groupType.equalsIgnoreCase("cleargroupchat")|| groupType.equalsIgnoreCase("clearchat")) {

                Log.d("update", "onpost updatenotify not null clear chat ");
                updatenotify.update(true);
            }else {
                Log.d("update", "onpost updatenotify not null delete chat");
                updatenotify.update(false);
            }
        }
    }


    @Override
    protected Void doInBackground(ArrayList<String>... params) {
        deletelist = new ArrayList<>();
        deletelist.clear();
        // The ids come from the execute argument; a null argument only logs, and the callback
        // still fires.
        deletelist = params[0];

        if (deletelist!=null) {
            for (int i = 0; i < deletelist.size(); i++) {
                if (groupType.equalsIgnoreCase("groups")) {
                      mDatabase.deleteGroups(deletelist.get(i));
                } else if (groupType.equalsIgnoreCase("cleargroupchat")) {
                    mDatabase.deleteGroupMessages(deletelist.get(i));
                }else if (groupType.equalsIgnoreCase("clearchat")) {
                    // The own JID is the "username" preference followed by Constants.mServiceName,
                    // and the list entry is the peer, so only that pair's messages go.
                    mDatabase.deleteMessage(context.getSharedPreferences("shared",Context.MODE_PRIVATE).getString("username","") +Constants.mServiceName,deletelist.get(i));
                } else {
                    mDatabase.deleteSupportGroups(deletelist.get(i));
                }
            }
            // The preview reset runs as a second pass, after every id in the list has been
            // deleted.
            if (groupType.equalsIgnoreCase("cleargroupchat")|| groupType.equalsIgnoreCase("clearchat")) {
                for (int i=0;i<deletelist.size();i++) {
                    if (groupType.equalsIgnoreCase("cleargroupchat")) {
                        mDatabase.updateGroupLastChat(deletelist.get(i), "No chats", "0");
                    }else if (groupType.equalsIgnoreCase("clearchat")) {
                        mDatabase.updateMessageLastChat(deletelist.get(i), "No chats", "0");
                    }
                }
            }
        }else {
            Log.d("test","delete grouplist is empty");
        }

        return null;
    }
}
