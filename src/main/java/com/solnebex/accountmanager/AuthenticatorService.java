/*
 * Exposes the app's account authenticator to the system account manager. onBind returns the
 * authenticator's binder only for the authenticator action, and null for any other. Each such bind
 * while an account of the app's type exists also shows a toast. The authenticator is built once
 * per service instance: its second argument is empty if no such account existed at that first bind
 * and "exsist" otherwise, and later binds reuse it.
 */
package com.solnebex.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solnebex.R;

public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private Authenticator getAuthenticator() {

        AccountManager mAccountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] account = mAccountManager.getAccountsByType(getString(R.string.auth_type));

        if (account.length == 0) {
            Log.d("test", " account length " + account.length);
            if (authenticator == null)
                authenticator = new Authenticator(this,"");

            return authenticator;
        } else {
            Log.d("test", " account length is not zero"  );
            Toast.makeText(getApplicationContext()," Only one Kapture Account is supported. ",Toast.LENGTH_LONG).show();
            if(authenticator == null)
            {
                authenticator = new Authenticator(this,"exsist");
            }

            return authenticator;
        }

    }
}
