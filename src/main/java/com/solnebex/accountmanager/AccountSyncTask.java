/*
 * Runs after login to set up background work for the app's account, then hands control back to the
 * login screen. On a background thread it schedules a repeating broadcast to CheckPingStatus and
 * turns on syncing for the first account of the app's type. onPostExecute then calls Logindone on
 * the UI thread. The passed Context must be a LoginActivity, since both steps cast it.
 */
package com.solnebex.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solnebex.LoginActivity;
import com.solnebex.R;
import com.solnebex.receiver.CheckPingStatus;

public class AccountSyncTask extends AsyncTask<Void,Void,Void> {

    Context context;

    public AccountSyncTask(Context context) {
        this.context=context;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ((LoginActivity)context).Logindone();
    }

    @Override
    protected Void doInBackground(Void... params) {

        AlarmManager alarmMgr= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context, CheckPingStatus.class);
        PendingIntent alarmIntent=PendingIntent.getBroadcast(context,0,intent,0);
        // The first alarm fires now, then every 30 * 60 * 1000 = 1,800,000 ms (30 minutes), waking
        // the device each time.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30 * 60 * 1000, alarmIntent);

        AccountManager accountmanager= (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts=accountmanager.getAccountsByType(((LoginActivity)context).getString(R.string.auth_type));
        Bundle bundle=new Bundle();
        // Needs at least one account of this type; only the first one is used.
        final Account Loginaccount=new Account(accounts[0].name,((LoginActivity)context).getString(R.string.auth_type));
        Bundle bundle1=new Bundle();
        bundle1.putBoolean("expedited", true);
        bundle1.putBoolean("force", true);
        ContentResolver.requestSync(Loginaccount,((LoginActivity)context).getString(R.string.content_authority),bundle1);
        ContentResolver.setIsSyncable(Loginaccount,((LoginActivity)context).getString(R.string.content_authority), 1);
        ContentResolver.setSyncAutomatically(Loginaccount,((LoginActivity)context).getString(R.string.content_authority),true);
        // The period is in seconds, so 2*60 asks for a sync every two minutes, with empty extras.
        ContentResolver.addPeriodicSync(Loginaccount,((LoginActivity)context).getString(R.string.content_authority),
                bundle, 2*60);

        return null;
    }
}
