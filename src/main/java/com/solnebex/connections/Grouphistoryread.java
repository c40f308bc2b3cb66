/*
 * Reads the grouphistory table through the app's content provider into Grouphistorystructure
 * objects on a background thread. It hands the list to IReadgroups.getdata on the UI thread when a
 * callback was given. Each row maps image, sender, group id, name, last chat, date, unread count
 * and members.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.interfaces.IReadgroups;
import com.solnebex.structure.Grouphistorystructure;

import java.util.ArrayList;

public class Grouphistoryread extends AsyncTask<Void, Void, Void> {

    ArrayList<Grouphistorystructure> list;
    Context context;
    IReadgroups groups;


    public Grouphistoryread(Context context, IReadgroups groups) {
        this.context = context;
        list = new ArrayList<>();
        list.clear();
        this.groups = groups;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With a null callback the rows are read and then dropped.
        if (groups != null)
            groups.getdata(list);

    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor myCursor;
        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri table = Uri.parse(CONTENT_URI + "/grouphistory");
        list.clear();
        Log.d("test", "reading groupmessage table");


        // The selection "groupchat" goes to the provider unchanged, so its meaning depends on the
        // provider's query code.
        myCursor = context.getContentResolver().query(table, null, "groupchat", null, null);
        if (myCursor != null && myCursor.moveToFirst()) {
            do {
                try {
                    Grouphistorystructure group = new Grouphistorystructure();
                    group.setContactimage(myCursor.getString(myCursor.getColumnIndex("contactimage")));
                    group.setFromjid(myCursor.getString(myCursor.getColumnIndex("fromjid")));
                    group.setGroupid(myCursor.getString(myCursor.getColumnIndex("groupid")));
                    group.setGroupname(myCursor.getString(myCursor.getColumnIndex("groupname")));
                    group.setLastchat(myCursor.getString(myCursor.getColumnIndex("lastchat")));
                    group.setLastchatdate(myCursor.getString(myCursor.getColumnIndex("lastchatdate")));
                    group.setUnread(myCursor.getString(myCursor.getColumnIndex("unread")));
                    group.setGroupmemebers((myCursor.getString(myCursor.getColumnIndex("groupmembers"))));
                    list.add(group);
                } catch (Exception e) {
                    // A row that fails to map is logged and skipped.
                    Log.d("test", "exception on message reading");
                    e.printStackTrace();
                }
            } while (myCursor.moveToNext());
        }
        // A null cursor leaves the list empty, and the callback then receives an empty list.
        if (myCursor != null) {
            myCursor.close();
        }

        return null;
    }
}
