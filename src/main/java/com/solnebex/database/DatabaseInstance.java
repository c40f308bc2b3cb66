/*
 * Hands out one lazily created DatabaseHelper per process; synchronization keeps two concurrent
 * first calls from building two helpers.
 */
package com.solnebex.database;

import android.content.Context;

public class DatabaseInstance {
    private static DatabaseHelper mDatabase;

    public static synchronized DatabaseHelper getDbInstance(Context context){
        if (mDatabase == null){
            mDatabase = new DatabaseHelper(context);
        }
        return mDatabase;
    }
}
