/*
 * Inserts group or support chat-history rows on a background thread, with status choosing the
 * target. "groupmessage" goes to insertGroupHistory and any other value to insertSupportHistory;
 * rows with an empty group name are skipped. After a successful run, the group case calls
 * IUpdatenotify.update(true) or, without a callback, posts a Groupchats event. The support case
 * posts a SupportChat event. While the "supportchat" preference is still empty, it also posts a
 * Customtab for tab 3 and sets the preference to "true" so later runs skip that step.
 */
package com.solnebex.connections;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.Groupchats;
import com.solnebex.fragments.SupportChat;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Customtab;
import com.solnebex.structure.Grouphistorystructure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Grouphistoryinsertion extends AsyncTask<ArrayList<Grouphistorystructure>, Void, String> {
    ArrayList<Grouphistorystructure> list;
    Context context;
    String status;
    private DatabaseHelper mDatabase;
    IUpdatenotify Iupdate;

    /**
     * Without Iupdate, group-history results reach the UI only through the Groupchats event.
     */
    public Grouphistoryinsertion(Context context, String status) {
        this.context = context;
        this.mDatabase = DatabaseInstance.getDbInstance(context);
        list = new ArrayList<>();
        this.status = status;
        Iupdate = null;

    }
        public Grouphistoryinsertion(Context context, String status,IUpdatenotify Iupdate) {
            this.context = context;
            this.mDatabase = DatabaseInstance.getDbInstance(context);
            list = new ArrayList<>();
            this.status = status;
            this.Iupdate = Iupdate;

        }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // doInBackground returns null on any exception and "yes" otherwise, so a failed run posts
        // no event and calls no callback.
        if (s!=null) {

            if(status.equalsIgnoreCase("groupmessage")){
                if (Iupdate==null) {
                    Groupchats  chats = new Groupchats();
                    EventBus.getDefault().post(chats);
                }else {
                    Iupdate.update(true);
                }


            }else {

                SupportChat  chats = new SupportChat();
                EventBus.getDefault().post(chats);
                // Acts as a one-time flag: only the first successful support insert switches to
                // tab 3, because the preference is then set to "true".
                if (context.getSharedPreferences("shared", context.MODE_PRIVATE).getString("supportchat", "").equalsIgnoreCase("")) {
                    Customtab customtab = new Customtab();
                    customtab.setCustomtab(3);
                    EventBus.getDefault().post(customtab);
                    SharedPreferences.Editor notiedit = context.getSharedPreferences("shared", context.MODE_PRIVATE).edit();
                    notiedit.putString("supportchat", "true");
                    notiedit.commit();
                }
            }
        }



    }

    @SafeVarargs
    @Override
    protected final String doInBackground(ArrayList<Grouphistorystructure>... params) {
        list = new ArrayList<>();
        list.clear();
        list.addAll(params[0]);
        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (status.equalsIgnoreCase("groupmessage")){
                           // A null group name throws here, which ends the batch with a null
                           // result; rows inserted before it remain.
                           if (!list.get(i).getGroupname().equalsIgnoreCase("")){
                        mDatabase.insertGroupHistory(list.get(i).getGroupid(), list.get(i).getFromjid(), list.get(i).getLastchat(), list.get(i).getUnread(),list.get(i).getLastchatdate(), list.get(i).getContactimage(),list.get(i).getGroupname(),list.get(i).getGroupmemebers());
                    }
                    }else {
                        if (!list.get(i).getGroupname().equalsIgnoreCase("")){
                            mDatabase.insertSupportHistory(list.get(i).getGroupid(), list.get(i).getFromjid(), list.get(i).getLastchat(), list.get(i).getUnread(),list.get(i).getLastchatdate(), list.get(i).getContactimage(),list.get(i).getGroupname(),list.get(i).getGroupmemebers());
                        }
                    }
                }

            } else {
                Log.d("teste", "insert group list is empty");
            }
        } catch (Exception e) {
            Log.d("test","exception on insertion");
            e.printStackTrace();
            return null;
        }


        return "yes";
    }
}
