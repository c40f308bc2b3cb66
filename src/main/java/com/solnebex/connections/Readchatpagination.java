/*
 * Loads one page of one-to-one messages from the app's content provider on a background thread and
 * hands the rows to an Ipaginationmessage callback on the UI thread. doInBackground queries the
 * message URI, turns each cursor row into a messagelist object, and closes the cursor.
 * onPostExecute then passes the filled list to getpaginationlist. The list field is the only state
 * the two steps share, and AsyncTask runs them in that order.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.interfaces.Ipaginationmessage;
import com.solnebex.structure.Constants;
import com.solnebex.structure.messagelist;

import java.util.ArrayList;

public class Readchatpagination extends AsyncTask<Void,Void,Void> {
    Context context;
    ArrayList<messagelist> list;
    Ipaginationmessage messagelist;
    String tojid="";
    /**
     * Kept as a string because it is passed straight to the provider in the query's sortOrder
     * position; how it is applied there is up to the provider.
     */
    String limit="20";

    public Readchatpagination( Context context, Ipaginationmessage messagelist, String tojid,String limit)
    {
        this.context=context;

        list=new ArrayList<>();
        this.messagelist = messagelist;
        this.tojid=tojid;
        this.limit =limit;

        Log.d("connection","starting asynctask");

    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called even when the query returned nothing, with an empty list; the callback must not
        // be null, since this call does not check it.
        messagelist.getpaginationlist(list);


    }



    @Override
    protected Void doInBackground(Void... params) {

        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri CONTENT_URI_MESSAGE = Uri.parse(CONTENT_URI + "/message");
        list.clear();
        Cursor cursor;
        if (tojid!= null) {

            // The four selection arguments run peer JID, own JID, own JID, peer JID, where own JID
            // is the saved username plus the service name; the provider's "message" selection
            // decides how they are matched.
            String [] args = new String []{this.tojid,context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName,context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName,this.tojid};// where arguments i.e `?`
            cursor = context.getContentResolver().query(CONTENT_URI_MESSAGE,
                    null,                                        // projection
                            "message",   // selection String
                        args,        // selection Where Arguments
                    limit);
        } else {
            // A null tojid queries with no arguments and no limit, so whatever the provider
            // returns for that case becomes the page.
            cursor = context.getContentResolver().query(CONTENT_URI_MESSAGE,
                   null,                                        // projection
                    "message",                      // selection String
                    null,           // selection Where Args
                    null                                // order by
                   );
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    // A row that fails to read is logged and skipped, and the loop goes on to the
                    // next row.
                    try {
                        messagelist content = new messagelist();
                        content.conversationid = cursor.getString(cursor.getColumnIndex("conversationid"));
                        content.body = cursor.getString(cursor.getColumnIndex("body"));
                        content.fromjid = cursor.getString(cursor.getColumnIndex("fromjid"));
                        content.tojid = cursor.getString(cursor.getColumnIndex("tojid"));
                        content.senddate = cursor.getString(cursor.getColumnIndex("senddate"));
                        content.type = cursor.getString(cursor.getColumnIndex("type"));
                        content.messagestatus = cursor.getString(cursor.getColumnIndex("messagestatus"));
                        content.mime = cursor.getString(cursor.getColumnIndex("mime"));
                        content.mimeurl = cursor.getString(cursor.getColumnIndex("mimeurl"));
                        content.download = cursor.getString(cursor.getColumnIndex("download"));
                        content.downloadpath = cursor.getString(cursor.getColumnIndex("downloadpath"));
                        content.blob = cursor.getBlob(cursor.getColumnIndex("image"));
                        content.stanzaid = cursor.getString(cursor.getColumnIndex("stanzaid"));
                        list.add(content);


                    } catch (Exception e) {
                        Log.d("message", "exception on message reading");
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // Closed only after every row has been copied into plain objects, so nothing in the
            // list refers to the cursor.
            cursor.close();
        }
        return null;
    }




}
