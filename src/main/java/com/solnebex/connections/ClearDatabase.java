/*
 * Empties five local message and history tables on a background thread by calling deleteTables on
 * the shared DatabaseHelper once per name, in the listed order. There is no callback, so the
 * caller learns of completion only through AsyncTask's own API.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;

import java.util.ArrayList;

public class ClearDatabase extends AsyncTask<Void,Void,Void> {

    Context context;
    ArrayList<String> tablename;
    private DatabaseHelper mDatabase;


    public ClearDatabase(Context context) {
        this.context = context;
        tablename = new ArrayList<>();
        tablename.add("message");
        tablename.add("chathistory");
        tablename.add("grouphistory");
        tablename.add("groupmessage");
        tablename.add("supporthistory");
        this.mDatabase = DatabaseInstance.getDbInstance(context);


    }

    @Override
    protected Void doInBackground(Void... params) {
        if (tablename!=null){
            // An exception in one deletion ends the task, and the tables later in the list are
            // left untouched.
            for (int i=0;i<tablename.size();i++){
                    mDatabase.deleteTables(tablename.get(i));
            }
        }
        return null;
    }
}
