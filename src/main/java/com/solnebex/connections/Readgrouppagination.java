/*
 * Loads one page of group messages for a group id from the content provider in the background and
 * delivers them to an Igrouppagination callback on the UI thread. doInBackground fills the list
 * field from the cursor, one Groupmessagelist per row, then closes the cursor, and onPostExecute
 * passes that list on. It follows the one-to-one pagination task but uses the groupmessage path, a
 * single selection argument and a sender-name column.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.interfaces.Igrouppagination;
import com.solnebex.structure.Groupmessagelist;

import java.util.ArrayList;

public class Readgrouppagination extends AsyncTask<Void,Void,Void> {
    Context context;
    ArrayList<Groupmessagelist> list;
    Igrouppagination messagelist;
    String groupid="";
    /**
     * Default page size; the constructor always overwrites it with the caller's value, which is
     * sent in the sortOrder position.
     */
    String limit="20";

    public Readgrouppagination( Context context, Igrouppagination messagelist, String groupid,String limit)
    {
        this.context=context;

        list=new ArrayList<Groupmessagelist>();
        this.messagelist = messagelist;
        this.groupid =groupid;
        this.limit =limit;

        Log.d("connection","starting asynctask");

    }



    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A null callback is allowed: the rows are still read and then discarded.
        if(messagelist!=null)
        {
            messagelist.getpaginationmessagelist(list);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri CONTENT_URI_GROUPMESSAGE = Uri.parse(CONTENT_URI + "/groupmessage");
        list.clear();
        Cursor cursor;
        if (groupid!= null) {
            // The group id is the only selection argument; the provider's "groupmessage" selection
            // decides how it is used.
            String [] args = new String []{this.groupid};// where arguments i.e `?`
            cursor  = context.getContentResolver().query(CONTENT_URI_GROUPMESSAGE,
                    null,                                           // projection
                    "groupmessage",     // selection String
                    args,              // selection Where Arguments
                    limit);
        } else {
            // A null groupid queries with no arguments and no limit.
            cursor  = context.getContentResolver().query(CONTENT_URI_GROUPMESSAGE,
                    null,                                          // projection
                    "groupmessage",                      // selection String
                    null,           // selection Where Args
                    null                                    // order by
            );
        }

        if (cursor != null) {
            if (cursor.moveToFirst()){
                do {

                    try{
                        Groupmessagelist content = new Groupmessagelist();
                        content.conversationid = cursor.getString(cursor.getColumnIndex("conversationid"));
                        content.body = cursor.getString(cursor.getColumnIndex("body"));
                        content.fromjid = cursor.getString(cursor.getColumnIndex("fromjid"));
                        content.groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                        content.senddate = cursor.getString(cursor.getColumnIndex("senddate"));
                        content.type = cursor.getString(cursor.getColumnIndex("type"));
                        content.messagestatus = cursor.getString(cursor.getColumnIndex("messagestatus"));
                        content.mime = cursor.getString(cursor.getColumnIndex("mime"));
                        content.mimeurl = cursor.getString(cursor.getColumnIndex("mimeurl"));
                        content.download = cursor.getString(cursor.getColumnIndex("download"));
                        content.downloadpath = cursor.getString(cursor.getColumnIndex("downloadpath"));
                        // The image blob is read for every row, whether or not a downloaded file
                        // exists.
                        content.blob = cursor.getBlob(cursor.getColumnIndex("image"));
                        content.sendername = cursor.getString(cursor.getColumnIndex("sendername"));
                        list.add(content);


                    }
                    catch (Exception e){
                        Log.d("message","exception on message reading");
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return null;
    }


}
