/*
 * Keeps one shared XMPP connection alive for the app as a sticky Android service: it connects,
 * logs in, takes in chat messages and receipts, stores them through background helper tasks and
 * tells open screens through EventBus. The start path is onStartCommand to connect(), which
 * launches KapchatConnectAsynctask; the listener that task adds then runs connected() (roster
 * setup and login) and authenticated() (presence, receipts, pending offline sends, archive
 * catch-up). Incoming chat stanzas go through addpacketlistener to showmessage, and archived ones
 * through insertBulkMessage; both hand rows to MessageinsertionHelper. The static mConnection,
 * mRoster and isConnecting are shared across threads and callbacks. SharedPreferences files
 * "shared" and "kapchatpreference" carry the login data, screen flags, a growing reply timeout,
 * the last logout time and receipts that could not be sent.
 */
package com.solnebex.connections;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.solnebex.ChatActivity;
import com.solnebex.GroupchatActivity;
import com.solnebex.OfflineGCMGroupAdd;
import com.solnebex.Sendofflineattachment;
import com.solnebex.Sendofflinegroupattach;
import com.solnebex.Sendofflinegroupmessage;
import com.solnebex.Sendofflinemessage;
import com.solnebex.SupportChatActivity;
import com.solnebex.fragments.Chatlist;
import com.solnebex.interfaces.IConnectionResponse;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.Iupdatemessagestatus;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Customprovider;
import com.solnebex.structure.InsertContact;
import com.solnebex.structure.LoginCallHandler;
import com.solnebex.structure.LoginStatus;
import com.solnebex.structure.Messageack;
import com.solnebex.structure.Messageackparse;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.PersonalStatus;
import com.solnebex.structure.Presenceupdate;
import com.solnebex.structure.TypingStatusListener;
import com.solnebex.structure.UpdateMessage;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.measite.minidns.DNSClient;
import de.measite.minidns.dnsserverlookup.AndroidUsingExec;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamPrefsIQ;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Implements its own callback interfaces, so helper tasks get this service back as their notify,
 * message status and login handler and call into it when their work is done.
 */
