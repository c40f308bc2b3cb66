/*
 * Runs a one-to-one support chat screen. Background helpers load stored messages into
 * supportMessages through getgroupmessagelist and getpaginationmessagelist, and EventBus events
 * patch the status, attachment and download fields of rows already shown. Typed or dictated text
 * is sent as a JSON envelope over the shared ChatConnection.mConnection, and a local copy is
 * queued for database insertion. dummyList stays in the same order as supportMessages, and both
 * are changed in place so the adapter keeps seeing them. onCreate builds the views and the adapter
 * before onResume calls chatListener, which binds the send and scroll listeners, and update, which
 * reloads the list.
 */
package com.solnebex;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnebex.adapter.GroupChatAdapter;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Deletegroup;
import com.solnebex.connections.Groupmessageinsertionhelper;
import com.solnebex.connections.Notificationparse;
import com.solnebex.connections.Readgrouppagination;
import com.solnebex.connections.Readoldgroupmessagehelper;
import com.solnebex.helper.KapchatMessageListItemClickListener;
import com.solnebex.helper.KapchatMultipleMessageDelete;
import com.solnebex.helper.MessageListItemClickListner;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.interfaces.Igrouppagination;
import com.solnebex.structure.Constants;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.Messageupdate;
import com.solnebex.structure.NotificationStructure;
import com.solnebex.structure.SupportChatRequest;
import com.solnebex.structure.Supportchat;
import com.solnebex.structure.UpdateAttachStructure;
import com.solnebex.structure.messagelist;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Implements the callback interfaces handed to the message helpers and the speech recognizer, so
 * every background or recognition result lands back on methods of this instance.
 */
public class SupportChatActivity extends AppCompatActivity implements IgroupMessagelist,IUpdatenotify,Igrouppagination,RecognitionListener {

    /**
     * Requested together from onCreate; when some are denied, onRequestPermissionsResult asks
     * again for just those.
     */
    private static String[] PERMISSIONS_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Request code that onRequestPermissionsResult matches to pick out answers to
     * verifyStoragePermissions.
     */
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Non-null only while the multi-select action bar is shown; plain taps on rows toggle
     * selection only in that state, and setNullToActionMode clears it when the bar closes.
     */
    private ActionMode mActionMode;

    ActionBar actionBar;
    RecyclerView listView;
    GroupChatAdapter adapter;
    EditText typeMessage;
    ImageView send,imageupload;
    /**
     * Holds the close-ticket confirmation so its own button handlers can dismiss it.
     */
    AlertDialog alertMessage = null;
    /**
     * Retry dialog shown when closeTicket reports that the request could not be sent.
     */
    AlertDialog alertMessageWarning = null;
    LinearLayoutManager layout;
    ChatManager chatmanager = null;
    Chat newChat;
    /**
     * Copied from ChatConnection.mConnection in chatListener only when that connection is
     * connected; while it is null the send path records messages with status "2".
     */
    XMPPTCPConnection connection;
    ChatStateManager stateManager;
    /**
     * Gate that keeps one pagination request in flight: cleared when the list is scrolled to its
     * top row, set again when a page or a full reload arrives, and left false after an empty page
     * so no further pages are asked for until the next full reload.
     */
    Boolean isPagination = true;
    /**
     * page_limit grows by 20 on each scroll to the top and is passed as text to the pagination
     * helper; getgroupmessagelist resets it to 0.
     */
    int page_Size = 0, page_Start = 0, page_Endlimit = 10, page_listSize = 0, page_limit = 0;
    /**
     * Backing list of the adapter. setAdapter replaces it with a fresh list handed to a new
     * adapter, and every later change uses clear, addAll, remove or setters on it, so that adapter
     * keeps rendering the same object.
     */
    ArrayList<Groupmessagelist> supportMessages = new ArrayList<Groupmessagelist>();
    /**
     * Holds the same rows as supportMessages in the same order; pagination reverses, extends and
     * re-reverses it, and clearMultiple removes the same indexes from both so positions stay
     * aligned.
     */
    ArrayList<Groupmessagelist> dummyList = new ArrayList<>();
    String contactName;
    /**
     * Comma-separated pair from the intent: the part before the comma, plus
     * Constants.mServiceName, is the chat peer and the supportId, and the part after it is sent as
     * toJid in outgoing payloads. The whole string keys notifications, history rows and unread
     * counts.
     */
    String toJid;
    TextView timeLayout;
    /**
     * Points at this activity and is handed to background helpers as their IUpdatenotify callback.
     */
    IUpdatenotify notify;

