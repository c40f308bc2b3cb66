/*
 * Reads contact rows from the app's content provider into InsertContact objects on a background
 * thread and passes the list to IContactRead.getcontacts on the UI thread. Each row maps email,
 * name, status, image and the online flag.
 */
package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.solnebex.interfaces.IContactRead;
import com.solnebex.structure.InsertContact;

import java.util.ArrayList;

public class ContactsReadHelper extends AsyncTask<Void,Void,Void> {
    ArrayList<InsertContact> list = null;
    Context context;
    IContactRead read;

    public ContactsReadHelper(Context context, IContactRead read) {
        this.context = context;
        this.read = read;
        list = new ArrayList<>();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called without a null check on read; it receives an empty list when context is null, the
        // cursor is null or no rows match.
        read.getcontacts(list);
    }

    @Override
    protected Void doInBackground(Void... params) {

        Cursor cursor;
        Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
        Uri table = Uri.parse(CONTENT_URI+"/contact");
        list.clear();
        if (context!=null) {
            // The selection "contact" goes to the provider unchanged, so its meaning depends on
            // the provider's query code.
            cursor = context.getContentResolver().query(table, null, "contact", null, null);
            if (cursor!=null && cursor.moveToFirst()) {
                do {
                    try {
                        InsertContact contact = new InsertContact();
                        contact.setContactemail(cursor.getString(cursor.getColumnIndex("contactemail")));
                        contact.setContactname(cursor.getString(cursor.getColumnIndex("contactname")));
                        contact.setContactStatus(cursor.getString(cursor.getColumnIndex("status")));
                        contact.setContactimage(cursor.getString(cursor.getColumnIndex("contactimage")));
                        contact.setOnline(cursor.getString(cursor.getColumnIndex("contactonline")));
                        list.add(contact);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }while (cursor.moveToNext());
            }
            // Closing happens after the loop, whether or not any row was read.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
