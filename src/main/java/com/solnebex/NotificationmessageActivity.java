/*
 * Shows a waiting screen that starts and binds the chat connection service, then moves on to
 * MainActivity once a connection-login broadcast arrives. onCreate registers the receiver before
 * starting the service, so it is already listening when the service begins. The receiver starts
 * MainActivity and finishes this activity, and the service connection callbacks only log.
 */
package com.solnebex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.solnebex.connections.ChatConnection;

public class NotificationmessageActivity extends AppCompatActivity {
ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationmessage);
        actionbar=getSupportActionBar();
        actionbar.hide();
        // The receiver is an inner class so it can reach this activity to start MainActivity and
        // finish it.
        BroadcastReceiver listener = new Connectionloginlistener();
        registerReceiver(listener, new IntentFilter("com.solnebex.connectionloginlistener"));

        // Starting the service as well as binding it keeps it running after this activity unbinds
        // or finishes. BIND_AUTO_CREATE creates it if the start has not done so yet.
        Intent chatIntent = new Intent(this, ChatConnection.class);
        startService(chatIntent);
        //This is important: bind to the service!
        bindService(chatIntent, serviceconnection,
                Context.BIND_AUTO_CREATE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notificationmessage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }
    private ServiceConnection serviceconnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {


        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

            Log.d("test", "service is disconnected");
        }
    };


    public class Connectionloginlistener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("test","splash connection reached");
            // Finishing right after the start removes this screen from the back stack, so Back
            // from MainActivity does not return here.
            Intent intent1=new Intent(NotificationmessageActivity.this,MainActivity.class);
            startActivity(intent1);
            NotificationmessageActivity.this.finish();

        }
    }

}