    //speech recongitation declare
    SpeechRecognizer recognizer = null;
    ImageView voiceinput;
    /**
     * True from onReadyForSpeech until onEndOfSpeech, onResults or onError; the mic button ignores
     * taps meanwhile, so a second session is not started while one is listening.
     */
    Boolean isSpeechStarting = false;
    /**
     * Text carried between recognition results; onPartialResults shows it followed by the current
     * guess, and onResults appends the final match, sends it and empties it.
     */
    String speechTextbuffer = "";
    // chainging bg
    ImageView outerLayout = null;
    // network status
    OnlineStatusReceiver onlineStatusReceiver = null;
    /**
     * Offline banner, set from isOnline at start and again on each connectivity broadcast.
     */
    TextView showOfflineText = null;
    // in case of operations on multiple messages
    ArrayList<String> selectedMessageList = new ArrayList<String>();
    /**
     * Tracks whether selectedMessageList, the conversation ids of rows picked in action mode, is
     * non-empty; onListItemSelect uses it to decide between starting and finishing the action
     * mode.
     */
    boolean hasCheckedItems = false;

    ImageView chatScreenBackground;
    /**
     * Set in setActionbar; onListItemSelect starts the action mode only when this is non-null.
     */
    Toolbar toolbar = null;

    // starting the chat activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setActionbar needs contactName from the intent, and the adapter must
        // exist before onResume starts loading messages into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        showOfflineText = (TextView) findViewById(R.id.kapchatonlinestatus);
        onlineStatusReceiver = new OnlineStatusReceiver();
        // The receiver writes to showOfflineText, so that view is looked up first; it is
        // unregistered in onDestroy.
        this.registerReceiver(onlineStatusReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        outerLayout = (ImageView)findViewById(R.id.outerLayout);
        Glide.with(this).load(R.drawable.chatbg).into(outerLayout);

        // Enables the onEventMainThread handlers below; paired with unregister in onDestroy so a
        // destroyed screen receives no events.
        EventBus.getDefault().register(this);
        notify = SupportChatActivity.this;

        // Marks the support screen as open under "Supportchat", and onDestroy writes an empty
        // string back. commit writes synchronously, so the flag is stored before the method goes
        // on.
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("Supportchat", "present");
        edit.commit();

        // The launching intent must carry extras with both keys, and toJid must contain a comma,
        // because the send and close paths read the part after it.
        contactName = this.getIntent().getExtras().getString("sendname");
        toJid = this.getIntent().getExtras().getString("userjid");

        setActionbar();
        timeLayout = (TextView) findViewById(R.id.timelayout_list);
        typeMessage = (EditText) findViewById(R.id.typemessage);
        send = (ImageView) findViewById(R.id.sendbutton);
        imageupload = (ImageView) findViewById(R.id.imageupload);
        imageupload.setVisibility(View.GONE);
        listView = (RecyclerView) findViewById(R.id.messagelists);
        voiceinput = (ImageView) findViewById(R.id.voiceinput);
        layout = new LinearLayoutManager(SupportChatActivity.this);
        listView.setLayoutManager(layout);
        // The list starts empty; rows arrive only once onResume calls update and
        // getgroupmessagelist fills it.
        setAdapter();
        listView.scrollToPosition(supportMessages.size() - 1);


        ArrayList<NotificationStructure> notificationList = new ArrayList<NotificationStructure>();
        notificationList.clear();
        // Pending notifications are kept as one JSON string; the null checks cover the case where
        // nothing usable is stored.
        Notificationparse parseobject = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
        if(parseobject != null && parseobject.getList() != null){
            notificationList.addAll(parseobject.getList());
        }

        // Drops the stored notifications for this conversation and writes the rest back; nothing
        // is written when the stored list was empty to begin with.
        if(notificationList.size() > 0){
            // Walks backwards so that removing index i never shifts an entry not yet visited. With
            // matches at 3 and 1 of four entries, 3 goes first and index 1 still names the right
            // entry.
            for(int i=notificationList.size()-1;i>=0;i--){
                if(notificationList.get(i).getTojid().equalsIgnoreCase(toJid)){
                    notificationList.remove(i);
                }
            }
            // The remaining entries are stored in reverse of the order they were read, wrapped
            // under the "NotificationStructure" key.
            Collections.reverse(notificationList);
            SharedPreferences.Editor  notiedit = sharedpreferences.edit();
            notiedit.putString("listnotification","{\"NotificationStructure\":"+new Gson().toJson(notificationList)+"}");
            notiedit.commit();
        }
        typeMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text swaps the mic for the send button and sets the field's weight to 5;
                // clearing the text swaps them back but keeps that weight.
                if(s.length() > 0){
                    voiceinput.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) typeMessage.getLayoutParams();
                    loparams.weight = 5;
                    typeMessage.setLayoutParams(loparams);
                }else{
                    voiceinput.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        voiceinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a recognition session is listening, so a second recognizer is not
                // started on top of it.
                if(!isSpeechStarting) {
                    recognizeSpeechDirectly();
                }
            }
        });
        // for permission verification
        verifyStoragePermissions(this, PERMISSIONS_LIST);

        // Sets the banner from the current state; later changes come through OnlineStatusReceiver.
        if(isOnline(getApplicationContext())){
            showOfflineText.setVisibility(View.GONE);
        }else{
            showOfflineText.setVisibility(View.VISIBLE);
        }
        // A long press always toggles a row and may open the action mode; a plain tap toggles a
        // row only while that mode is already open.
        listView.addOnItemTouchListener(new KapchatMessageListItemClickListener(SupportChatActivity.this, listView, new MessageListItemClickListner() {
            @Override
            public void onClick(View view, int position) {
                if (mActionMode != null) {
                    onListItemSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);
            }
        }));
    }

    /**
     * Checks if the app has every permission of the given list
     * If the app lacks one then the user will be prompted to grant the listed permissions
     *
     * @param activity
     * @param permissionlist
     */
    public static void verifyStoragePermissions(Activity activity,String[] permissionlist) {
        // Check if we have every listed permission
        int permission = PackageManager.PERMISSION_GRANTED;
        // A single missing permission is enough to request the whole list again, including the
        // ones already granted.
        for (String listed : permissionlist) {
            if (ActivityCompat.checkSelfPermission(activity, listed) != PackageManager.PERMISSION_GRANTED) {
                permission = PackageManager.PERMISSION_DENIED;
            }
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissionlist,
                    REQUEST_PERMISSION
            );
        }
    }
    /**
     * Creates a new recognizer on each call with this activity as its listener; results come back
     * through onPartialResults and onResults, and failures come through onError.
     */
    public void recognizeSpeechDirectly() {
        Log.d("test","reached recognize speech dircetyl");
        try {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(this);
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // The value is in milliseconds, so 150000 asks for 150 seconds of silence before input
            // counts as complete.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(150000));
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, Locale.getDefault());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            // Partial results let onPartialResults show text in the field while the user is still
            // speaking.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
            recognizer.startListening(recognizerIntent);
            Toast.makeText(this, "Say Your Message", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Log.d("test","exception on start listeneing");
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen: it clears all of the app's notifications, rebinds the
     * chat and listeners to the current connection, and reloads the stored messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        chatListener();
        update(true);

    }

    //setting the actioin bar for the window
    public void setActionbar() {
        // Reads contactName, so onCreate must have set it from the intent first.
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle(contactName);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
    }

    //setting chat listener
    public Chat chatListener() {
        // Records this conversation under "convertojid" while the screen is in front; onStop and
        // onBackPressed empty it again.
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("convertojid", toJid);
        edit.commit();

        // Without a connected ChatConnection.mConnection, newChat keeps whatever it held before
        // (null on the first call). The send button then does nothing, because all of its work
        // runs only when newChat is non-null.
        if (ChatConnection.mConnection != null) {
            if (ChatConnection.mConnection.isConnected()) {
                connection = ChatConnection.mConnection;
                chatmanager = ChatManager.getInstanceFor(connection);
                stateManager = ChatStateManager.getInstance(connection);
                Log.d("connection", "supportchatid " + toJid);
                // The part before the comma, plus Constants.mServiceName, forms the bare JID of
                // the peer.
                String []chatTo = toJid.split(",");
                Log.d("connection", "chat started with " + chatTo[0]);

                try{
                    // Both callbacks are empty, so this chat object is used only for sending and
                    // incoming messages are not handled here.
                    newChat = chatmanager.createChat(JidCreate.entityBareFrom(chatTo[0] + Constants.mServiceName), new ChatStateListener() {
                        @Override
                        public void stateChanged(Chat chat, ChatState chatState, Message message) {

                        }

                        @Override
                        public void processMessage(Chat chat, Message message) {
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        //sending message over the chat connection
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is ignored; the untrimmed text is what gets
                // sent and stored.
                if (!typeMessage.getText().toString().trim().equalsIgnoreCase("")) {

                    // One-element list passed to the insertion helper, holding the local record of
                    // this message.
                    ArrayList<messagelist> supportMessageList = new ArrayList<messagelist>();
                    supportMessageList.clear();
                    messagelist messageObject = new messagelist();
                    String messagestatus;
                    // The same date string fills both the local record and the history row below.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date d = new Date();
                    String date = dateFormat.format(d);
                    messageObject.setSenddate("" + date);
                    messageObject.setFromjid("" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", ""));
                    messageObject.setTojid("" + toJid);
                    messageObject.setBody("" + typeMessage.getText().toString());
                    // Fixed values fill the type and attachment fields, as this screen sends text
                    // only; imageupload is hidden in onCreate.
                    messageObject.setType("2");
                    messageObject.setMime("0");
                    messageObject.setMimeurl("0");
                    messageObject.setDownload("0");
                    messageObject.setDownloadpath("0");
                    byte[] blob = {0};
                    messageObject.setBlob(blob);
                    SharedPreferences shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
                    messageObject.setSendername(shared.getString("empname", "unknown"));

                    // First guess at the status: "1" when the connection is authenticated and "2"
                    // otherwise. Every failure path below also sets "2".
                    if (connection != null) {
                        if (connection.isAuthenticated()) {
                            messagestatus = "1";
                        } else {
                            messagestatus = "2";
                        }
                    } else {
                        messagestatus = "2";
                    }

                    // The send and the local insert both run only when chatListener produced a
                    // chat.
                    if (newChat != null) {
                        try {
                            Message sendMessage = new Message();
                            // Support is an inner class, so it has to be created through a
                            // Supportchat instance.
                            Supportchat.Support supportMessageStructure = new Supportchat().new Support();
                            supportMessageStructure.enquiryId = "0";
                            supportMessageStructure.fromJid = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                            supportMessageStructure.leadId = "0";
                            supportMessageStructure.message = "" + typeMessage.getText();
                            // Left null; Gson leaves null fields out of the JSON by default.
                            supportMessageStructure.messageId = null;
                            supportMessageStructure.receiverName = "" + contactName;
                            supportMessageStructure.sentDate = "" + System.currentTimeMillis();
                            supportMessageStructure.senderName = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("empname", "unknown");
                            // supportId takes the part of toJid before the comma, and toJid takes
                            // the part after it.
                            supportMessageStructure.supportId = "" + toJid.split(",")[0];
                            supportMessageStructure.taskId = "0";
                            supportMessageStructure.toJid = "" + toJid.split(",")[1];
                            supportMessageStructure.fromResource = "Kapchat";

                            // Envelope built by concatenation: Gson serialises the Support object,
                            // and the key and type constants are placed between quotes as they
                            // are.
                            String sendMessgeStructure = "{\"key\":\"" + Constants.supportmessagekey + "\",\"supportChatMessage\":" + new Gson().toJson(supportMessageStructure) + ",\"type\":\"" + Constants.supporttype + "\"}";
                            sendMessage.setBody("" + sendMessgeStructure);
                            sendMessage.setType(Message.Type.chat);
                            Log.d("connection", "support message " + sendMessgeStructure);
                            try {
                                // Connection state is checked again at send time, since it can
                                // change after chatListener ran; a dropped or unauthenticated
                                // connection marks the message "2" without sending it.
                                if (ChatConnection.mConnection.isConnected() && ChatConnection.mConnection.isAuthenticated()) {
                                    if (newChat != null) {
                                        newChat.sendMessage(sendMessage);
                                    } else {
                                        Chat chat = chatListener();
                                        chat.sendMessage(sendMessage);
                                    }
                                } else {
                                    messagestatus = "2";
                                }

                            } catch (SmackException.NotConnectedException e) {
                                messagestatus = "2";
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            messagestatus = "2";
                            e.printStackTrace();
                            Log.d("test", "exception on sending message");
                        }

                        // The local record is stored whatever the send outcome, carrying the final
                        // status, so a failed send is stored as "2".
                        messageObject.setMessagestatus("" + messagestatus);
                        messageObject.setReceiverName(contactName);
                        supportMessageList.add(messageObject);
                        // History row for the conversation list, keyed by toJid as groupid, with
                        // the sent text and date as its last message.
                        ArrayList<Grouphistorystructure> supportChatHistory = new ArrayList<Grouphistorystructure>();
                        supportChatHistory.clear();
                        Grouphistorystructure historyObject = new Grouphistorystructure();
                        historyObject.contactimage = "sdf";
                        historyObject.fromjid = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                        historyObject.lastchat = "" + typeMessage.getText().toString();
                        historyObject.lastchatdate = "" + date;
                        historyObject.groupid = toJid;
                        historyObject.unread = "2";
                        historyObject.groupname = contactName;

                        String members = null;
                        Log.d("attachment","inserting list members "+members);
                        historyObject.groupmemebers = "";

                        supportChatHistory.add(historyObject);
                        // Insertion runs on the thread pool; the helper gets notify as its
                        // callback and the history row alongside the message list.
                        Groupmessageinsertionhelper messages = new Groupmessageinsertionhelper(SupportChatActivity.this, notify,supportChatHistory,"support");
                        messages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, supportMessageList);
                        // Cleared last, after every field above has read the typed text.
                        typeMessage.setText("");
                    }
                }
                }
        });
        // Replaces any scroll listener set by an earlier chatListener call, so repeated onResume
        // calls do not stack listeners.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loaded on each state change; the end callback hides the date label once the
                // slide finishes.
                final Animation animatio = AnimationUtils.loadAnimation(SupportChatActivity.this, R.anim.animatetop);
                Log.d("connection", "newstate " + newState);
                // Once scrolling stops, the date label plays the slide animation and is hidden
                // when the animation ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (timeLayout.getVisibility() == View.VISIBLE) {
                        timeLayout.startAnimation(animatio);
                        animatio.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                timeLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A first visible row of 0 triggers one page request and hides the date label; any
                // other row shows the date of the first visible message.
                int position = layout.findFirstVisibleItemPosition();
                // an empty list has no first visible row
                if (position == RecyclerView.NO_POSITION) return;
                if (position == 0) {
                    if (isPagination) {
                        isPagination = false;
                        // Example: the first scroll to the top asks for "20" and the next for
                        // "40"; a full reload in getgroupmessagelist sets this back to 0.
                        page_limit = page_limit + 20;
                        callPagination("" + page_limit);
                    }
                    timeLayout.setVisibility(View.GONE);

                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    // The stored send-date string is parsed with the Date(String) constructor and
                    // shown through getFormattedDate, for instance "Today" for a message sent
                    // earlier the same day.
                    Date date_send = new Date(supportMessages.get(position).getSenddate());
                    long millisecond = date_send.getTime();
                    timeLayout.setText("" + getFormattedDate(SupportChatActivity.this, millisecond));

                }
            }
        });
        return newChat;
    }


    //SETTING THE ADAPTER FOR LISTVIEW
    public void setAdapter() {
        // Builds a fresh list and adapter; after this, code only changes this list in place and
        // re-sets the same adapter.
        supportMessages = new ArrayList<Groupmessagelist>();
        adapter = new GroupChatAdapter(SupportChatActivity.this, supportMessages,"support");
        listView.setAdapter(adapter);
    }

    // RETURN THE FORMATTED TIME FOR THE MESSAGES
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        // Compares year and day of year: the same day gives "Today", one day earlier in the same
        // year gives "Yesterday", other days that year give month and day, and other years add the
        // year. The last day of one year, seen on the first day of the next, falls to the year
        // format because sameYear is false.
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        Calendar now = Calendar.getInstance();

        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        return sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR) ? "Today" : sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1 ? "Yesterday" : sameYear ? DateFormat.format("MMMM d", smsTime).toString() : DateFormat.format("MMMM dd yyyy", smsTime).toString();

    }
    //sends the close request for the ticket, returns false when it could not be sent
    public Boolean closeTicket(){
        // Builds a close request with the same sender fields as a message, but with a
        // supportChatRequest object and the close-ticket type, and sends it as a plain string
        // body. Returns false when the connection is not both connected and authenticated, or when
        // anything throws.
        try {
            SupportChatRequest supportChatRequest = new SupportChatRequest();
            supportChatRequest.setFromJid("" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", ""));
            supportChatRequest.setReceiverName("" + contactName);
            supportChatRequest.setRequest("CLOSE_CONNECTION");
            supportChatRequest.setSenderName("" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("empname", "unknown"));
            // Needs the comma in toJid; an index error here is caught below and reported as false.
            supportChatRequest.setSupportId("" + toJid.split(",")[0]);
            supportChatRequest.setToJid("" + toJid.split(",")[1]);
            supportChatRequest.setType("COMMAND");

            String sendMessgeStructure = "{\"key\":\"" + Constants.supportmessagekey + "\",\"supportChatRequest\":" + new Gson().toJson(supportChatRequest) + ",\"type\":\"" + Constants.supportCloseTicket + "\"}";
            Log.d("connection","support message "+sendMessgeStructure);
            try {
                if (ChatConnection.mConnection.isConnected() && ChatConnection.mConnection.isAuthenticated()) {
                    // Chat.sendMessage with a String uses that string as the message body.
                    newChat.sendMessage(sendMessgeStructure);
                }else {
                    return false;
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test", "exception on sending message");
            return false;
        }
        return true;
    }
    /**
     * Posting an instance of this activity type on the EventBus makes the screen rebind its chat
     * and listeners on the main thread.
     */
    public void onEventMainThread(SupportChatActivity update){
        chatListener();
    }
    // called when the user scroll the listView to top
    public void callPagination(String pageLimit) {

        // The helper is given toJid and the limit, and receives this activity as its pagination
        // callback.
        Log.d("update","pagination calling support "+pageLimit);
        Readgrouppagination pagination = new Readgrouppagination(SupportChatActivity.this, SupportChatActivity.this, toJid, pageLimit);
        pagination.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //recieve the insert and update message when the message is insert or update in the database
    public void onEventMainThread(GroupNewMessagelistener update){
        // The event kind is chosen by the message text, compared case-insensitively. A new insert
        // clears notifications, resets page_Start and reloads the whole list, while the other
        // kinds patch rows already shown.
        if(update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageInsert")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            page_Start = 0;
            update(true);

        }else if(update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageUpdate")) {

            // Every shown row whose conversation id equals that of an update entry takes the
            // entry's status; with n updates and m rows this costs n×m comparisons, and the
            // adapter is refreshed once at the end.
            ArrayList<Groupmessagelist> updateList = update.getMesageUpdateList();

            if(updateList != null && updateList.size() >0 && supportMessages != null && supportMessages.size() > 0){
                for(int i=0;i<updateList.size();i++){
                    for(int j=0;j<supportMessages.size();j++){
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(supportMessages.get(j).getConversationid())){
                            supportMessages.get(j).setMessagestatus(updateList.get(i).getMessagestatus());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }else if(update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageAttachmentUpdate")) {

            // Attachment updates copy both the media URL and the status onto matching rows.
            ArrayList<UpdateAttachStructure> updateList = update.getAttachList();

            if(updateList != null && updateList.size() >0 && supportMessages != null && supportMessages.size() > 0){
                for(int i=0;i<updateList.size();i++){
                    for(int j=0;j<supportMessages.size();j++){
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(supportMessages.get(j).getConversationid())){
                            supportMessages.get(j).setMimeurl(updateList.get(i).getMimeurl());
                            supportMessages.get(j).setMessagestatus(updateList.get(i).getMessagestatus());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }else if(update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageDownloadUpdate")){

            // Download updates copy the download flag, the path and the image bytes onto matching
            // rows.
            ArrayList<Messageupdate> updateList = update.getMessageDownloadUpdateList();

            if(updateList != null && updateList.size() >0 && supportMessages != null && supportMessages.size() > 0){
                for(int i=0;i<updateList.size();i++){
                    for(int j=0;j<supportMessages.size();j++){
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(supportMessages.get(j).getConversationid())){
                            supportMessages.get(j).setDownload(updateList.get(i).getDownload());
                            supportMessages.get(j).setDownloadpath(updateList.get(i).getDownloadpath());
                            supportMessages.get(j).setBlob(updateList.get(i).getImage());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    //pagination call back set the pagination message list
    @Override
    public void getpaginationmessagelist(ArrayList<Groupmessagelist> paginationList) {

        // Example: dummyList [c, d] reversed is [d, c]; the page [p1, p2] is appended to give [d,
        // c, p1, p2], and reversing again gives [p2, p1, c, d]. The page ends up in front, in
        // reverse of its delivered order, and scrolling to index 2 keeps c, the former top row, in
        // view.
        if (paginationList != null && paginationList.size() > 0) {
            isPagination = true;
            Collections.reverse(dummyList);
            dummyList.addAll(paginationList);
            Collections.reverse(dummyList);
            supportMessages.clear();
            supportMessages.addAll(dummyList);
            // Re-setting the same adapter rebinds every row for the rebuilt list.
            listView.setAdapter(adapter);
            listView.scrollToPosition(paginationList.size());
        } else {
            // An empty page keeps pagination off until the next full reload turns it on again.
            isPagination = false;
        }
    }

    // reading old message from the database
    @Override
    public void update(Boolean isUpdate) {
        // true reads the stored messages for toJid in the background, with this activity as
        // callback; false closes the screen.
        if (isUpdate) {
            Readoldgroupmessagehelper helper = new Readoldgroupmessagehelper(SupportChatActivity.this, SupportChatActivity.this, toJid);
            helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!isUpdate) {
            finish();
        }
    }

    // retriving old messages from the databse
    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> groupMessageList) {
        // A full reload makes pagination possible again, starting from the first page.
        Log.d("test","support msg list "+new Gson().toJson(groupMessageList));
        isPagination = true;
        page_limit = 0;

        // An empty result keeps the rows already shown.
        if (groupMessageList != null && groupMessageList.size() != 0) {
            supportMessages.clear();
        }

        dummyList.clear();
        for (int i = 0; i < groupMessageList.size(); i++) {
            dummyList.add(groupMessageList.get(i));
        }
        // The reversed copy is appended to supportMessages and the view jumps to its last row; for
        // example, a result [m3, m2, m1] is shown as [m1, m2, m3] with m3 in view.
        Collections.reverse(dummyList);

        supportMessages.addAll(dummyList);
        listView.setAdapter(adapter);
        listView.scrollToPosition(supportMessages.size() - 1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the close-ticket item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.support_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close ticket asks for confirmation; OK sends the close request first and deletes the
        // local conversation only when closeTicket reports success.
        if(id == R.id.closeTicket){
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(SupportChatActivity.this);
            builder.setMessage("This ticket / session will be closed. Do you want to continue ? ");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertMessage.dismiss();
                }
            });
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(closeTicket()){
                        alertMessage.dismiss();
                        ArrayList<String> deleteList = new ArrayList<>();
                        deleteList.clear();
                        deleteList.add(toJid);
                        // Deletegroup runs on the thread pool with notify as its callback, and its
                        // list names only this conversation.
                        new Deletegroup(SupportChatActivity.this,deleteList,notify,"support").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteList);
                    }else{
                        // On failure, the same builder, still holding both buttons, is given a
                        // retry message and shown as a second dialog.
                        builder.setMessage("Please Try Again!!");
                        alertMessageWarning = builder.create();
                        alertMessageWarning.show();
                    }
                }
            });
            alertMessage = builder.create();
            alertMessage.show();
            return true;
        }


        // Up navigation runs the back handling below and then finishes the screen.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Each time the screen leaves the foreground, the unread count for toJid is set to "0" and
        // the open-conversation marker is emptied; any recognizer is cancelled and released when
        // recognition is available.
        super.onStop();
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        String countstring = sharedpreferences.getString(contactName+"count", "");
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(toJid+"count", "0");
        edit.putString("convertojid", "");
        edit.commit();

        if (recognizer != null && SpeechRecognizer.isRecognitionAvailable(this)) {
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Besides the normal back step, this sets MainActivity.viewPagerPageNo to 3, resets the
        // unread count and the open-conversation marker, and starts MainActivity when the
        // "mainactivity" preference is empty.
        super.onBackPressed();
        MainActivity.viewPagerPageNo = 3;
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(toJid+"count", "0");
        edit.putString("convertojid", "");
        edit.commit();
        Log.d("test1","supportchat activity of "+toJid+" count "+getSharedPreferences("shared", Context.MODE_PRIVATE).getString(toJid+"count","o"));

        if(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity","").equalsIgnoreCase("")){
            Intent intent = new Intent(SupportChatActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and clears the "Supportchat" marker before the
        // base call.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(onlineStatusReceiver);
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("Supportchat", "");
        edit.commit();
        super.onDestroy();

    }

    // SPEECH RECOONITION LISTENER
    @Override
    public void onReadyForSpeech(Bundle params) {
        // Marks a session as listening so the mic button ignores further taps.
        isSpeechStarting = true;
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        // Clears the flag when speech ends, letting the mic start a new session.
        isSpeechStarting = false;
    }

    @Override
    public void onError(int error) {
        // Any error ends the session; the listed codes show a short message and other codes show
        // nothing.
        isSpeechStarting = false;
        if(error == SpeechRecognizer.ERROR_AUDIO) {
            Toast.makeText(SupportChatActivity.this, "voice record error", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_CLIENT) {
            Toast.makeText(SupportChatActivity.this, "client side errors.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            Toast.makeText(SupportChatActivity.this, "Insufficient permissions", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_NETWORK) {
            Toast.makeText(SupportChatActivity.this, " network related errors.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            Toast.makeText(SupportChatActivity.this, "Network operation timed out.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_NO_MATCH) {
            Toast.makeText(SupportChatActivity.this, "No recognition result matched.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            Toast.makeText(SupportChatActivity.this, "RecognitionService busy.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_SERVER ) {
            Toast.makeText(SupportChatActivity.this, "Server sends error status.", Toast.LENGTH_SHORT).show();
        }else if(error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            Toast.makeText(SupportChatActivity.this, "No speech input", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Appends the best match to the buffer, replaces each "clear" in it with a space, puts the
        // text in the field, sends it through the send button's listener and empties the buffer.
        // Example: the match "clear the notes" on an empty buffer gives " clear the notes", which
        // becomes "   the notes" after the replace; the field then shows that with one more
        // leading space.
        isSpeechStarting = false;
        List<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        speechTextbuffer = speechTextbuffer +" "+ matches.get(0);
        speechTextbuffer = speechTextbuffer.replace("clear", " ");
        typeMessage.setText(" "+speechTextbuffer);
        send.performClick();
        speechTextbuffer = "";

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

        // Shows the buffer plus the current best guess without changing the buffer, so onResults
        // can build the final text from the buffer alone.
        List<String> matches = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if(matches != null) {
            Log.d("test","result2 "+new Gson().toJson(matches));
        }else{
            Log.d("test","partialResults empty");
        }

        String s = typeMessage.getText()+" ";
        if(matches != null) {
            String printText = speechTextbuffer + " "+matches.get(0);
            typeMessage.setText(" "+printText);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets this screen turn the display on and dismiss a keyguard that needs no unlock; it is
        // not shown over a lock screen.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Collects the names of the denied permissions into an array and, when any were denied,
        // shows a non-cancellable dialog whose OK asks again for just those.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                int notpermittedlength = 0;
                String namePermission = "";
                for(int i=0;i<grantResults.length;i++){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        notpermittedlength = notpermittedlength + 1;
                        namePermission = namePermission +permissions[i]+",";
                    }
                }

                Log.d("test","not permitted length "+notpermittedlength);
                // Example: two denials give "a,b,", and split drops the trailing empty string,
                // leaving [a, b] to copy into permissionnotdone.
                String []permission = namePermission.split(",");
                String []permissionnotdone = new String[notpermittedlength];
                for(int i=0;i<notpermittedlength;i++){
                    permissionnotdone[i] = permission[i];
                }

                if(notpermittedlength != 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle("KapChat");
                    dialogBuilder.setMessage("Please allow permission to use all the features in kapchat");
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            verifyStoragePermissions(SupportChatActivity.this,permissionnotdone);
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
                break;
            }
        }
    }
    // broad cast receiver
    public class OnlineStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each connectivity broadcast and mirrors isOnline into the offline banner.
            if(isOnline(context)){
                showOfflineText.setVisibility(View.GONE);
            }else{
                showOfflineText.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is connected or still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    public void deleteRows(){
        // Starts deleting the selected conversation ids on the thread pool, then ends the action
        // mode, whose onDestroyActionMode unselects the rows and re-enables the text field.
        KapchatMultipleMessageDelete kapchatMessageDelete = new KapchatMultipleMessageDelete(SupportChatActivity.this,null,SupportChatActivity.this,selectedMessageList,"groupmessage");
        kapchatMessageDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        selectedMessageList.clear();
        mActionMode.finish();
    }
    public void setNullToActionMode(){
        // Called when the action mode is destroyed; re-enables the text field that
        // onCreateActionMode disabled.
        mActionMode = null;
        hasCheckedItems = false;
        typeMessage.setEnabled(true);
        typeMessage.setClickable(true);
    }
    private void onListItemSelect(int position){

        // Toggles the row, then starts the action mode on the first selection (only when the
        // toolbar exists) or finishes it when the last selection is cleared. The title then shows
        // the count, for example "3 Selected".
        updateSelected(position);
        hasCheckedItems =selectedMessageList.size()>0;
        if (hasCheckedItems && mActionMode == null){
            // there are some selected items, start the actionMode
            if(toolbar != null) {
                mActionMode = startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Typing is blocked while rows are selected; setNullToActionMode lifts
                        // this again.
                        typeMessage.setEnabled(false);
                        typeMessage.setClickable(false);
                        final MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.message_action_mode, menu);
                        return true;
                    }
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Keeps the delete action on the bar rather than in the overflow menu.
                        final MenuItem item = menu.findItem( R.id.delete );
                        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                        return true;
                    }
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        if(item.getItemId() == R.id.delete) {
                            deleteRows();
                        }
                        return true;
                    }
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        unselectAllmessages();
                        setNullToActionMode();
                    }
                });
            }
        } else if (!hasCheckedItems && mActionMode != null){
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if(mActionMode != null){

            mActionMode.setTitle(selectedMessageList.size()+" Selected");
        }

    }
    public void updateSelected(int position){
        // Flips isSelected on the row and keeps selectedMessageList in step. A selected row's
        // conversation id is removed, searching from the end and stopping at the first match; an
        // unselected row's id is appended.
        if(supportMessages != null && supportMessages.size() >0) {
           if(supportMessages.get(position).isSelected) {
               supportMessages.get(position).setSelected(false);
               for(int i=selectedMessageList.size()-1;i >=0;i--){
                   if(selectedMessageList.get(i).equalsIgnoreCase(supportMessages.get(position).getConversationid())){
                       selectedMessageList.remove(i);
                       break;
                   }
               }
           }else{
               supportMessages.get(position).setSelected(true);
               selectedMessageList.add(supportMessages.get(position).getConversationid());
           }
            adapter.notifyDataSetChanged();
        }
    }

    public void unselectAllmessages(){
        // Clears the flag on each row whose id is still listed, removing one list entry per
        // matched row, and then empties the list in every case.
        if(supportMessages != null &&supportMessages.size() >0 && selectedMessageList != null && selectedMessageList.size() >0){
            for(int j=0;j<supportMessages.size();j++){
                for(int i=selectedMessageList.size()-1;i >=0;i--){
                    if(selectedMessageList.get(i).equalsIgnoreCase(supportMessages.get(j).getConversationid())){
                        selectedMessageList.remove(i);
                        supportMessages.get(j).setSelected(false);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        selectedMessageList.clear();
    }
    @Override
    public void clearMultiple(Boolean status,ArrayList<String> deleteList) {
        // Runs only when status is true. Rows are scanned from the end so removals never shift
        // unscanned indexes, and the same index is removed from dummyList to keep both lists
        // aligned. scrollToPostion ends as the lowest removed index: removing rows 5 and 8 of 10
        // leaves it at 5, so the view scrolls to row 4.
        if(status && supportMessages != null && supportMessages.size() >0){
            int scrollToPostion = 0;
            for(int i=supportMessages.size()-1;i >= 0;i--){
                for(int j=0;j<deleteList.size();j++){
                    if(supportMessages.get(i).getConversationid().equalsIgnoreCase(deleteList.get(j))){
                        supportMessages.remove(i);
                        dummyList.remove(i);
                        scrollToPostion = i;
                        break;
                    }
                }
            }
            listView.setAdapter(adapter);
            if(scrollToPostion <= supportMessages.size()){
                listView.scrollToPosition(scrollToPostion -1);
            }else{
                listView.scrollToPosition(layout.findFirstVisibleItemPosition());
            }
        }
    }
}