public class ChatConnection extends Service implements IUpdatenotify,
        Iupdatemessagestatus, IConnectionResponse,LoginCallHandler{
    /**
     * Bound clients get this binder, and its getService returns the running service instance.
     */
    private final IBinder mbinder = new Localbinder();
    /**
     * Each connection attempt in KapchatConnectAsynctask shuts down the current object and assigns
     * a new one, so a reference held elsewhere can point to a connection that has been shut down.
     */
    static public XMPPTCPConnection mConnection; // static to enable access everywhere
    /**
     * Assigned in connected() from the current connection; until the first connection reaches the
     * server it is null, and rosterlistener returns at once.
     */
    public static Roster mRoster = null;
    /**
     * Gate for connection attempts: true means none is running and a new one may start. connect()
     * and onPreExecute set it false and onPostExecute sets it back to true; the listeners and
     * onStartCommand start a reconnect only while it is true.
     */
    public static boolean isConnecting = true;
    Chat newChat = null;
    /**
     * Refilled by each roster entriesAdded callback and holds only the contacts found new in that
     * callback.
     */
    ArrayList<InsertContact> contactlist = new ArrayList<InsertContact>();
    Context mContext;
    /**
     * Set to this service in onStartCommand and null before then; passed to MessageinsertionHelper
     * as its notify target.
     */
    IUpdatenotify Inotify;
    /**
     * Set to this in onStartCommand; receipt handling passes it to UpdateMessagestatus.
     */
    Iupdatemessagestatus IMessageUpdate;
    /**
     * Set to this in onStartCommand; handed to ChathistoryInsertion when new roster contacts are
     * stored.
     */
    public LoginCallHandler Ilogincallhandler;
    SharedPreferences shared;
    /**
     * Replaced with a new list on each showmessage and insertBulkMessage call, one entry per
     * stored message.
     */
    ArrayList<Chathistory> chathistory;
    /**
     * Parses the stored lastLogout text, which is written elsewhere in this same yyyy/MM/dd
     * HH:mm:ss pattern, so the formats must stay alike.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    public AsyncTask<Void, Void, Boolean> connectionThread;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An empty or missing username means no account is stored; the method then does nothing
        // but return START_STICKY, so the system restarts the service after killing it.
        SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
        // With isConnecting false an attempt is already running, so a repeated start command is
        // ignored instead of launching a second one.
        if (isConnecting == true && !shared.getString("username", "").equalsIgnoreCase("")) {
            Log.d("teste","reached service onstart");
            // The callback fields must be set before connect(), because the tasks started from
            // here read them when they are built.
            Inotify = this;
            IMessageUpdate=this;
            Ilogincallhandler=this;
            // Saved for KapchatConnectAsynctask, which keeps it and uses it in onPostExecute to
            // test the network.
            mContext = getBaseContext();

            // connect() only reads preferences and launches a task, so calling it here does no
            // network work on the calling thread.
            if (mConnection == null) {
                Log.d("teste","connection is null again connecting");
                connect();
            } else {
                Log.d("teste","connection is not null");
                // The ping blocks until a reply or timeout, so the check runs off the main thread.
                new Thread(new Runnable() { @Override public void run() {
                try {
                    // A connection that reports connected but fails a server ping is replaced. Any
                    // exception from the ping also leads to a reconnect.
                    if (mConnection != null && mConnection.isConnected() && !PingManager.getInstanceFor(mConnection).pingMyServer()) {
                        Log.d("teste","ping fails ");
                        connect();
                    } else if(mConnection != null && !mConnection.isConnected()){
                        Log.d("teste","ping fails not connected ");
                        connect();
                    } else if(mConnection == null) {
                        Log.d("teste","ping failed connection null ");
                        connect();
                    }
                    else {
                        Log.d("teste","ping success ");
                        // on the main thread, where the open screens are rebuilt
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                getReadyForLogin();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("teste","exception on ping in chatconnectionservice");
                    e.printStackTrace();
                    connect();
                }
                }}).start();
            }
        }
        // Sticky, so after the process is killed the system recreates the service and calls this
        // method again, which reconnects.
        return START_STICKY;
    }

    /**
     * Every call raises the stored reply timeout by 20000 ms before trying, and
     * KapchatConnectAsynctask reads the raised value. Example: nothing stored gives the default
     * "60000", so "80000" is written and the first attempt waits up to 80000 ms; a second call
     * writes "100000". authenticated() and getReadyForLogin reset it to "60000". A stored value
     * that will not parse is replaced by "60000" in the catch.
     */
    public void connect(){
        Log.d("test","connection method is called ");

        try {
            SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
            long packetReplyTimeout = Long.parseLong(shared.getString("packetReplyTimeout", "60000"));
            SharedPreferences.Editor edit_timeout = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
            edit_timeout.putString("packetReplyTimeout",""+(packetReplyTimeout+20000));
            edit_timeout.commit();
            Log.d("kapchat","connection response "+(packetReplyTimeout+20000));
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d("kapchat","connection response exception");
            SharedPreferences.Editor edit_timeout = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
            edit_timeout.putString("packetReplyTimeout","60000");
            edit_timeout.commit();
        }
        try {
            // Starts an attempt only when the device has a network and none is already running.
            // The flag is cleared here, before the task starts, so a second call made in between
            // is refused. When offline the flag is set true, so a later call from a listener or
            // onStartCommand can try again.
            if (isOnline(getApplicationContext()) && isConnecting == true  ) {
                isConnecting = false;
                // The thread pool executor lets the attempt run at once instead of waiting behind
                // other AsyncTasks on the serial executor.
                new KapchatConnectAsynctask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                isConnecting = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Retries with a new connect() on failure; success needs no action. Each retry raises the
     * reply timeout by another 20 s, and the loop stops once connect() finds no network.
     */
    @Override
    public void connectionResponse(Boolean status) {
        if (!status){
            connect();
        }
    }


    /**
     * Runs the blocking network connect off the main thread. Its result is true when connect()
     * returned without throwing, which says nothing yet about login.
     */
    public class KapchatConnectAsynctask extends AsyncTask<Void, Void, Boolean> {
        Context context;

        public KapchatConnectAsynctask(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also cleared here so the flag is false while the task runs, even when the task is
            // started without connect().
            isConnecting = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isconnectingvalue = false;
            try {
                //Createconnection
                SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
                // The XMPP domain comes from Constants.ServiceName while the address to dial comes
                // from Constants.Host, so the two can differ. Port 5222 is used with TLS required,
                // and the resource comes from the "kapchatresource" preference, "Kapchat" when
                // unset.
                DomainBareJid serviceName = JidCreate.domainBareFrom(Constants.ServiceName);
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(shared.getString("username", ""),
                                shared.getString("password", ""))
                        .setHostAddress(InetAddress.getByName(Constants.Host))
                        .setPort(5222).setDebuggerEnabled(false)
                        .setResource(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("kapchatresource","Kapchat")).setXmppDomain(serviceName).setSecurityMode(
                                ConnectionConfiguration.SecurityMode.required).build();
                // Every attempt builds a new connection object and replaces the static one, which
                // is shut down first. Listeners and managers belong to that object, so they are set
                // up again for each attempt.
                if (mConnection != null) {
                    mConnection.instantShutdown();
                }
                mConnection = new XMPPTCPConnection(config);
                // Uses the timeout that connect() just raised, so slow networks get a longer wait
                // on each retry.
                mConnection.setPacketReplyTimeout(Long.parseLong(shared.getString("packetReplyTimeout", "60000")));
                // Removing the lookup mechanism before adding it leaves one registration after any
                // number of attempts rather than adding another each time.
                DNSClient.removeDNSServerLookupMechanism(AndroidUsingExec.INSTANCE);
                DNSClient.addDnsServerLookupMechanism(AndroidUsingExec.INSTANCE);
                // Must come before connect(): the connected() callback is what runs the login, and
                // a listener added afterwards would miss it for this attempt.
                addConnectionListener();
                // Blocks until the stream to the server is set up; any failure, such as an unknown
                // host or a TLS error, lands in the catch and the task returns false.
                mConnection.connect();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            isconnectingvalue = true;
            return isconnectingvalue;
        }

        @Override
        protected void onPostExecute(Boolean isconnectingvalue) {
            super.onPostExecute(isconnectingvalue);



            // connected() has registered the roster listener and logged in, so only the services
            // that need an authenticated connection are left to set up.
            if (mConnection!=null && mConnection.isConnected()) {
                initialiseAllServices();
            }
            // Released before any retry below, because connect() starts a new task only while this
            // flag is true.
            isConnecting = true;
            // Example: the task returned true but the connection has since dropped and is not
            // authenticated while the device is online, so a retry starts; when the task returned
            // false the retry is unconditional and connect() itself checks the network.
            if (isconnectingvalue) {
                if (isOnline(context)) {
                    if (mConnection != null && !mConnection.isConnected() && !mConnection.isAuthenticated()) {
                        connectionResponse(false);
                    }
                }
            }
            else {
                connectionResponse(false);
            }
        }

    }

    @Override
    public void rosterlistener() {// roster listener of contactlist

        if (mRoster == null) {
            return;
        }
        mRoster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> arg0) {
                // Cleared so that only the entries of this callback are inserted below.
                contactlist.clear();
                try {
                    for (Jid entry : arg0) {
                        // The address comes from the roster presence sender, split at "/" to drop
                        // the resource: "a@host/phone" becomes "a@host".
                        Presence entryPresence = mRoster.getPresence(JidCreate.bareFrom(entry));
                        InsertContact contact = new InsertContact();
                        String[] contact_res = entryPresence.getFrom().toString().split("/");
                        // A contact counts as new only when no preference is stored under its bare
                        // address; known contacts are skipped and nothing is inserted for them.
                        if (getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" + contact_res[0], "").equalsIgnoreCase("")) {
                            contact.contactemail = contact_res[0];
                            contact.contactname = mRoster.getEntry(JidCreate.bareFrom(entry)).getName();
                            contact.contactimage = "";
                            contact.contactStatus = "offline";
                            contact.online = "2";//offline
                            SharedPreferences.Editor edit = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                            String curcountcheck = getSharedPreferences("shared", Context.MODE_PRIVATE).getString(contact_res[0] + "count", "");
                            if (curcountcheck.equalsIgnoreCase("")) {
                                edit.putString(contact_res[0] + "count", "0");
                            }
                            else {
                                // An existing count is written back unchanged, so only a missing
                                // count is set to "0".
                                edit.putString(contact_res[0] + "count", "" + curcountcheck);
                            }
                            edit.commit();
                            contactlist.add(contact);
                        }
                    }
                    // New contacts become chat list rows with no messages yet; when there are
                    // none, the screens waiting for login are told at once instead.
                    if (contactlist.size() != 0) {
                        ArrayList<Chathistory> chatcontact = new ArrayList<Chathistory>();
                        chatcontact.clear();
                        for (int i = 0; i < contactlist.size(); i++) {
                            Chathistory history = new Chathistory();
                            history.contactimage = "sdf";
                            history.fromjid = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                            history.tojid = contactlist.get(i).getContactemail();
                            history.lastchat = "No chats";
                            history.lastchatdate = "No";
                            history.unread = "1";
                            history.online = contactlist.get(i).getOnline();
                            history.name = contactlist.get(i).getContactname();
                            chatcontact.add(history);
                        }
                        // The whole batch goes to one insertion task on the thread pool, with this
                        // service as its login callback.
                        new ChathistoryInsertion(getApplicationContext(), Ilogincallhandler).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, chatcontact);
                    } else {
                        // on the main thread, where the open screens are rebuilt
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                getReadyForLogin();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void entriesUpdated(Collection<Jid> arg0) {
                Log.d("roster", "roster updated " + new Gson().toJson(arg0));

            }

            @Override
            public void entriesDeleted(
                    Collection<Jid> arg0) {
            }

            @Override
            public void presenceChanged(Presence presence_roster) {// to change the online and offline status of roster
                if (isOnline(getApplicationContext()) && !getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity", "").equalsIgnoreCase("")) {
                    InsertContact update_obj = new InsertContact();
                    String[] contact_res = presence_roster.getFrom().toString().split("/");
                    update_obj.contactemail = contact_res[0];
                    if (presence_roster.getType().toString()
                            .equalsIgnoreCase("available")) {
                        //Online
                        update_obj.contactStatus = "online";
                        update_obj.online = "1";
                    } else {
                        try {
                            // The loop sets offline ("2") for each unavailable presence and stops
                            // at the first available one, so online wins whatever the order.
                            for (int i = 0; i < mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).size(); i++) {
                                if (mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).get(i)
                                        .isAvailable()) {
                                    update_obj.contactStatus = "online";
                                    update_obj.online = "1";//
                                    break;
                                } else {
                                    update_obj.contactStatus = "offline";
                                    update_obj.online = "2";//

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The PersonalStatus event is posted only when the changing contact equals
                        // the address stored under "convertojid".
                        String stcheckuser = getApplicationContext().getSharedPreferences("shared", Context.MODE_PRIVATE).getString("convertojid", "");
                        if (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity", "").equalsIgnoreCase("")) {
                            Presenceupdate update = new Presenceupdate();
                            update.contactid = contact_res[0];
                            update.contactonline = "" + update_obj.online;
                            update.contactstatus = "" + update_obj.contactStatus;
                            // The Presenceupdate carries the bare address and the online code and
                            // status text worked out above to EventBus subscribers.
                            EventBus.getDefault().post(update);
                        }
                        if (contact_res[0].equalsIgnoreCase(stcheckuser)) {
                            PersonalStatus status = new PersonalStatus();
                            status.setTojid(contact_res[0]);
                            status.setStatus(update_obj.contactStatus);
                            EventBus.getDefault().post(status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        initialiseAllServices();
    }

    /**
     * getService is package-private, so only code in this package can reach the service through
     * the binder returned by onBind.
     */
    public class Localbinder extends Binder {
        ChatConnection getService() {
            // Return this instance so clients can call public methods
            return ChatConnection.this;
        }
    }

    public void initialiseAllServices() {
        // Runs only on an authenticated connection; otherwise nothing happens. Both rosterlistener
        // and onPostExecute call it, and only a call made after login does any work.
        if (mConnection ==null || (mConnection != null && !mConnection.isAuthenticated())) {
        } else {
            try {
                // Registered globally, not per connection, so archive "result" IQs on every
                // connection are parsed by Customprovider.
                ProviderManager.addIQProvider("result", "urn:xmpp:mam:0",new Customprovider());
                ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mConnection);
                // Carbons make the server copy messages handled by this account's other resources;
                // addpacketlistener unwraps them.
                sdm.addFeature("urn:xmpp:carbons:2");
                sdm.addFeature("urn:xmpp:ping");
                CarbonManager carbon = CarbonManager.getInstanceFor(mConnection);
                carbon.enableCarbons();
                // Interval in seconds: 300 means a server ping every five minutes. The default
                // covers PingManagers made later, and the setter covers this connection's one.
                PingManager.setDefaultPingInterval(300);
                PingManager pingManager = PingManager.getInstanceFor(mConnection);
                pingManager.setPingInterval(300);
                pingManager.registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        Log.d("test","ping Failed from ping failed Listener");
                        // The isConnecting test keeps a failed ping during a running attempt from
                        // starting a second one.
                        if (isOnline(getApplicationContext()) && isConnecting == true) {
                            connect();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches to the connection just built, before it connects; each new connection object gets
     * its own listener.
     */
    public void addConnectionListener(){
        mConnection.addConnectionListener(new ConnectionListener() {// Create ConnectionListener to handle connection state changes
            @Override
            public void reconnectionSuccessful(){

            }

            @Override
            public void reconnectionFailed(Exception arg0) {
                // A failed automatic reconnect falls back to a full attempt with a fresh
                // connection, but only when online and no attempt is running.
                if (isOnline(getApplicationContext()) && isConnecting == true) {
                    connect();
                }
            }

            @Override
            public void reconnectingIn(int arg0) {
            }

            @Override
            public void connectionClosedOnError(Exception arg0) {
                Log.d("connection","connection closed on error");
                SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", 0).edit();
                editor.putString("lastLogout",""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                editor.commit();
                if (isOnline(getApplicationContext()) && isConnecting == true) {
                    Log.d("connection","again connecting");
                    connect();
                } else {
                    update(true); //update UI
                }
            }

            @Override
            public void connectionClosed() {
                Log.d("connection","connection closed");
                SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", 0).edit();
                editor.putString("lastLogout",""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                editor.commit();

                if (isOnline(getApplicationContext()) && isConnecting == true) {
                    connect();
                } else {
                    Log.d("roster1", "updating your contacts offline");

                    update(true);
                }
            }

            @Override
            public void connected(XMPPConnection arg0) {// connect to server
                try {
                    SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
                    Log.d("test","connected to server");
                    addpacketlistener();
                    mRoster = Roster.getInstanceFor(mConnection);
                    mRoster.setRosterLoadedAtLogin(true);
                    rosterlistener();
                    try {
                        // A failed login is only logged here; the connection stays open without
                        // authentication.
                        mConnection.login(shared.getString("username", ""), shared.getString("password", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void authenticated(XMPPConnection arg0, boolean arg1) {
                Presence presence = new Presence(Presence.Type.available);
                // Registered globally so forwarded stanzas inside carbons and archive results are
                // parsed into Forwarded objects.
                ProviderManager.addExtensionProvider("forwarded","urn:xmpp:forward:0", new ForwardedProvider());
                try {
                    mConnection.sendStanza(presence);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                //For Delivery Receipts
                ProviderManager.addExtensionProvider("received","urn:xmpp:receipts", new DeliveryReceipt.Provider());
                ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(),
                        new DeliveryReceiptRequest.Provider());
                final DeliveryReceiptManager manager = DeliveryReceiptManager.getInstanceFor(mConnection);
                // Receipts are sent automatically for every incoming request, and a receipt
                // request is added to outgoing messages.
                manager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                manager.autoAddDeliveryReceiptRequests();
                manager.addReceiptReceivedListener(new ReceiptReceivedListener() {
                    @Override
                    public void onReceiptReceived(Jid from, Jid to, String stanzaid, Stanza packet) {
                        ArrayList<UpdateMessage> list = new ArrayList<UpdateMessage>();
                        list.clear();
                        UpdateMessage updateobj = new UpdateMessage();
                        updateobj.setStanzaid(stanzaid);
                        updateobj.setStatus("9");
                        list.add(updateobj);
                        new UpdateMessagestatus(getApplicationContext(),IMessageUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
                    }
                });
                // Each of these is only constructed with the application context, and the objects
                // are not kept.
                new Sendofflinemessage(getApplicationContext());
                new Sendofflineattachment(getApplicationContext());
                new Sendofflinegroupmessage(getApplicationContext());
                new Sendofflinegroupattach(getApplicationContext());
                new OfflineGCMGroupAdd(getApplicationContext());
                // App-wide broadcast that login has finished, for receivers registered on this
                // action.
                sendBroadcast(new Intent("com.solnebex.connectionloginlistener"));
                SharedPreferences.Editor edit_login = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                edit_login.putString("loginstatus","true");
                // Resetting the timeout here means the next connect() starts from 80000 ms again
                // instead of continuing to grow.
                edit_login.putString("packetReplyTimeout", "60000");
                edit_login.commit();

                try {

                    MamManager mamManager = MamManager.getInstanceFor(mConnection);
                    // The archive steps run only when the server supports message archiving. The
                    // preferences are updated first, with "always" as the default, no always list,
                    // and the server's current never list kept.
                    if (mamManager.isSupportedByServer()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("kapchatpreference", 0);
                        String lastLogout = sharedPreferences.getString("lastLogout", "");

                        MamManager.MamPrefsResult mamPrefsResult = mamManager.retrieveArchivingPreferences();
                        MamPrefsIQ mamPrefs = mamPrefsResult.mamPrefs;
                        List<Jid> alwaysJids = new ArrayList<>();
                        List<Jid> neverJids = mamPrefs.getNeverJids();
                        String defaultBehaviour = "always";
                        // valueOf needs the exact constant name; any other text throws, and the
                        // catch below skips the whole archive step.
                        MamPrefsIQ.DefaultBehavior behavior = MamPrefsIQ.DefaultBehavior.valueOf(defaultBehaviour);
                        mamManager.updateArchivingPreferences(alwaysJids, neverJids, behavior);
                        // With no stored lastLogout, the current time is only stored, so the first
                        // login queries nothing and later logins have a start point.
                        if (!lastLogout.equalsIgnoreCase("")) {
                            // Unparseable text throws here, before lastLogout is updated, so the
                            // same bad value fails again at the next login.
                            Date startDate = dateFormat.parse(lastLogout);
                            Date endDate = new Date();
                            Calendar endCalendar = Calendar.getInstance();
                            endCalendar.setTime(endDate);
                            // The end is now plus five minutes. Example: a connection closed at
                            // time T that authenticates at T+20 min queries T to T+25 min.
                            endCalendar.add(Calendar.MINUTE, 5);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stored before the query, so a later close or a new message moves the
                            // next start point on even if the query fails.
                            editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                            editor.commit();
                            MamManager.MamQueryResult queryResult = mamManager.queryArchive(startDate, endCalendar.getTime());

                            if (queryResult != null) {

                                List<Forwarded> forwardedMessages = queryResult.forwardedMessages;
                                if (forwardedMessages != null && forwardedMessages.size() > 0) {
                                    ArrayList<Message> insertBulkLists = new ArrayList<>();
                                    ArrayList<DelayInformation> delayLists = new ArrayList<>();

                                    for (int i = 0; i < forwardedMessages.size(); i++) {
                                        // The cast assumes every archived stanza is a message;
                                        // anything else throws, and the catch abandons the
                                        // remaining results.
                                        Message message = (Message) forwardedMessages.get(i).getForwardedStanza();
                                        DelayInformation delayInformation = forwardedMessages.get(i).getDelayInformation();
                                        // Messages without a stanza id are dropped, because
                                        // duplicate checks and receipt marking are keyed by that
                                        // id.
                                        if (message.getStanzaId() != null) {

                                            // The first message is added without a check and later
                                            // ones are compared with all kept ids. Example: ids A,
                                            // B, A give A and B. delayLists grows in step, so
                                            // index j pairs each message with its timestamp in
                                            // insertBulkMessage.
                                            if (i > 0) { // if has more data check duplicate entries and add once
                                                boolean isDuplicate = false;
                                                for (int j = 0; j < insertBulkLists.size(); j++) {
                                                    if(insertBulkLists.get(j)!=null && message.getStanzaId().equalsIgnoreCase(insertBulkLists.get(j).getStanzaId())){
                                                        isDuplicate= true;
                                                        break;
                                                    }
                                                }
                                                if(!isDuplicate){
                                                    insertBulkLists.add(message);
                                                    delayLists.add(delayInformation);
                                                }
                                            } else {
                                                insertBulkLists.add(message);
                                                delayLists.add(delayInformation);
                                            }
                                        }
                                    }

                                    if (insertBulkLists.size() > 0) {
                                        insertBulkMessage(insertBulkLists, delayLists,true);
                                    }

                                }

                            }
                        }
                        else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                            editor.commit();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    public void addpacketlistener(){
        // A sync listener runs on the connection's stanza thread in arrival order, and the filter
        // admits only chat-type messages, so the cast to Message holds.
        mConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                Message message = (Message) packet;

                // A carbon copy, a message handled by another resource of this account, is shown
                // as its inner forwarded message. Only the account's own address sends carbons;
                // a carbon from anyone else is handled as a plain message from that sender.
                CarbonExtension fwd = CarbonExtension.from(message);
                // The chat state element, if any, is looked up by its namespace; its element name
                // is the state, such as composing.
                ExtensionElement ele = message.getExtension("http://jabber.org/protocol/chatstates");
                // The carbon test compares the sender with the account's own bare address, so the
                // unwrapped message can be either sent or received by another resource.
                if (fwd != null && mConnection.getUser().asBareJid().equals(message.getFrom())) {
                    Message forwardedMessage = (Message) fwd.getForwarded()
                            .getForwardedPacket();
                    showmessage(forwardedMessage);
                }
                else if (ele != null) {

                    // Splitting at "/" leaves the sender's bare address for the typing event.
                    String[] contact_type = message.getFrom().toString()
                            .split("/");
                    // "composing" shows as "typing..." and every other chat state as "online";
                    // either way a body that came with the state is still shown.
                    if (ele.getElementName().equalsIgnoreCase("composing")) {
                        TypingStatusListener typestatus = new TypingStatusListener();
                        typestatus.setTojid(contact_type[0]);
                        typestatus.setTypestatus("typing...");
                        // The typing event is posted only when the "chatactivitypage" preference
                        // is non-empty.
                        if (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString(
                                "chatactivitypage", "")
                                .equalsIgnoreCase("")) {
                            EventBus.getDefault().post(typestatus);
                        }

                        if (message.getBody()!=null) {
                            showmessage(message);
                        }

                    } else {

                        TypingStatusListener typestatus = new TypingStatusListener();
                        typestatus.setTojid(contact_type[0]);
                        typestatus.setTypestatus("online");
                        if (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString(
                                "chatactivitypage", "")
                                .equalsIgnoreCase("")) {
                            EventBus.getDefault().post(typestatus);
                        }

                        if (message.getBody()!=null) {
                            showmessage(message);
                        }

                    }

                } else {

                    showmessage(message);

                }


            }
        },MessageTypeFilter.CHAT);

    }

    /**
     * Each shown message moves lastLogout to now, so the next archive query starts after it.
     * Messages with no body, or a body starting with either group prefix, are ignored.
     */
    public void showmessage(Message message){

        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", 0).edit();
        editor.putString("lastLogout",""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        editor.commit();
        String body = message.getBody();
        if (body != null && !body.startsWith(Constants.groupmessagemapping) &&!body.startsWith(Constants.groupmessagekey) ) {

            String[] sender_res = message.getFrom().toString()
                    .split("/");
            try {
                // No receipt is sent when the sender equals the stored username; for anyone else a
                // receipt for the stanza id goes to the bare address.
                if (!sender_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", ""))) {
                    Stanza received = new Message();
                    received.addExtension(new DeliveryReceipt(message.getStanzaId()));
                    received.setTo(sender_res[0]);
                    mConnection.sendStanza(received);
                    // After a receipt is sent, receipts saved from earlier failures are sent too
                    // and the list is cleared. If one of them throws, the list is kept, so all of
                    // them are sent again next time, including ones already sent.
                    String msg = getSharedPreferences("shared", Context.MODE_PRIVATE).getString("ackfailedlist", "");
                    try {
                        if (!msg.equalsIgnoreCase("")) {
                            ArrayList<Messageack> acklist = new ArrayList<Messageack>();
                            Messageackparse parse = new Gson().fromJson(msg, Messageackparse.class);
                            acklist.addAll(parse.getList());
                            for (int i = 0; i < acklist.size(); i++) {
                                Stanza receivedoff = new Message();
                                receivedoff.addExtension(new DeliveryReceipt(acklist.get(i).stanzaid));
                                receivedoff.setTo(acklist.get(i).to);
                                mConnection.sendStanza(receivedoff);
                            }
                            SharedPreferences.Editor editack = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                            editack.putString("ackfailedlist", "");
                            editack.commit();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e1) {
                // When sending the receipt fails, it is added to the saved list, in the same
                // wrapper shape that is parsed through Messageackparse. Example: two earlier
                // failures plus this one leave three entries.
                e1.printStackTrace();
                try {
                    String msg = getSharedPreferences("shared", Context.MODE_PRIVATE).getString("ackfailedlist", "");
                    ArrayList<Messageack> acklist = new ArrayList<Messageack>();
                    if (!msg.equalsIgnoreCase("")) {
                        Messageackparse parse = new Gson().fromJson(msg, Messageackparse.class);
                        acklist.addAll(parse.getList());
                    }

                    Messageack ack = new Messageack();
                    ack.stanzaid = message.getStanzaId();
                    ack.to = sender_res[0];

                    acklist.add(ack);

                    SharedPreferences.Editor editack = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                    editack.putString("ackfailedlist", "{\"Messageack\":" + new Gson().toJson(acklist) + "}");
                    editack.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ArrayList<messagelist> receivemessage=new ArrayList<messagelist>();
            receivemessage.clear();
            messagelist messageRow = new messagelist();
            messageRow.setBody(body);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            String date_str = dateFormat.format(date);
            messageRow.setSenddate("" + date_str);
            // Both sides are bare addresses. A sender that is not username plus
            // Constants.mServiceName is the other party, type "1"; otherwise the message is this
            // account's own (a carbon), type "2", and from and to are swapped.
            String[] contact_res = message.getFrom().toString().split("/");
            String[] tojid_res = message.getTo().toString().split("/");
            if (!contact_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "")+Constants.mServiceName)) {
                messageRow.setFromjid("" + contact_res[0]);
                messageRow.setTojid(tojid_res[0]);
                messageRow.setType("1");
                messageRow.setStanzaid(message.getStanzaId());

            } else {
                messageRow.setTojid("" + contact_res[0]);
                messageRow.setFromjid(tojid_res[0]);
                messageRow.setType("2");
                messageRow.setStanzaid(message.getStanzaId());

            }
            messageRow.setMessagestatus("1");
            messageRow.setDownload("0");
            messageRow.setDownloadpath("0");
            // The properties extension marks attachments: with a "mime" property the shown text is
            // the "messagelabel" value and the mime and url come from properties; without it, the
            // body is text and mime and url are "0".
            JivePropertiesExtension exten = null;
            try {
                exten = (JivePropertiesExtension) message.getExtension(
                        "http://www.jivesoftware.com/xmlns/xmpp/properties");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (exten != null) {
                if (exten.getProperty("mime") == null) {
                    messageRow.setMessage(body);
                    messageRow.setMime("0");
                    messageRow.setMimeurl("0");
                    messageRow.setBody(body);
                } else {
                    messageRow.setBody("" + exten.getProperty("messagelabel"));
                    messageRow.setMessage("" + exten.getProperty("messagelabel"));
                    messageRow.setMime("" + exten.getProperty("mime"));
                    messageRow.setMimeurl("" + exten.getProperty("messageurl"));
                }
            } else {
                messageRow.setMessage(body);
                messageRow.setMime("0");
                messageRow.setMimeurl("0");
                messageRow.setBody(body);
            }
            // A one-byte array is stored as the blob for every received row.
            byte[] blob = {0};
            messageRow.setBlob(blob);
            receivemessage.add(messageRow);

            chathistory = new ArrayList<Chathistory>();
            chathistory.clear();
            Chathistory history = new Chathistory();
            history.contactimage = "sdf";
            // The history row puts the other party in tojid either way; fromjid keeps the full own
            // address, resource included.
            if (!contact_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "")+Constants.mServiceName)) {
                history.fromjid = message.getTo().toString();
                history.tojid = "" + contact_res[0];
            } else {
                history.tojid = message.getTo().toString();
                history.fromjid = "" + contact_res[0];
            }
            history.lastchat = "" + body;
            history.lastchatdate = "" + date_str;
            history.unread = "1";
            try {
                // Same scan as presenceChanged: any available presence gives "1". If the roster is
                // null the exception is caught and online stays unset.
                for (int i = 0; i < mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).size(); i++) {
                    if (mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).get(i)
                            .isAvailable()) {
                        history.online = "1";//online
                        break;
                    } else {
                        history.online = "2";//offline
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The display name is the preference stored under the other party's address, or empty
            // when none is stored.
            history.name = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString(history.tojid, "");
            chathistory.add(history);
            // For attachments the body was replaced by the label, so this check applies to the
            // label text.
            if (!receivemessage.get(0).getBody().startsWith(Constants.groupmessagekey)){
                // One row and one history entry go to a MessageinsertionHelper, which gets this
                // service as its notify callback.
                new MessageinsertionHelper(getApplicationContext(),Inotify,chathistory,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,receivemessage );
            }

        }



    }

    /**
     * Stores archived messages the way showmessage stores live ones, with these differences:
     * bodies starting with "{" are also skipped, each row's date is its archive delay stamp
     * instead of now, to addresses keep their resource, lastLogout is not touched, and one helper
     * task stores the whole batch. delayLists must hold an entry at every index of insertLists.
     */
    public void insertBulkMessage(ArrayList<Message> insertLists, ArrayList<DelayInformation>  delayLists,Boolean showNotification){
        ArrayList<messagelist> receivemessage=new ArrayList<messagelist>();
        receivemessage.clear();
        chathistory = new ArrayList<Chathistory>();
        chathistory.clear();
        for (int j = 0; j < insertLists.size(); j++) {
            Message message =  insertLists.get(j);
            String body = message.getBody();

            if (body != null && !body.startsWith(Constants.groupmessagemapping) &&!body.startsWith(Constants.groupmessagekey) && !body.startsWith("{")) {

                String[] sender_res = message.getFrom().toString().split("/");
                try {
                    // Receipts are sent for archived messages too, and a failure is saved to
                    // "ackfailedlist" as in showmessage.
                    if (!sender_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", ""))) {
                        Stanza received = new Message();
                        received.addExtension(new DeliveryReceipt(message.getStanzaId()));
                        received.setTo(sender_res[0]);
                        mConnection.sendStanza(received);
                        String msg = getSharedPreferences("shared", Context.MODE_PRIVATE).getString("ackfailedlist", "");
                        try {
                            if (!msg.equalsIgnoreCase("")) {
                                ArrayList<Messageack> acklist = new ArrayList<Messageack>();
                                Messageackparse parse = new Gson().fromJson(msg, Messageackparse.class);
                                acklist.addAll(parse.getList());
                                for (int i = 0; i < acklist.size(); i++) {
                                    Stanza receivedoff = new Message();
                                    receivedoff.addExtension(new DeliveryReceipt(acklist.get(i).stanzaid));
                                    receivedoff.setTo(acklist.get(i).to);
                                    mConnection.sendStanza(receivedoff);
                                }
                                SharedPreferences.Editor editack = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                                editack.putString("ackfailedlist", "");
                                editack.commit();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        String msg = getSharedPreferences("shared", Context.MODE_PRIVATE).getString("ackfailedlist", "");
                        ArrayList<Messageack> acklist = new ArrayList<Messageack>();
                        if (!msg.equalsIgnoreCase("")) {
                            Messageackparse parse = new Gson().fromJson(msg, Messageackparse.class);
                            acklist.addAll(parse.getList());
                        }

                        Messageack ack = new Messageack();
                        ack.stanzaid = message.getStanzaId();
                        ack.to = sender_res[0];

                        acklist.add(ack);

                        SharedPreferences.Editor editack = getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                        editack.putString("ackfailedlist", "{\"Messageack\":" + new Gson().toJson(acklist) + "}");
                        editack.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                messagelist messageRow = new messagelist();
                messageRow.setBody(body);
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The time is the archive stamp for when the server stored the message, so old
                // messages keep their real order.
                Date date = delayLists.get(j).getStamp();
                String date_str = dateFormat.format(date);
                messageRow.setSenddate("" + date_str);
                String[] contact_res = message.getFrom().toString().split("/");

                // Same direction test as showmessage: type "1" when the sender is not this
                // account, "2" with from and to swapped when it is.
                if (!contact_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName)) {
                    messageRow.setFromjid("" + contact_res[0]);
                    messageRow.setTojid(message.getTo().toString());
                    messageRow.setType("1");
                    messageRow.setStanzaid(message.getStanzaId());

                } else {
                    messageRow.setTojid("" + contact_res[0]);
                    messageRow.setFromjid(message.getTo().toString());
                    messageRow.setType("2");
                    messageRow.setStanzaid(message.getStanzaId());

                }
                messageRow.setMessagestatus("1");
                messageRow.setDownload("0");
                messageRow.setDownloadpath("0");
                JivePropertiesExtension exten = null;
                try {
                    exten = (JivePropertiesExtension) message.getExtension(
                            "http://www.jivesoftware.com/xmlns/xmpp/properties");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exten != null) {
                    if (exten.getProperty("mime") == null) {
                        messageRow.setMessage(body);
                        messageRow.setMime("0");
                        messageRow.setMimeurl("0");
                        messageRow.setBody(body);
                    } else {
                        messageRow.setBody("" + exten.getProperty("messagelabel"));
                        messageRow.setMessage("" + exten.getProperty("messagelabel"));
                        messageRow.setMime("" + exten.getProperty("mime"));
                        messageRow.setMimeurl("" + exten.getProperty("messageurl"));
                    }
                } else {
                    messageRow.setMessage(body);
                    messageRow.setMime("0");
                    messageRow.setMimeurl("0");
                    messageRow.setBody(body);
                }
                byte[] blob = {0};
                messageRow.setBlob(blob);
                receivemessage.add(messageRow);

                Chathistory history = new Chathistory();
                history.contactimage = "sdf";
                if (!contact_res[0].equalsIgnoreCase(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName)) {
                    history.fromjid = message.getTo().toString();
                    history.tojid = "" + contact_res[0];
                } else {
                    history.tojid = message.getTo().toString();
                    history.fromjid = "" + contact_res[0];
                }
                history.lastchat = "" + body;
                history.lastchatdate = "" + date_str;
                history.unread = "1";
                try {
                    for (int i = 0; i < mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).size(); i++) {
                        if (mRoster.getAllPresences(JidCreate.bareFrom(contact_res[0])).get(i)
                                .isAvailable()) {
                            history.online = "1";//online
                            break;
                        } else {
                            history.online = "2";//offline
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                history.name = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString(history.tojid, "");
                // History entries are added only for messages that pass the filter, so they stay
                // one-to-one with the rows in receivemessage.
                chathistory.add(history);

            }

        }
        // No task starts when every message was filtered out.
        if(receivemessage.size()>0){
            new MessageinsertionHelper(getApplicationContext(),Inotify,chathistory,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,receivemessage );
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, and through it the same service instance.
        return mbinder;
    }



    @Override
    public void update(Boolean update) {
        try{
        if (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity",
                "").equalsIgnoreCase("")) {
            EventBus.getDefault().post(new Chatlist());
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True also while the network is still connecting; no active network gives a null NetworkInfo
     * and false.
     */
    public static boolean isOnline(Context mContext) {// check internet is
        // connected or not
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void messageupdae() {
        if (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity",
                "").equalsIgnoreCase("") || (!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("chatactivitypage",
                "").equalsIgnoreCase(""))) {
            NewMessageListener messageObject = new NewMessageListener();
            messageObject.message = "MessageInsert";
            EventBus.getDefault().post(messageObject);
        }
    }

    @Override
    public void onDestroy() {
        // Nothing beyond the superclass runs, so the static connection and roster outlive this
        // service instance.
        super.onDestroy();
    }


    //The eventbus for broadcast of Login status
    @Override
    public void getReadyForLogin() {
        // Each screen whose preference flag is non-empty gets its own event, so several can be
        // told at once. For the login screen, loginstatus is also set and the reply timeout reset
        // to "60000", as in authenticated().
        try{
        if(!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("loginactivitypage","").equalsIgnoreCase("")){
            EventBus.getDefault().post(new LoginStatus());
            SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_login = shared.edit();
            edit_login.putString("loginstatus","true");
            edit_login.putString("packetReplyTimeout", "60000");
            edit_login.commit();
        }
            if(!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("chatactivitypage","").equalsIgnoreCase("")){
                EventBus.getDefault().post(new ChatActivity());
            }
            if(!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("groupchatactivitypage","").equalsIgnoreCase("")){
                EventBus.getDefault().post(new GroupchatActivity());
            }
            if(!getSharedPreferences("shared", Context.MODE_PRIVATE).getString("Supportchat","").equalsIgnoreCase("")){
                EventBus.getDefault().post(new SupportChatActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a connection exists and the server answers the ping; a failed ping, a null
     * connection or any exception gives false. It waits for the reply, so it should not run on the
     * main thread.
     */
    public static boolean pingMyServer() {
        boolean pingSucceeded = false;
        try {
            if (mConnection != null && !PingManager.getInstanceFor(mConnection).pingMyServer()) {
                Log.d("teste", "ping fails");
            } else if (mConnection == null) {
                Log.d("teste", "ping fails connection null");
            } else {
                pingSucceeded = true;
                Log.d("teste", "ping true connection ");
            }
        } catch (Exception e) {
            Log.d("teste", "ping fails exception");

        }

        return pingSucceeded;
    }

}
