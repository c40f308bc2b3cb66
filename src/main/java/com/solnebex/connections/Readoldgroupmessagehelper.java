/*
 * Reads stored group messages from the content provider in the background and returns them to an
 * IgroupMessagelist callback on the UI thread. With a group id it queries that group's rows with
 * limit "0"; the two-argument constructor leaves the id null, so the query runs with no arguments.
 * Each row becomes a Groupmessagelist, and its image blob is attached only when the downloaded
 * file cannot be found on external storage. The list field is filled in doInBackground and handed
 * over in onPostExecute.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.structure.Groupmessagelist;

import java.io.File;
import java.util.ArrayList;

public class Readoldgroupmessagehelper extends AsyncTask<Void,Void,Void> {
    Context context;
    ArrayList<Groupmessagelist> list;
    IgroupMessagelist messagelist;
    String groupid="";
    /**
     * Sent in the sortOrder position whenever a group id is set; no constructor changes it.
     */
    String limit="0";

    /**
     * Sets groupid to null, which sends doInBackground down the query without selection arguments.
     */
    public Readoldgroupmessagehelper(Context context, IgroupMessagelist messagelist) {
        this.context=context;

        list=new ArrayList<Groupmessagelist>();
        this.messagelist = messagelist;
        this.groupid =null;
    }

    public Readoldgroupmessagehelper( Context context, IgroupMessagelist messagelist, String groupid)
    {
        this.context=context;

        list=new ArrayList<Groupmessagelist>();
        this.messagelist = messagelist;
        this.groupid =groupid;

        Log.d("connection","starting asynctask");

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A null callback is allowed, and the rows read are then dropped.
        if(messagelist!=null)
           {
              messagelist.getgroupmessagelist(list);
           }

    }

    @Override
    protected Void doInBackground(Void... params) {

        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri CONTENT_URI_GROUPMESSAGE = Uri.parse(CONTENT_URI + "/groupmessage");
        list.clear();
        Cursor cursor;
        // The two branches log "other cursor" and "my cursor" so the logs show which query ran.
        if (groupid!= null) {
            String [] args = new String []{this.groupid};// where arguments i.e `?`
            cursor  = context.getContentResolver().query(CONTENT_URI_GROUPMESSAGE,
                    null,                                           // projection
                    "groupmessage",     // selection String
                    args,              // selection Where Arguments
                    limit);
           Log.d("message","other cursor");
        } else {
            cursor  = context.getContentResolver().query(CONTENT_URI_GROUPMESSAGE,
                    null,                                          // projection
                    "groupmessage",                      // selection String
                    null,           // selection Where Args
                    null                                    // order by
            );
            Log.d("message","my cursor");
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

                        // load the stored image only when the downloaded file is missing
                        if(!content.downloadpath.equalsIgnoreCase("0"))
                        {
                            // A path that already starts with the external storage root is used as
                            // it is. Any other path is joined to that root with no separator
                            // added, so "/chat/a.jpg" becomes the root followed by "/chat/a.jpg".
                            if(content.downloadpath.startsWith(Environment.getExternalStorageDirectory().toString()))
                            {
                                File file = new File(content.downloadpath);
                                if(!file.exists())
                                {
                                    content.blob = cursor.getBlob(cursor.getColumnIndex("image"));
                                }
                            }
                            else
                            {
                                File file = new File(Environment.getExternalStorageDirectory()+content.downloadpath);
                                if(!file.exists())
                                {
                                    content.blob = cursor.getBlob(cursor.getColumnIndex("image"));
                                }
                            }
                        }

                        content.sendername = cursor.getString(cursor.getColumnIndex("sendername"));
                        // Unlike the pagination tasks, the receiver name is read as well.
                        content.receiverName = cursor.getString(cursor.getColumnIndex("receivername"));


                        list.add(content);


                    }
                    catch (Exception e){
                        // Errors affect only the current row; the loop continues with the next
                        // one.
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
