package com.solnebex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.solnebex.accountmanager.AuthenticatorService;
import com.solnebex.connections.ChatConnection;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.syncservice.SyncService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.packet.Ping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void reset() throws Exception {
        Run.reset();
    }

    /** Logs alice in from LoginActivity as a user does and returns the intent it opens. */
    static Intent logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().partnerKey.setText("partner1");
        login.get().userName.setText("alice");
        login.get().password.setText("alice&123");
        login.get().findViewById(R.id.login).performClick();
        return opened(login);
    }

    /** Waits until LoginActivity opens MainActivity and finishes; the system then destroys it. */
    private static Intent opened(ActivityController<LoginActivity> login) {
        Run.until("MainActivity", 30000, () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        assertTrue(login.get().isFinishing());
        login.destroy();
        return shadowOf(login.get()).getNextStartedActivity();
    }

    @Test
    public void loginOpensMainWithRosterContacts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = logIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the stand-in's registration id reached onRegistered, the portal's answer was parsed and stored
        SharedPreferences shared = app.getSharedPreferences("shared", Context.MODE_PRIVATE);
        assertFalse(shared.getString("devicetoken", "").isEmpty());
        assertEquals("Alice Adams", shared.getString("empname", ""));
        assertEquals("Team", shared.getString("group_1", ""));
        // logged in to ejabberd with the account the portal handed out
        assertTrue(ChatConnection.mConnection.isAuthenticated());
        assertEquals("emp101@localhost", ChatConnection.mConnection.getUser().asBareJid().toString());
        assertEquals("alice", AccountManager.get(app).getAccountsByType(app.getString(R.string.auth_type))[0].name);
        assertEquals("Bob Brown", DatabaseUtils.stringForQuery(DatabaseInstance.getDbInstance(app).getReadableDatabase(),
                "SELECT contactname FROM chathistory WHERE tojid = 'emp102@localhost'", null));
    }

    @Test
    public void storedAccountLogsInByItselfAndAlarmAndSyncReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn();
        // the app starts again: the account and what the first login stored are kept
        Run.reset();
        relaunch();
        // the authenticator AuthenticatorService hands out refuses a second account
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.auth_type))[0];
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Bundle[] answer = new Bundle[1];
        IBinder authenticator = Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        IAccountAuthenticator.Stub.asInterface(authenticator).addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { answer[0] = result; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { }
        }, account.type, null, null, new Bundle());
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, answer[0].getInt(AccountManager.KEY_ERROR_CODE));
        // the alarm AccountSyncTask sets fires CheckPingStatus, which brings a dropped connection back
        XMPPTCPConnection dropped = drop();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        awaitReconnect(dropped);
        // the sync AccountSyncTask requests: the system binds SyncService and starts the sync
        assertTrue(ShadowContentResolver.getStatus(account, app.getString(R.string.content_authority)).syncRequests > 0);
        dropped = drop();
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(null, app.getString(R.string.content_authority), account, new Bundle());
        awaitReconnect(dropped);
        // opened again while the connection is up: the server ping that checks it leaves the main thread free
        idle();
        List<Thread> pingedFrom = new CopyOnWriteArrayList<>();
        ChatConnection.mConnection.addStanzaInterceptor(ping -> pingedFrom.add(Thread.currentThread()), ping -> ping instanceof Ping);
        relaunch();
        assertFalse(pingedFrom.isEmpty());
        assertFalse(pingedFrom.contains(Looper.getMainLooper().getThread()));
    }

    private static void relaunch() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("partner1", login.get().partnerKey.getText().toString());
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
    }

    private static void idle() {
        Run.until("idle connection", 30000, () -> ChatConnection.isConnecting && ChatConnection.mConnection.isAuthenticated());
    }

    private static XMPPTCPConnection drop() {
        idle();
        ChatConnection.mConnection.instantShutdown();
        return ChatConnection.mConnection;
    }

    private static void awaitReconnect(XMPPTCPConnection dropped) {
        Run.until("reconnect", 30000, () -> ChatConnection.mConnection != dropped && ChatConnection.mConnection.isAuthenticated());
    }
}
