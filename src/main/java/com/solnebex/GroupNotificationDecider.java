/*
 * Reads the "mainactivity" entry from the private "shared" preferences, defaulting to empty, and
 * logs an empty message under "test" whichever branch matches; it sets no layout and starts
 * nothing.
 */
package com.solnebex;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class GroupNotificationDecider extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity","").equalsIgnoreCase("")){

            Log.d("test", "");
        }
        else if((getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity","").equalsIgnoreCase(""))){
            Log.d("test","");
        }
        else{
            Log.d("test","");
        }



    }

}
