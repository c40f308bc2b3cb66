/*
 * Serves read-only queries over the local chat database, choosing what to read from the selection
 * string rather than from the URI. The keys are 'contact', 'message', 'groupchat', 'systemchat',
 * 'chathistory' and 'groupmessage'. The message and group message keys page through 20 rows at a
 * time, taking the page offset from sortOrder and the filter values from selectionArgs. Insert,
 * update and delete report nothing changed, and getType returns null.
 */
package com.solnebex.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

public class ProviderSample extends ContentProvider{

    private DatabaseHelper mDatabase;

    @Override
    public boolean onCreate() {
        // This is the same singleton helper the background tasks use, so every reader and writer
        // shares one database handle.
        mDatabase = DatabaseInstance.getDbInstance(getContext());
        mDatabase.getWritableDatabase();
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Prefixing an empty string turns a null selection into the text "null", so the
        // comparisons cannot throw. A null or unknown key falls through to the builder query at
        // the end.
        if (("" + selection).equalsIgnoreCase("contact")) {
            queryBuilder.setTables("contact");
        }
        else if (("" + selection).equalsIgnoreCase("message")) {

            if(selectionArgs==null) {
                String selectQuery = "SELECT  * FROM message ";
                return db.rawQuery(selectQuery, null);
            }
            else {

                // selectionArgs must supply the four placeholder values in order, for example
                // A,B,B,A to match messages in both directions. With sortOrder "40" the clause
                // becomes LIMIT 40,20, which returns rows 41 to 60, highest conversation id first.
                String selectQuery = "SELECT  * FROM message" + " " + "WHERE (fromjid=? AND tojid=?) OR (fromjid=? AND tojid=?) " + "ORDER BY conversationid DESC limit " + parseOffset(sortOrder) + "," + 20;
                return db.rawQuery(selectQuery, selectionArgs);

            }

        }
        else if (("" + selection).equalsIgnoreCase("groupchat"))
        {
            String selectQuery = "SELECT  * FROM grouphistory ";
            return db.rawQuery(selectQuery, null);
        }
        else if (("" + selection).equalsIgnoreCase("systemchat"))
        {
            String selectQuery = "SELECT  * FROM supporthistory ";
            return db.rawQuery(selectQuery, null);
        }
        else if (("" + selection).equalsIgnoreCase("chathistory"))
        {
            String selectQuery = "SELECT  * FROM chathistory ";
            return db.rawQuery(selectQuery, null);
        }
        else if (("" + selection).equals("groupmessage")) {
            if (selectionArgs == null) {
                String selectQuery = "SELECT  * FROM groupmessage ";
                return db.rawQuery(selectQuery, null);
            } else {

                // Only the group id is bound here, and sortOrder again supplies the page offset.
                String selectQuery = "SELECT  * FROM groupmessage" + " " + "WHERE groupid=? " + "ORDER BY senddate DESC limit " + parseOffset(sortOrder) + "," + 20;
                return db.rawQuery(selectQuery, selectionArgs);

            }
        }



            // Only the 'contact' key sets a table for this query. The selection string is not
            // passed on; projection, selectionArgs and sortOrder are.
            return queryBuilder.query(db, projection, null, selectionArgs, null,
                    null, sortOrder);


    }

    // the paging offset goes into the LIMIT clause, so only a plain number is accepted
    private static long parseOffset(String value) {
        try {
            // For example, " 40 " trims to 40. A null value throws on trim and "abc" throws on
            // parsing, and both give offset 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }



}
