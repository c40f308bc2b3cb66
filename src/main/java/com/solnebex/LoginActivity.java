/*
 * Signs a user in to the chat service and stores what the server sends back. At startup the
 * accounts permission is checked, and once it is granted activitySetup fills the form from a
 * stored account and may log in at once. A login click validates the form, shows the progress
 * dialog and starts push registration. A GcmRegister event then saves the credentials to the
 * "shared" preferences and posts them. The JSON reply is parsed into a Loginstructure, and
 * onParsingResult saves user and group data, adds the account and starts ChatConnection;
 * LoginStatus, Loginerror and network error callbacks finish the flow.
 */
package com.solnebex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnebex.accountmanager.AccountSyncTask;
import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Grouphistoryinsertion;
import com.solnebex.network.INetworkGUI;
import com.solnebex.network.NetworkController;
import com.solnebex.parser.IJsonParser;
import com.solnebex.parser.IJsonParserGUI;
import com.solnebex.parser.JsonParserController;
import com.solnebex.structure.Constants;
import com.solnebex.structure.GcmRegister;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.LoginStatus;
import com.solnebex.structure.Loginerror;
import com.solnebex.structure.Loginstructure;
import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Serves as both the network and the parser callback target, so the login request, its reply and
 * the parse result all come back to this activity.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements INetworkGUI, IJsonParserGUI {
    EditText userName, password, partnerKey;
    ActionBar actionBar;
    /**
     * Progress dialog shown from a valid login click until a result, an error or Logindone
     * dismisses it; it is created in onCreate before anything can show it.
     */
    TransparentProgressDialog dialog;
    /**
     * Holds whichever alert loginclick or signupclick built last; the OK buttons of both dismiss
     * through this field, so they always close the most recent one.
     */
    AlertDialog alertMessage;
    /**
     * Stored accounts of this app's type; null until activitySetup runs, and onParsingResult adds
     * a new account only when this array is empty.
     */
    Account[] account = null;
    /**
     * Set only in activitySetup, so onParsingResult relies on that method having run before a
     * login reply arrives.
     */
    private AccountManager mAccountManager;
    /**
     * Requested with code 1, the request code that onRequestPermissionsResult checks.
     */
    private static String[] PERMISSIONS_GETACCOUNTS = {Manifest.permission.GET_ACCOUNTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // GcmRegister, LoginStatus and Loginerror posts for as long as the activity exists.
        EventBus.getDefault().register(this);
        dialog = new TransparentProgressDialog(this);
        SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor screenEdit = sharedPreferences.edit();
        // Marks the login screen as open in the shared preferences; onDestroy clears this key
        // again.
        screenEdit.putString("loginactivitypage", "present");
        screenEdit.commit();
        userName = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        partnerKey = (EditText) findViewById(R.id.partnerkey);
        Button login_btn = (Button) findViewById(R.id.login);
        actionBarSetup();
        // Runs last because a permission that is already granted calls activitySetup at once,
        // which may fill the fields and start a login that shows the dialog; both must already
        // exist.
        verifyGetAccountPermission(LoginActivity.this);
    }

    /**
     * Only the first stored account is used. When one exists, its partner key, name and password
     * fill the form and loginclick runs immediately, so a returning user is logged in without
     * touching the screen.
     */
    public void activitySetup() {
        mAccountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        account = mAccountManager.getAccountsByType(getString(R.string.auth_type));
        if (account.length != 0) {
            partnerKey.setText(mAccountManager.getUserData(account[0], "partnerkey") + "");
            userName.setText(account[0].name + "");
            password.setText(mAccountManager.getPassword(account[0]) + "");
            loginclick(null);
        }
        // Pressing Enter on a hardware key or the keyboard's Done action also starts a login;
        // returning false leaves the event unconsumed, so default handling still runs.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    loginclick(null);
                }
                return false;
            }
        });
    }

    /**
     * Either asks for the accounts permission with request code 1, whose answer arrives in
     * onRequestPermissionsResult, or runs activitySetup directly when the permission is already
     * granted. Because of the cast, only a LoginActivity may be passed.
     */
    public static void verifyGetAccountPermission(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_GETACCOUNTS, 1
            );
        } else {
            ((LoginActivity) activity).activitySetup();
        }
    }

    public void forgetpassword(View view) {
        Intent intent_forgotPassword = new Intent(this, Forgetpasswordactivity.class);
        startActivity(intent_forgotPassword);
    }

    /**
     * Starts push registration after checking that the device and manifest support it; any failure
     * is only logged. The login request itself is sent later, from the GcmRegister event handler,
     * not from here.
     */
    public void register() {
        try {
            GCMRegistrar.checkDevice(getApplicationContext());
            GCMRegistrar.checkManifest(getApplicationContext());
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("gcm", "exception in gcm registering");
        }
    }

    /**
     * Shared entry point for the login button, the keyboard action and auto-login. The dialog is
     * shown and registration is started only when the form is valid and a network is connected;
     * without a connection an alert is shown instead.
     */
    public void loginclick(View view) {
        boolean result = validateCredentials();
        if (result) {
            if (isOnline(this)) {
                // The check keeps an already visible dialog from being shown again, for instance
                // when auto-login and a click overlap.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                register();
            } else {
                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
                dialog_builder.setTitle("Kapchat");
                dialog_builder.setMessage("Please Check Your Internet Connection ");
                dialog_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertMessage.dismiss();
                    }
                });
                alertMessage = dialog_builder.create();
                alertMessage.show();
            }
        }
    }

    /**
     * Shows a dialog whose text view, inflated from the clickview layout, carries an HTML link for
     * signing up; the OK button closes it through alertMessage.
     */
    public void signupclick(View view) {
        TextView linkText = (TextView) LayoutInflater.from(this).inflate(R.layout.clickview, null).findViewById(R.id.linktext);
        linkText.setClickable(true);
        AlertDialog.Builder dialog_Builder = new AlertDialog.Builder(this);
        dialog_Builder.setTitle("Kapchat");
        linkText.setText(Html.fromHtml("Please visit following link to signup <a href=\"http://www.chatportal.example/login\">http://www.chatportal.example/login</a> "));
        dialog_Builder.setView(linkText);
        dialog_Builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertMessage.dismiss();
            }
        });
        alertMessage = dialog_Builder.create();
        alertMessage.show();
    }

    /**
     * Returns false and flags the field when the user name or password is empty. They are checked
     * in that order, so only the first gap gets flagged. An empty partner key is flagged but still
     * returns true.
     */
    public boolean validateCredentials() {
        if (userName.getText().toString().equalsIgnoreCase("")) {
            userName.setError("Enter username");
            return false;
        } else if (password.getText().toString().equalsIgnoreCase("")) {
            password.setError("Enter password");
            return false;
        } else {
            if (partnerKey.getText().toString().equalsIgnoreCase("")) {
                partnerKey.setError("Enter partnerkey");
            }
        }
        return true;
    }

    public void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on a Loginerror event. The network is checked again so the toast can tell a lost
     * connection apart from any other failure.
     */
    public void loginerror() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isOnline(this)) {
            Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs on a LoginStatus event and reads the static connection held by ChatConnection. When it
     * is authenticated, the account sync runs in the background on the thread pool. Any exception,
     * such as a null connection, is handled like a refused login: the dialog closes, the user name
     * is flagged and the password cleared.
     */
    public void login() {
        try {
            if (ChatConnection.mConnection.isAuthenticated()) {
                AccountSyncTask accountSync = new AccountSyncTask(LoginActivity.this);
                accountSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                userName.setError("Check Again");
                password.setText("");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("check", "exception on accounts ");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            userName.setError("Check Again");
            password.setText("");
        }


    }

    /**
     * A null result or status means the reply was unusable, and a status other than Success means
     * the credentials were refused. Both close the dialog with a toast. Only Success stores data
     * and starts the chat service.
     */
    @Override
    public <T> void onParsingResult(T object, int rseponseCode) {
        Loginstructure result = (Loginstructure) object;
        if (result != null && result.getStatus() != null) {
            if (result.getStatus().equalsIgnoreCase("Success")) {
                Log.d("test", "login success");
                SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit_saveUser = sharedPreferences.edit();
                Log.d("test", "openfire id " + result.getOpenfireid());
                Log.d("test", "openfirepassword received");
                Log.d("cmid", "login activity  " + result.getCmid());
                // These values are committed before the group loop, which reads username back as
                // each row's fromjid and as the prefix that marks the system group.
                edit_saveUser.putString("empname", result.getEmpname());
                edit_saveUser.putString("username", result.getOpenfireid());
                edit_saveUser.putString("password", result.getOpenfirepassword());
                edit_saveUser.putString("cmid", result.getCmid() + "");
                // nextInt(900000) yields 0 to 899999, so adding 100000 always gives a six-digit
                // suffix from 100000 to 999999. With empid 42 the resource ends in -42- followed
                // by such a number.
                edit_saveUser.putString("kapchatresource", "Kapchat-Android-" + result.getEmpid() + "-" + (100000 + new Random().nextInt(900000)));
                edit_saveUser.commit();
                ArrayList<Grouphistorystructure> GroupHistoryList = new ArrayList<Grouphistorystructure>();
                Grouphistoryinsertion groupsync;
                GroupHistoryList.clear();
                // Each group becomes one history row with no unread messages and a marker last
                // message. Its details are also copied into preference keys made by appending a
                // suffix to the group jid.
                if (result.getGroups() != null && result.getGroups().size() != 0) {
                    for (int i = 0; i < result.getGroups().size(); i++) {
                        //New Group
                        Grouphistorystructure object_grouphistory = new Grouphistorystructure();
                        object_grouphistory.contactimage = "0";
                        object_grouphistory.fromjid = getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                        object_grouphistory.groupid = result.getGroups().get(i).getGroupjid();
                        object_grouphistory.groupname = result.getGroups().get(i).getGroupname();
                        object_grouphistory.lastchat = " New Group Added";

                        // Every new row is stamped with the current time as year/month/day
                        // hour:minute:second.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = new Date();
                        String date_string = dateFormat.format(date);
                        object_grouphistory.lastchatdate = date_string;
                        object_grouphistory.unread = "0";
                        ArrayList<Loginstructure.Groups.Members> memberList = new ArrayList<Loginstructure.Groups.Members>();
                        memberList.addAll(result.getGroups().get(i).getMembers());
                        // members are stored as "name:jid" pairs separated by commas
                        String members = null;
                        // Example: members Ann with jid a1 and Bob with jid b2 give Ann:a1,Bob:b2;
                        // a group with no members leaves the string null.
                        for (int j = 0; j < memberList.size(); j++) {
                            if (members == null) {
                                members = memberList.get(j).getName() + ":" + memberList.get(j).getJid();
                            } else {
                                members = members + "," + memberList.get(j).getName() + ":" + memberList.get(j).getJid();
                            }
                        }
                        object_grouphistory.setGroupmemebers(members);
                        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
                        // The stored count is read and written straight back, so an existing count
                        // is kept and a missing one becomes 0. A stored value that is not an
                        // integer makes parseInt throw.
                        int count = Integer.parseInt(sharedpreferences.getString(result.getGroups().get(i).getGroupjid() + "count", "0"));
                        SharedPreferences.Editor edit = sharedpreferences.edit();
                        edit.putString(result.getGroups().get(i).getGroupjid() + "count", count + "");
                        edit.putString(result.getGroups().get(i).getGroupjid() + "taskid", result.getGroups().get(i).getTaskId() + "");
                        edit.putString(result.getGroups().get(i).getGroupjid() + "enquiryid", result.getGroups().get(i).getEnquiryId() + "");
                        // A group whose jid starts with system_ plus the user's id is recorded as
                        // the single systemID and gets no admin key; every other group stores its
                        // admin.
                        if (result.getGroups().get(i).getGroupjid().startsWith("system_" + sharedpreferences.getString("username", ""))) {
                            edit.putString("systemID", result.getGroups().get(i).getGroupjid() + "");
                        } else {
                            edit.putString(result.getGroups().get(i).getGroupjid() + "admin", result.getGroups().get(i).getAdmin());
                        }

                        // The bare group jid, used as a key, maps to the group name.
                        edit.putString(result.getGroups().get(i).getGroupjid() + "", result.getGroups().get(i).getGroupname() + "");
                        edit.putString(result.getGroups().get(i).getGroupjid() + "members", members);
                        edit.commit();
                        GroupHistoryList.add(object_grouphistory);
                    }
                    // All rows go into one background insertion task on the thread pool, and only
                    // when the reply listed at least one group.
                    groupsync = new Grouphistoryinsertion(LoginActivity.this, "groupmessage");
                    groupsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GroupHistoryList);
                }
                // An account is created only on first login, when activitySetup found none. It
                // stores the typed user name and password, with the partner key as user data.
                if (account.length == 0) {
                    String auth_Token = (password.getText().toString()) + "_" + System.currentTimeMillis();

                    final Bundle data = new Bundle();
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, userName.getText().toString());
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.auth_type));
                    data.putString(AccountManager.KEY_AUTHTOKEN, auth_Token);
                    data.putString(AccountManager.KEY_PASSWORD, password.getText().toString());
                    Bundle userData = new Bundle();
                    userData.putString("partnerkey", partnerKey.getText().toString());
                    data.putBundle(AccountManager.KEY_USERDATA, userData);

                    Intent res = new Intent();
                    res.putExtras(data);
                    Account acc = new Account(userName.getText().toString(), getString(R.string.auth_type));
                    // When the add succeeds, the token is set and the same bundle is returned to
                    // the account authenticator caller with RESULT_OK. When AccountManager refuses
                    // it, for example because the account already exists, only a log line results
                    // and login continues.
                    if (mAccountManager.addAccountExplicitly(acc, password.getText().toString(), userData)) {
                        Log.d("account", "Account added");
                        mAccountManager.setAuthToken(acc, getString(R.string.auth_type), auth_Token);
                        setAccountAuthenticatorResult(data);
                        setResult(RESULT_OK, res);
                    } else {
                        Log.d("account", "Account NOT added");
                    }
                }
                // The chat connection service is started whether or not an account was added.
                Intent intent_connectionService = new Intent(this, ChatConnection.class);
                startService(intent_connectionService);
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "check login details", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, "Try after sometime!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only response code 1, the login request, is parsed, and an empty reply is dropped without
     * any further callback. The parser delivers its Loginstructure back through onParsingResult.
     */
    @Override
    public void parseJson(String json, int responseCode) {
        if (responseCode == 1 && !json.equals("")) {
            IJsonParser jsonParser = JsonParserController.invokeParsingk(this, responseCode);
            jsonParser.parseJson(json, Loginstructure.class);
        }
    }

    @Override
    public void netowrkCallback(String response, int responseCode) {
        parseJson(response, responseCode);
    }

    @Override
    public void netowrkErrorCallback(String Response) {
        // Network failures close the dialog and show a busy message; the response text is only
        // logged.
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        Log.d("voucher", Response + "");
        Toast.makeText(this, "Server Busy Please Try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callNetwork(HashMap<String, String> postValues, boolean isFbSignup, int networkId, boolean showDialog) {
        // Only networkId 1 sends a request. The postValues argument is replaced, and the form is
        // rebuilt from the preference keys that logincall writes, plus the device token stored
        // under devicetoken.
        if (showDialog && !dialog.isShowing()) {
            dialog.show();
        }
//        call network with user credentials
        if (networkId == 1) {
            SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
            // the credentials go form-encoded in the POST body, not in the url
            postValues = new HashMap<>();
            postValues.put("partner_key", sharedpreferences.getString("partnerkey", ""));
            postValues.put("username", sharedpreferences.getString("loginname", ""));
            postValues.put("pass", sharedpreferences.getString("loginpass", ""));
            postValues.put("reg_id", sharedpreferences.getString("devicetoken", ""));
            String url = Constants.url + Constants.LoginUrl;
            Log.d("test", "calling url " + Constants.url + Constants.LoginUrl);
            NetworkController networkController = NetworkController.invokeNetwork(this, networkId);
            networkController.request(url, 1, "login", postValues);
        }
    }

    /**
     * Runs on the GcmRegister event, so the login request goes out only after push registration
     * reports back. The trimmed form values are committed before callNetwork reads them from
     * preferences.
     */
    public void logincall() {
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("partnerkey", partnerKey.getText().toString().trim());
        edit.putString("loginname", userName.getText().toString().trim());
        edit.putString("loginpass", password.getText().toString().trim());
        edit.commit();
        callNetwork(null, false, 1, true);
    }

    /**
     * These handlers follow the EventBus naming convention and are delivered on the main thread,
     * so they may touch views directly.
     */
    public void onEventMainThread(Loginerror update) {
        loginerror();

    }

    public void onEventMainThread(LoginStatus update) {
        login();
    }

    public void onEventMainThread(GcmRegister update) {
        logincall();
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the screen marker set in onCreate once the activity stops receiving events.
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("loginactivitypage", "");
        edit.commit();
        super.onDestroy();
    }

    /**
     * Closes the dialog, opens MainActivity and finishes this screen, so Back does not return to
     * the login form.
     */
    public void Logindone() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A denial, or an empty result from an interrupted request, shows a
                // non-cancellable dialog. Its OK button asks again, so the screen keeps asking
                // until the permission is granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activitySetup();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle("Kapchat");
                    dialogBuilder.setMessage("Please allow the permission to use all the features of kapchat ");
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            verifyGetAccountPermission(LoginActivity.this);
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
                break;
            default:
        }
    }
}
