/*
 * Drives a one-to-one chat screen. Stored messages are loaded by background helpers into
 * chatMessagelist, which the adapter shows, and older pages are merged in front when the list is
 * scrolled to its top. Typed or spoken text is sent through a Smack Chat and saved through an
 * insertion helper. Camera, gallery and file picks pass through AttachmentActivity before an
 * upload service starts. EventBus events patch status, attachment, download, progress and typing
 * state in place. The shared preferences file holds unread counters, the notification and mute
 * lists and the open-conversation marker, and what onCreate registers is unregistered in
 * onDestroy.
 */
package com.solnebex;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnebex.adapter.Personalchatadapter;
import com.solnebex.animation.KapchatImageUtils;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Deletegroup;
import com.solnebex.connections.MessageinsertionHelper;
import com.solnebex.connections.Notificationparse;
import com.solnebex.connections.Readchatpagination;
import com.solnebex.connections.Readoldmessagehelper;
import com.solnebex.connections.UpdateAttachmessage;
import com.solnebex.helper.KapchatMessageListItemClickListener;
import com.solnebex.helper.KapchatMultipleMessageDelete;
import com.solnebex.helper.MessageListItemClickListner;
import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.Ipaginationmessage;
import com.solnebex.structure.AttachmentStructure;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Messageupdate;
import com.solnebex.structure.Mute;
import com.solnebex.structure.Muteparse;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.NotificationStructure;
import com.solnebex.structure.PersonalStatus;
import com.solnebex.structure.TypingStatusListener;
import com.solnebex.structure.UpdateAttachStructure;
import com.solnebex.structure.UpdateProgressBar;
import com.solnebex.structure.messagelist;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;

public class ChatActivity extends AppCompatActivity implements IGetMessagelist, IUpdatenotify, Ipaginationmessage,RecognitionListener {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on results
     * carrying this value, and its re-request reuses it, so later denials come back to the same
     * handler.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Storage read and write and microphone permissions, checked in onCreate. The microphone one
     * serves the speech recognizer, and the storage ones serve the capture and send folders on
     * external storage.
     */
    private static String[] PERMISSIONS_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * The whole list is requested when any entry is not granted.
     */
    public static void verifyStoragePermissions(final Activity activity,final String[] permissionlist) {
        // Check every permission of the list
        int permission = PackageManager.PERMISSION_GRANTED;
        // The loop never stops early: one ungranted entry flips the flag, and the later entries
        // are still checked without changing the outcome.
        for (String listed : permissionlist) {
            if (ActivityCompat.checkSelfPermission(activity, listed) != PackageManager.PERMISSION_GRANTED) {
                permission = PackageManager.PERMISSION_DENIED;
            }
        }

        // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION as its request
        // code.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissionlist,
                    REQUEST_PERMISSION
            );
        }
    }


    RecyclerView listView;
    /**
     * Set by chatlistener from the shared static connection once that connection is up. While it
     * is null or not authenticated, the send path starts each new message at status 2.
     */
    XMPPConnection mConnection = null;
    AlertDialog alertMessage = null;
    ActionBar actionBar;
    EditText typeMessage;
    String toJid;
    ChatManager chatManager = null;
    Chat newChat;
    ChatStateManager stateManager;
    ImageView imageupload;
    Roster roster;
    ImageView sendButton;
    IUpdatenotify Inotify;
    /**
     * Where the camera writes its photo. It is set before the capture intent starts and read back
     * for request code 10, because the camera result carries no path of its own.
     */
    Uri uriSavedImage = Uri.parse("");
    /**
     * Starting subtitle. onCreate overwrites it with lower-case online or offline from the roster
     * presences before actionbarsetup reads it.
     */
    String contactStatus = "Offline";
    TextView timeLayout;
    /**
     * Gate for loading older pages. It is cleared when a request starts, so repeated scroll
     * callbacks at the top send only one request. A non-empty page or a full reload sets it again,
     * and an empty page leaves it false until the next reload.
     */
    Boolean isPagination = true;
    int nSize = 0;
    /**
     * Offset passed to the pagination helper as a string. It grows by 20 per request and returns
     * to 0 whenever getmessagelist reloads, so three top-of-list requests in a row send 20, 40 and
     * 60.
     */
    int nPageLimit = 0;
    int nlistsize = 0;
    Personalchatadapter adapter;
    /**
     * Rows bound to the adapter. setupadapter creates the instance, and later loads clear and
     * refill this same object so the adapter keeps seeing it.
     */
    ArrayList<messagelist> chatMessagelist;
    /**
     * Screen width in pixels, set in onCreate and 720 before that. It is used as the x offset of
     * the attachment panel's circular reveal centre.
     */
    int nAttachmentLayoutWidth = 720;
    LinearLayout attachmentLayout;
    LinearLayout attachmentSelectionLayout;
    ImageView gallery, camera, others;
    int nSelectedMuteTime = 0;
    /**
     * True while the attachment panel is hidden and the next attach tap should open it. The
     * opening branch sets it false, and each closing path sets it true again.
     */
    boolean isAttachmentLayoutOpen = true;
    /**
     * Holds the same rows as chatMessagelist in the same order. A new page is merged into it by
     * reversing, appending and reversing back, and clearMultiple removes from both lists at one
     * index to keep them aligned.
     */
    ArrayList<messagelist> dummyChatMessagelist = new ArrayList<>();
    /**
     * Collects the file paths of camera photos accepted for sending. Gallery and file picks are
     * not added here.
     */
    ArrayList<AttachmentStructure> attachmentList = new ArrayList<>();
    LinearLayoutManager layoutManager;
    ImageView voiceinput;
    SpeechRecognizer recognizer = null;
    /**
     * True from onReadyForSpeech until the end of speech, an error or a result. The voice button
     * ignores taps while it is set.
     */
    Boolean isSpeechStarting = false;
    /**
     * Text committed from earlier recognition results. Partial results are shown after it without
     * changing it, and it is emptied after each final result is sent.
     */
    String speechTextbuffer = "";
    ImageView emoimage;
    TextView emoji;
    ImageView outerLayout = null;
    String contactName;
    TextView showOfflineText = null;
    OnlineStatusReceiver onlineStatusReceiver = null;

    /**
     * Conversation ids of the rows picked in selection mode. updateSelected keeps it in step with
     * each row's selected flag.
     */
    ArrayList<String> selectedMessageList = new ArrayList<>();
    /**
     * True while at least one row is selected. New-message events skip the reload while it is set,
     * and setNullToActionMode clears it.
     */
    boolean hasCheckedItems = false;

    @Override
    public void onReadyForSpeech(Bundle params) {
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
        isSpeechStarting = false;
    }

    @Override
    public void onError(int error) {
        // Every error ends the session, so the flag is cleared before the message is chosen. Codes
        // not listed below clear it without showing a toast.
        isSpeechStarting = false;

        if (error == SpeechRecognizer.ERROR_AUDIO) {
            Toast.makeText(this, "voice record error", Toast.LENGTH_SHORT).show();

        } else if (error == SpeechRecognizer.ERROR_CLIENT) {
            Toast.makeText(this, "client side errors.", Toast.LENGTH_SHORT).show();

        } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            Toast.makeText(this, "Insufficient permissions", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_NETWORK) {
            Toast.makeText(this, " network related errors.", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            Toast.makeText(this, "Network operation timed out.", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_NO_MATCH) {
            Toast.makeText(this, "No recognition result matched.", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            Toast.makeText(this, "RecognitionService busy.", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_SERVER) {
            Toast.makeText(this, "Server sends error status.", Toast.LENGTH_SHORT).show();
        } else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            Toast.makeText(this, "No speech input", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResults(Bundle results) {

        isSpeechStarting = false;

        // Only the first entry is used, and EXTRA_MAX_RESULTS asks for just one when listening
        // starts.
        List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        speechTextbuffer = speechTextbuffer + " " + matches.get(0);

        // Every occurrence of the word clear in the collected text is turned into a space,
        // including inside longer words. For example, speaking nuclear power yields nu followed by
        // two spaces and power.
        speechTextbuffer = speechTextbuffer.replace("clear", " ");

        // The text goes into the box with a leading space, and then the send button's click
        // handler is run directly. That handler trims before its empty check, so a result made
        // only of spaces is not sent. The buffer is then emptied for the next session.
        typeMessage.setText(" " + speechTextbuffer);
        sendButton.performClick();
        speechTextbuffer = "";


    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        List<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            Log.d("test", "result2 " + new Gson().toJson(matches));
        } else {
            Log.d("test", "partialResults empty");
        }

        String s = typeMessage.getText() + " ";
        if (matches != null) {
            // The partial match is shown after the committed buffer but is not stored; only
            // onResults adds to the buffer.
            String printText = speechTextbuffer + " " + matches.get(0);
            typeMessage.setText(" " + printText);

        }


    }

    @Override
    public void onEvent(int eventType, Bundle params) {


    }

    Toolbar toolbar = null;


    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        Window window = getWindow();

        // These flags dismiss a keyguard that needs no unlock, turn the screen on and keep it on
        // while the window is attached. The chat is not shown over a lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Counts the denied entries and joins their names, each followed by a comma. For
                // example, a denied microphone permission alone gives its name with one trailing
                // comma.
                int notpermittedlength = 0;
                String namePermission = "";
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        notpermittedlength++;
                        namePermission = namePermission + permissions[i] + ",";
                    }
                }
                Log.d("test", "not permitted length " + notpermittedlength);

                // collect the denied permissions to ask for them again
                String[] permission = namePermission.split(",");
                // split drops trailing empty strings, so the joined text yields exactly
                // notpermittedlength names. With nothing denied, the empty text splits to one
                // empty entry and nothing is copied.
                final String[] permissionnotdone = new String[notpermittedlength];
                for (int i = 0; i < notpermittedlength; i++)
                    permissionnotdone[i] = permission[i];

                if (notpermittedlength != 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    // Back and outside touches cannot dismiss the dialog. Its only button
                    // re-requests just the denied permissions, and that request returns to this
                    // method with the same request code.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle("KapChat");
                    dialogBuilder.setMessage("Please allow permission to use all the features in kapchat");
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            verifyStoragePermissions(ChatActivity.this, permissionnotdone);
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Reacts to connectivity broadcasts while it is registered, from onCreate to onDestroy. Going
     * offline sets the subtitle to Offline and shows the banner. Coming back online only hides the
     * banner, and the subtitle stays until a typing or presence event or changestatus sets it.
     */
    public class OnlineStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOnline(context)) {
                showOfflineText.setVisibility(View.GONE);
            } else {
                actionBar.setSubtitle("Offline");
                showOfflineText.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Both the receiver and the EventBus registration made here are unregistered in onDestroy.
        onlineStatusReceiver = new OnlineStatusReceiver();
        registerReceiver(onlineStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        EventBus.getDefault().register(this);

        outerLayout = (ImageView) findViewById(R.id.outerLayout);

        Glide.with(this).load(R.drawable.chatbg).into(outerLayout);

        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = sharedpreferences.edit();
        // Marks the chat page as present in the shared preferences, and onDestroy resets the value
        // to an empty string.
        edit1.putString("chatactivitypage", "present");
        edit1.commit();

        showOfflineText = (TextView) findViewById(R.id.kapchatonlinestatus);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // Read before any layout pass, so the reveal centre used by the attach, camera and file
        // actions follows the real screen width instead of the 720 default.
        nAttachmentLayoutWidth = displaymetrics.widthPixels;
        attachmentLayout = (LinearLayout) findViewById(R.id.attachmentlayout);

        attachmentSelectionLayout = (LinearLayout) findViewById(R.id.attachselection_layout);
        // The panel starts invisible but keeps its space; the closing paths set it to GONE
        // instead.
        attachmentSelectionLayout.setVisibility(View.INVISIBLE);

        gallery = (ImageView) findViewById(R.id.img1);
        camera = (ImageView) findViewById(R.id.img2);
        others = (ImageView) findViewById(R.id.img3);

        voiceinput = (ImageView) findViewById(R.id.voiceinput);


        timeLayout = (TextView) findViewById(R.id.timelayout_list);
        timeLayout.setVisibility(View.GONE);
        typeMessage = (EditText) findViewById(R.id.typemessage);

        sendButton = (ImageView) findViewById(R.id.sendbutton);
        imageupload = (ImageView) findViewById(R.id.imageupload);

        listView = (RecyclerView) findViewById(R.id.messagelists);

        emoji = (TextView) findViewById(R.id.emoji);
        emoimage = (ImageView) findViewById(R.id.emoimage);
        emoimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View picker = findViewById(R.id.emojipicker);
                // Each tap toggles the picker: a visible picker becomes GONE, and any other state
                // becomes VISIBLE.
                picker.setVisibility(picker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);


        actionBar = getSupportActionBar();


        // Kept so that the anonymous listeners below can hand this activity to the helpers as the
        // update callback.
        Inotify = this;

        // The contact id comes from the userjid extra. Starting this screen without extras fails
        // here, before the rest of setup runs.
        toJid = getIntent().getExtras().getString("userjid");

        ArrayList<NotificationStructure> notification = new ArrayList<>();
        notification.clear();
        // The notification list is stored as JSON wrapped in an object under the key
        // NotificationStructure. A missing or empty value parses to null and leaves the list
        // empty.
        String get_part = sharedpreferences.getString("listnotification", "");
        Notificationparse parse = new Gson().fromJson(get_part, Notificationparse.class);
        if (parse != null && parse.getList() != null)
            notification.addAll(parse.getList());
        if (notification.size() > 0) {
            // Walks from the end so that removing an entry does not shift the indices still to be
            // visited. Every entry for this contact is removed, with the comparison ignoring case.
            for (int i = notification.size() - 1; i >= 0; i--) {
                if (notification.get(i).getTojid().equalsIgnoreCase(toJid)) {
                    notification.remove(i);

                }


            }
            // The remaining entries are reversed before they are written back, so each visit with
            // a non-empty stored list flips their order. For example, entries A, B, C for other
            // contacts are stored again as C, B, A.
            Collections.reverse(notification);
            SharedPreferences.Editor notiedit = sharedpreferences.edit();
            notiedit.putString("listnotification", "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
            notiedit.commit();
        }
        try {

            contactName = getIntent().getExtras().getString("sendname");
            contactStatus = "offline";
            roster = Roster.getInstanceFor(ChatConnection.mConnection);
            // The contact counts as online when any of its presences is available. With none
            // available, or an empty presence list, it stays offline.
            for (int i = 0; i < roster.getAllPresences(JidCreate.bareFrom(toJid)).size(); i++) {
                Presence presence = roster.getAllPresences(JidCreate.bareFrom(toJid)).get(i);
                if (presence.isAvailable()) {
                    contactStatus = "online";
                    break;
                }
            }

            String countstring = sharedpreferences.getString((contactName + "count"), "");

            // Opening the chat resets this contact's unread counter, which is kept under the
            // display name followed by count.
            SharedPreferences.Editor edit = sharedpreferences.edit();
            edit.putString(contactName + "count", "0");
            edit.commit();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test", "tojid " + toJid);
            Log.d("test", "contactname " + contactName);
            Log.d("test", "contactstatus " + contactStatus);
            Log.d("test", "exception on chatactivity");

        }
        // Starts the background load of stored messages with this activity as the callback.
        // getmessagelist, which clears and refills chatMessagelist, relies on setupadapter further
        // down having created that list.
        update(true);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is ignored, while the body that is sent and stored
                // is the untrimmed text.
                if (!typeMessage.getText().toString().trim().equalsIgnoreCase("")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);

                    String countstring = sharedpreferences.getString((contactName + "count"), "");

                    SharedPreferences.Editor edit = sharedpreferences.edit();
                    edit.putString(contactName + "count", "0");
                    edit.commit();
                    String messagestatus;
                    ArrayList<messagelist> messages = new ArrayList<>();
                    messages.clear();
                    messagelist chatMessage = new messagelist();
                    // The send date uses device time in the form yyyy/MM/dd HH:mm:ss. onScrolled
                    // later reads it back through the Date(String) constructor to build the
                    // floating date label.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String date = dateFormat.format(new Date());
                    chatMessage.setSenddate("" + date);


                    // The sender id is the stored username with the service suffix appended,
                    // whereas history.fromjid below stores the username alone.
                    chatMessage.setFromjid(getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName);
                    chatMessage.setTojid("" + toJid);
                    chatMessage.setBody(typeMessage.getText().toString());
                    chatMessage.setType("2");
                    chatMessage.setMime("0");
                    chatMessage.setMimeurl("0");
                    chatMessage.setDownload("0");
                    chatMessage.setDownloadpath("0");
                    byte[] blob = {0};
                    chatMessage.setBlob(blob);
                    // The status starts as 1 only when the connection saved by chatlistener is
                    // authenticated. It drops to 2 below when the shared connection is not ready
                    // or sending throws, so 1 means both checks passed and the send returned
                    // normally.
                    if (!(mConnection == null || !mConnection.isAuthenticated())) {
                        messagestatus = "1";

                    } else {
                        messagestatus = "2";
                    }

                    try {


                        Message mess = new Message();
                        mess.setBody("" + typeMessage.getText());
                        mess.setType(Message.Type.chat);
                        // The stanza id is copied into the stored row before sending, and a
                        // delivery receipt request is attached, so a later receipt carrying that
                        // id can be matched to this row.
                        chatMessage.setStanzaid(mess.getStanzaId());
                        DeliveryReceiptRequest.addTo(mess);
                        Log.d("delivered", "stanza id " + mess.getStanzaId());
                        // When no chat exists yet, chatlistener creates one. If it returns null,
                        // the send throws, and the catch below marks the message with status 2.
                        if (ChatConnection.mConnection.isConnected() && ChatConnection.mConnection.isAuthenticated()) {
                            Log.d("roster", "connection authenticated");
                            if (newChat != null)
                                newChat.sendMessage(mess);
                            else
                                chatlistener().sendMessage(mess);
                        } else {
                            Log.d("roster", "connection is not authenticated");
                            messagestatus = "2";
                        }
                    } catch (Exception e) {
                        messagestatus = "2";
                        e.printStackTrace();
                        Log.d("test", "exception on sending message");
                    }

                    chatMessage.setMessagestatus(messagestatus);
                    messages.add(chatMessage);

                    ArrayList<Chathistory> chathistory = new ArrayList<>();
                    chathistory.clear();
                    Chathistory history = new Chathistory();
                    history.contactimage = "sdf";
                    history.fromjid = "" + getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                    history.lastchat = "" + typeMessage.getText().toString();
                    history.lastchatdate = "" + date;
                    history.tojid = toJid;
                    history.unread = "2";
                    try {
                        // online becomes 1 at the first available presence and 2 for each
                        // unavailable presence before it, and it stays unset when there are no
                        // presences. A null roster throws here, and the exception is only logged.
                        for (int i = 0; i < roster.getAllPresences(JidCreate.bareFrom(toJid)).size(); i++) {
                            Presence presence = roster.getAllPresences(JidCreate.bareFrom(toJid)).get(i);
                            if (presence.isAvailable()) {
                                history.online = "1";
                                break;
                            } else {
                                history.online = "2";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    history.name = sharedpreferences.getString(toJid, "");
                    chathistory.add(history);

                    // The row and the history entry are written on the thread pool executor, with
                    // this activity as the callback. Clearing the box has to stay last, because
                    // the body and lastchat above read its text.
                    new MessageinsertionHelper(ChatActivity.this, Inotify, chathistory, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
                    // Clearing the text fires the text watcher, which brings back the upload and
                    // voice buttons and sends the active chat state.
                    typeMessage.setText("");
                }

            }
        });

        actionbarsetup();

        setupadapter();
        listView.scrollToPosition(chatMessagelist.size() - 1);

        typeMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any text, even spaces, swaps the upload and voice buttons for send and widens
                // the box from weight 4 to 5. The composing state is sent only when the shared
                // connection is authenticated and chatlistener has created the state manager.
                if (s.length() > 0) {
                    imageupload.setVisibility(View.GONE);
                    voiceinput.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) typeMessage.getLayoutParams();
                    loparams.weight = 5;
                    typeMessage.setLayoutParams(loparams);
                    try {
                        if (!(ChatConnection.mConnection == null || !ChatConnection.mConnection.isAuthenticated())) {
                            if (stateManager != null)
                                stateManager.setCurrentState(ChatState.composing, newChat);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {


                    // An empty box, including right after a send clears it, brings back the upload
                    // and voice buttons and reports the active state under the same conditions.
                    imageupload.setVisibility(View.VISIBLE);
                    voiceinput.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);

                    LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) typeMessage.getLayoutParams();
                    loparams.weight = 4;
                    typeMessage.setLayoutParams(loparams);

                    try {
                        if (!(ChatConnection.mConnection == null || !ChatConnection.mConnection.isAuthenticated())) {
                            if (stateManager != null)
                                stateManager.setCurrentState(ChatState.active, newChat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final Animation animatio = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.animatetop);
                // Once scrolling stops, the floating date label plays the animatetop animation and
                // is hidden when it ends. A label that is already hidden is left alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && timeLayout.getVisibility() == View.VISIBLE) {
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

            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int position = layoutManager.findFirstVisibleItemPosition();
                // an empty list has no first visible row
                if (position == RecyclerView.NO_POSITION) return;
                // Reaching the first row asks for the next older page at most once, until
                // getpaginationlist or getmessagelist reopens the gate. The date label is hidden
                // while the first row is at the top.
                if (position == 0) {

                    if (isPagination) {
                        Log.d("test", "pagination is calling ");
                        isPagination = false;
                        nPageLimit = nPageLimit + 20;
                        callpagination("" + nPageLimit);
                    }
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    Date date_send = null;
                    // For any other first visible row, the label shows that row's date as Today,
                    // Yesterday or a month and day, by way of getFormattedDate.
                    date_send = new Date(chatMessagelist.get(position).getSenddate());
                    long millisecond = date_send.getTime();
                    timeLayout.setText(getFormattedDate(ChatActivity.this, millisecond));
                }
                String newFormat = chatMessagelist.get(position).getSenddate();


            }
        });
        voiceinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored from the moment the recognizer reports it is ready until speech
                // ends, an error occurs or a result arrives.
                if (!isSpeechStarting) {


                    recognizeSpeechDirectly();
                }
            }
        });

        // Asks for any missing storage or microphone permission each time the screen is created.
        verifyStoragePermissions(this, PERMISSIONS_LIST);

        // Sets the starting state of the banner and subtitle, since the receiver reacts only to
        // later connectivity changes.
        if (isOnline(getApplicationContext())) {
            showOfflineText.setVisibility(View.GONE);
        } else {
            actionBar.setSubtitle("Offline");
            showOfflineText.setVisibility(View.VISIBLE);
        }

        // A long press always toggles a row's selection and may start the action mode. A plain tap
        // toggles only while the action mode exists, so outside selection a tap does nothing here.
        listView.addOnItemTouchListener(new KapchatMessageListItemClickListener(this, listView, new MessageListItemClickListner() {
            @Override
            public void onClick(View view, int position) {
                if (mActionMode != null)
                    onListItemSelect(position);

            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);

            }
        }));


    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, and so does a network that is present but not
        // connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Creates a new recognizer on every call, reporting to this activity through the
     * RecognitionListener methods above. onStop cancels and destroys only the most recent one.
     */
    public void recognizeSpeechDirectly() {
        Log.d("test", "reached recognize speech dircetyl");


        try {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);


            recognizer.setRecognitionListener(ChatActivity.this);

            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // Asks for 150 seconds (150 × 1000 ms) of silence before the input counts as complete.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(150 * 1000));

            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    Locale.getDefault());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.getPackageName());
            // Partial results feed onPartialResults so the text shows live, while only one final
            // match is requested.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

            recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);


            recognizer.startListening(recognizerIntent);

            Toast.makeText(this, "say your message", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Log.d("test", "exception on start listeneing");
            e.printStackTrace();
        }

    }

    /**
     * Passes the conversation id to Downloadservice in the intent extras under the key
     * conversationid.
     */
    public void downloadimage(String conversationid) {
        Bundle bundle = new Bundle();
        bundle.putString("conversationid", conversationid);

        Intent inten = new Intent(this, Downloadservice.class);
        inten.putExtras(bundle);
        startService(inten);


    }

    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        // The days of the same year are compared. Equal days give "Today", and a day exactly one
        // greater now gives "Yesterday"; for example, sent on Jan 31 and viewed on Feb 1.
        // Otherwise the date is shown with the year only if it differs.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            // Same year but older: the month name and the day without padding, for example March
            // 5.
            return DateFormat.format("MMMM d", smsTime).toString();
        } else {
            // Other years add the year and pad the day, for example March 05 followed by the year.
            // A message from Dec 31 viewed on Jan 1 lands here and not on Yesterday, because the
            // years differ.
            return DateFormat.format("MMMM dd yyyy", smsTime).toString();
        }
    }

    public String getMimeType(String url) {
        String type = null;
        // Spaces are encoded first so that getFileExtensionFromUrl can match the name. For
        // example, my file.pdf becomes my%20file.pdf, which gives the pdf extension; an unknown
        // extension yields a null type.
        String replacetext = url.replace(" ", "%20");

        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);

        if (extension != null) {

            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    protected void onStop() {
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);


        String countstring = sharedpreferences.getString((contactName + "count"), "");

        SharedPreferences.Editor edit = sharedpreferences.edit();
        // Resets the counter kept under the contact id and clears the open-conversation marker
        // that chatlistener writes, so no conversation is marked open while this screen is
        // stopped. onResume sets the marker again.
        edit.putString(toJid + "count", "0");

        edit.putString("convertojid", "");
        edit.commit();
        try {
            // The recognizer is cancelled and destroyed only when the device reports recognition
            // as available. Failures here are logged, and onStop carries on.
            if (recognizer != null) {

                if (recognizer.isRecognitionAvailable(this)) {
                    recognizer.cancel();
                    recognizer.destroy();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("gallery", " exception in service  unbinding chatactivity");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // The marker reset below stops the chat page from still reading present after this
        // activity is gone.
        EventBus.getDefault().unregister(this);

        unregisterReceiver(onlineStatusReceiver);

        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("chatactivitypage", "");
        edit.commit();


        super.onDestroy();
    }

    public void imageupload(View v) {
        // The reveal centre lies at the panel's top plus the screen width across and at twice its
        // left edge down. The circle shrinks from the panel width to 0 over 500 ms.
        int cx = attachmentSelectionLayout.getTop() + nAttachmentLayoutWidth;
        int cy = attachmentSelectionLayout.getLeft() * 2;


        int initialRadius = attachmentSelectionLayout.getWidth();


        // The closing animation runs only on API 21 and up and only when the panel is showing.
        // Otherwise the panel is hidden at once and the camera starts without it; in both cases
        // the capture starts only after the panel is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isAttachmentLayoutOpen) {
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, initialRadius, 0);
            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachmentLayoutOpen = true;
                    attachmentSelectionLayout.setVisibility(View.GONE);


                    // The photo goes into a capture folder on external storage and is named with
                    // the current millisecond time. mkdirs on a folder that already exists does
                    // nothing.
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatcapture");

                    if (!imagesFolder.isFile()) {
                        imagesFolder.mkdirs();
                    }

                    long value = Calendar.getInstance().getTimeInMillis();

                    File image = new File(imagesFolder, "kapchatimage_2_" + value + ".jpg");
                    uriSavedImage = Uri.fromFile(image);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

                    startActivityForResult(intent, 10);


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            isAttachmentLayoutOpen = true;
            attachmentSelectionLayout.setVisibility(View.GONE);


            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatcapture");

            if (!imagesFolder.isFile()) {
                imagesFolder.mkdirs();
            }

            long value = Calendar.getInstance().getTimeInMillis();

            File image = new File(imagesFolder, "kapchatimage_2_" + value + ".jpg");


            uriSavedImage = Uri.fromFile(image);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

            startActivityForResult(intent, 10);


        }


    }

    public void otherupload(View v) {
        int cx = attachmentSelectionLayout.getTop() + nAttachmentLayoutWidth;
        int cy = attachmentSelectionLayout.getLeft() * 2;


        int initialRadius = attachmentSelectionLayout.getWidth();
        final PackageManager packageManager = getPackageManager();

        // Unlike the camera action, this always plays the closing reveal on API 21 and up, whether
        // or not the panel is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, initialRadius, 0);
            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachmentLayoutOpen = true;
                    attachmentSelectionLayout.setVisibility(View.GONE);

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                    intent.setType("file/*");
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                    if (list.size() > 0) {
                        startActivityForResult(intent, 12);

                    } else {

                        Toast.makeText(ChatActivity.this, "Your File Explorer app is not supporting", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            isAttachmentLayoutOpen = true;
            attachmentSelectionLayout.setVisibility(View.GONE);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.setType("file/*");
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                startActivityForResult(intent, 12);

            } else {

                Toast.makeText(ChatActivity.this, "Your File Explorer app is not supporting", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Appends the given drawable resource as an inline image at the end of the text box, not at
     * the cursor position.
     */
    public void emojiclicked(final int drawable) {


        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // The getter ignores the src string and always returns the clicked drawable, sized
                // to its intrinsic width and height so that the image span is not empty.
                Drawable d = getResources().getDrawable(drawable);

                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };


        // The src is only the drawable's string form. What matters is that fromHtml calls the
        // getter above for the img tag and puts that image into the appended text.
        typeMessage.getText().append(Html.fromHtml("<img src='" + getResources().getDrawable(drawable) + "'/>", imageGetter, null));


    }

    @Override
    protected void onActivityResult(int requestcode, int resulcode, Intent intent) {
        super.onActivityResult(requestcode, resulcode, intent);
        // The outside-click overlay is hidden for every result, cancelled ones included, before
        // the request code is checked.
        View v = findViewById(R.id.outsideclick);
        v.setVisibility(View.GONE);

        // Any result other than OK only shows a try-again toast, whatever the request code.
        if (resulcode != RESULT_OK) {
            Toast.makeText(this, "Please Try Again", Toast.LENGTH_SHORT).show();
        } else {

            if (requestcode == 10 && resulcode == RESULT_OK) {
                Log.d("message", "selected image " + uriSavedImage);

                File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");

                if (!imagesFolder.isFile()) {
                    imagesFolder.mkdirs();
                }

                long value = Calendar.getInstance().getTimeInMillis();

                File image = new File(imagesFolder, "kapchatsend_3_" + value + ".jpg");

                String filepath;

                // A compressed copy is written to a send folder under a millisecond name. If
                // compression fails, the original camera file is sent instead.
                if (KapchatImageUtils.compressImage(uriSavedImage.getPath(), image)) {
                    filepath = image.getAbsolutePath();
                } else {
                    filepath = uriSavedImage.getPath();
                }

                File file = new File(filepath);
                // Files of 5,000,000 bytes or more are refused, so a 4,800,000-byte photo passes.
                // Accepted photos open in AttachmentActivity with camera as the source and chat as
                // the type, and its result returns as request code 13.
                if (file != null && file.exists() && file.length() < 5000000) {

                    AttachmentStructure atach_stru = new AttachmentStructure();
                    atach_stru.setFilepath(filepath);
                    attachmentList.add(atach_stru);
                    Log.d("message", "picture path is " + filepath);
                    Intent startattachment = new Intent(ChatActivity.this, AttachmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uri", filepath);
                    bundle.putString("tojid", toJid);
                    bundle.putString("from", "camera");
                    bundle.putString("type", "chat");
                    startattachment.putExtras(bundle);
                    startActivityForResult(startattachment, 13);
                } else {
                    Toast.makeText(ChatActivity.this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                }
            } else if (requestcode == 11 && intent != null) {


                // The picked image's file path is read from the DATA column of the media store's
                // first cursor row, and the image is then compressed into the send folder.
                Uri selectedImage = intent.getData();

                if (selectedImage != null && selectedImage.getPath() != null && !selectedImage.getPath().equalsIgnoreCase("")) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);


                    File file = new File(filePath);
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");

                    if (!imagesFolder.isFile()) {
                        imagesFolder.mkdirs();
                    }

                    long value = Calendar.getInstance().getTimeInMillis();


                    File image = new File(imagesFolder, "kapchatsend_3_" + value + ".jpg");

                    // Only the compressed copy is sent here. If it does not exist, the size toast
                    // is shown, the same as for an oversized file.
                    KapchatImageUtils.compressImage(file.getAbsolutePath(), image);

                    if (image != null && image.exists() && image.length() < 5000000) {
                        Intent startattachment = new Intent(ChatActivity.this, AttachmentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uri", image.getAbsolutePath());
                        bundle.putString("tojid", toJid);
                        bundle.putString("from", "gallery");
                        bundle.putString("type", "chat");
                        startattachment.putExtras(bundle);
                        startActivityForResult(startattachment, 13);
                    } else {
                        Toast.makeText(ChatActivity.this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestcode == 12 && intent != null && !("" + intent.getData()).startsWith("file://")) {
                // only a file address gives a path to attach
                Toast.makeText(ChatActivity.this, "Your File Explorer app is not supporting", Toast.LENGTH_SHORT).show();
            } else if (requestcode == 12 && intent != null) {
                String filePath = "" + intent.getData();
                Log.d("message", "file path is " + filePath);
                String text = filePath.split("file://")[1];
                String change_text = text.replace("%20", " ");
                Intent startattachment = new Intent(ChatActivity.this, AttachmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uri", change_text);
                bundle.putString("tojid", toJid);
                bundle.putString("type", "chat");
                bundle.putString("from", "other");
                startattachment.putExtras(bundle);
                startActivityForResult(startattachment, 13);
            } else if (requestcode == 13 && resulcode == RESULT_OK) {

                // When AttachmentActivity reports OK, the stored messages are reloaded and the
                // upload service is started.
                update(true);

                Intent inten = new Intent(this, Uploadservice.class);
                startService(inten);


            }
            Log.d("connection", "onactivity result");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears every notification of this app, not only this contact's. chatlistener then marks
        // this conversation as open and creates the chat on the current connection.
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        chatlistener();

    }

    public void changestatus() {
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The subtitle comes from the status stored under the contact id followed by status. A
        // missing or empty value shows offline.
        String status = sharedpreferences.getString(toJid + "status", "");
        if (actionBar != null) {
            if (status != null && !status.equalsIgnoreCase(""))
                actionBar.setSubtitle("" + status);
            else
                actionBar.setSubtitle("offline");
        }
    }

    /**
     * Needs contactName and contactStatus, so onCreate calls it after reading them. The toolbar
     * saved here also lets onListItemSelect start the selection mode.
     */
    public void actionbarsetup() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setElevation(0);

        actionBar.setTitle(contactName);

        actionBar.setSubtitle(contactStatus);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));

        // The cast requires the user1 resource to be a bitmap drawable. Its bitmap is cut into a
        // circle to serve as the logo.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user1);

        Bitmap bitmap = getRoundedShape(drawable.getBitmap());
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        actionBar.setLogo(bd);

    }

    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        // Draws into a 75 by 75 pixel bitmap. The circle is centred at (37, 37), from (75 - 1) /
        // 2, with a radius of 37.5, half the smaller side, and the source is scaled to fill the
        // whole square inside that clip.
        int targetWidth = 75;
        int targetHeight = 75;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }


    /**
     * Marks this contact as the open conversation. Only when the shared connection exists and is
     * connected does it save that connection, get the chat and chat-state managers, and create a
     * new Chat with a listener that does nothing. Otherwise newChat keeps its earlier value, which
     * may be null, and creation errors are only logged.
     */
    public Chat chatlistener() {
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("convertojid", toJid);
        edit.commit();
        if (!(ChatConnection.mConnection == null || !ChatConnection.mConnection.isConnected())) {
            mConnection = ChatConnection.mConnection;

            chatManager = ChatManager.getInstanceFor(mConnection);
            stateManager = ChatStateManager.getInstance(mConnection);
            try {
                newChat = chatManager.createChat(JidCreate.entityBareFrom(toJid),
                        new ChatStateListener() {
                            @Override
                            public void stateChanged(Chat chat, ChatState chatState, Message message) {


                            }


                            @Override
                            public void processMessage(Chat chat, Message message) {
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return newChat;
    }

    /**
     * Must run before any load result arrives, because getmessagelist and getpaginationlist write
     * into the list created here.
     */
    public void setupadapter() {
        chatMessagelist = new ArrayList<>();
        adapter = new Personalchatadapter(ChatActivity.this, chatMessagelist);
        listView.setAdapter(adapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        MenuItem item = menu.findItem(R.id.mute);

        // The mute list is JSON under the mutenotification key. The title reads UnMute when an
        // entry's id matches this contact, ignoring case, and Mute otherwise, including when the
        // list is missing or empty. onOptionsItemSelected treats this title as the current mute
        // state.
        String get_part = sharedpreferences.getString("mutenotification", "");
        if (get_part.equalsIgnoreCase("")) {
            item.setTitle("Mute");
        } else {
            ArrayList<Mute> notification = new ArrayList<>();
            notification.clear();
            Muteparse parse = new Gson().fromJson(get_part, Muteparse.class);
            if (parse.getMutelist() == null) {
                item.setTitle("Mute");
            } else if (parse.getMutelist().size() == 0) {
                item.setTitle("Mute");
            } else {
                for (int i = 0; i < parse.getMutelist().size(); i++) {
                    if (parse.getMutelist().get(i).getMuteid().equalsIgnoreCase(toJid)) {
                        item.setTitle("UnMute");
                        break;
                    } else {
                        item.setTitle("Mute");
                    }
                }
            }
        }

        return true;
    }

    public void galleryclick(View v) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;

        Log.d("measure", "width of screen " + width);

        // Uses the same closing reveal, but centred ten pixels in from the screen width read here.
        // Once the panel is gone, the gallery picker opens with request code 11.
        int cx = attachmentSelectionLayout.getTop() + (width - 10);
        int cy = attachmentSelectionLayout.getLeft() * 2;


        int initialRadius = attachmentSelectionLayout.getWidth();
        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, initialRadius, 0);
            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachmentLayoutOpen = true;
                    attachmentSelectionLayout.setVisibility(View.GONE);
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 11);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            isAttachmentLayoutOpen = true;
            attachmentSelectionLayout.setVisibility(View.GONE);
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 11);

        }


    }

    /**
     * Closes the attachment panel and its outside-click overlay without opening any picker. On API
     * 21 and up this runs through the reveal; below that it happens at once.
     */
    public void closeanimation(View v) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;


        int cx = attachmentSelectionLayout.getTop() + (width - 10);
        int cy = attachmentSelectionLayout.getLeft() * 2;


        int initialRadius = attachmentSelectionLayout.getWidth();
        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, initialRadius, 0);
            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachmentLayoutOpen = true;
                    findViewById(R.id.outsideclick).setVisibility(View.GONE);
                    attachmentSelectionLayout.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            isAttachmentLayoutOpen = true;
            findViewById(R.id.outsideclick).setVisibility(View.GONE);
            attachmentSelectionLayout.setVisibility(View.GONE);

        }


    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Up navigation runs the back handling, which may start the main screen, and then finishes
        // this screen.
        if (id == android.R.id.home) {


            onBackPressed();
            finish();

        }
        if (id == R.id.mute) {

            final SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
            String get_part = sharedpreferences.getString("mutenotification", "");
            // The menu title carries the mute state. Mute means the chat is not yet muted, so the
            // title flips at once, and the dialog's Cancel button flips it back.
            if (item.getTitle().toString().equalsIgnoreCase("Mute")) {


                item.setTitle("UnMute");


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Mute for");

                // Index 0 is one hour and index 1 is one day; each tap stores the choice in
                // nSelectedMuteTime.
                final CharSequence[] items = {"1 hour", "1 day"};
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // user checked an item
                        nSelectedMuteTime = which;

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel action
                        alertMessage.dismiss();
                        item.setTitle("Mute");

                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // alertMessage is assigned further down before the dialog is shown, so it
                        // is already set when a button is pressed.
                        alertMessage.dismiss();

                        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);

                        if (sharedpreferences.getString("mutenotification", "").equalsIgnoreCase("")) {


                            try {
                                ArrayList<Mute> notification = new ArrayList<>();
                                notification.clear();

                                Mute notification_obj = new Mute();
                                notification_obj.muteid = toJid;


                                // Formatting to the minute and parsing back drops the seconds, and
                                // then 24 hours or 1 hour is added. For example, a one-hour mute
                                // started at 10:30:45 stores an end time of 11:30.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                                String currentDateandTime = sdf.format(new Date());
                                Date date = sdf.parse(currentDateandTime);

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);

                                if (nSelectedMuteTime == 1)
                                    calendar.add(Calendar.HOUR, 24);
                                else
                                    calendar.add(Calendar.HOUR, 1);

                                notification_obj.mutetime = "" + sdf.format(calendar.getTime());

                                notification.add(notification_obj);

                                SharedPreferences.Editor notiedit = sharedpreferences.edit();
                                // The first entry is stored as a one-item list wrapped under the
                                // key Mute, which is the shape Muteparse reads back.
                                notiedit.putString("mutenotification", "{\"Mute\":" + new Gson().toJson(notification) + "}");
                                notiedit.commit();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {

                            try {

                                ArrayList<Mute> notification = new ArrayList<>();
                                notification.clear();
                                Muteparse parse = new Gson().fromJson(sharedpreferences.getString("mutenotification", ""), Muteparse.class);
                                // The existing entries are kept, and the new entry is appended
                                // after them.
                                notification.addAll(parse.getMutelist());


                                Mute notification_obj = new Mute();
                                notification_obj.muteid = toJid;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                                String currentDateandTime = sdf.format(new Date());
                                Date date = sdf.parse(currentDateandTime);

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);

                                if (nSelectedMuteTime == 1)
                                    calendar.add(Calendar.HOUR, 24);
                                else
                                    calendar.add(Calendar.HOUR, 1);
                                notification_obj.mutetime = "" + sdf.format(calendar.getTime());


                                notification.add(notification_obj);

                                Log.d("connection", new Gson().toJson(notification));

                                SharedPreferences.Editor notiedit = sharedpreferences.edit();
                                notiedit.putString("mutenotification", "{\"Mute\":" + new Gson().toJson(notification) + "}");
                                notiedit.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }


                    }
                });

                alertMessage = builder.create();
                alertMessage.setCancelable(false);
                alertMessage.show();


            } else {


                SharedPreferences.Editor notiedit = sharedpreferences.edit();
                item.setTitle("Mute");

                ArrayList<Mute> notification = new ArrayList<>();
                notification.clear();
                Muteparse parse = new Gson().fromJson(sharedpreferences.getString("mutenotification", ""), Muteparse.class);
                notification.addAll(parse.getMutelist());

                // Only the first entry for this contact is removed. The loop breaks right after
                // the removal, so the shifted indices are never read.
                for (int i = 0; i < notification.size(); i++) {
                    if (parse.getMutelist().get(i).getMuteid().equalsIgnoreCase(toJid)) {
                        notification.remove(i);
                        break;
                    }
                }

                // The filtered list is stored, so the other chats stay muted.
                notiedit.putString("mutenotification", "{\"Mute\":" + new Gson().toJson(notification) + "}");
                notiedit.commit();

                Toast.makeText(this, "Mute is off!!", Toast.LENGTH_SHORT).show();


            }

        } else if (id == R.id.clearchat) {
            ArrayList<String> deletelist = new ArrayList<>();

            deletelist.add("" + toJid);
            // Clearing the chat passes a one-item list holding the contact id to Deletegroup, with
            // the clearchat mode and this activity as the callback.
            new Deletegroup(ChatActivity.this, deletelist, Inotify, "clearchat").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deletelist);
        }
        if (id == R.id.attach) {

            // Opening: the panel and the overlay become visible. On API 21 and up, the panel grows
            // from a radius of 25 to its larger side over 300 ms, and the three icons then scale
            // from 0 to full size about their centres with an overshoot. Below API 21 the panel
            // simply appears.
            if (isAttachmentLayoutOpen) {
                int cx = attachmentSelectionLayout.getTop() + nAttachmentLayoutWidth;
                int cy = attachmentSelectionLayout.getLeft() * 2;
                attachmentSelectionLayout.setVisibility(View.VISIBLE);

                Log.d("message", "left " + attachmentSelectionLayout.getLeft());
                Log.d("message", "right " + attachmentSelectionLayout.getRight());
                Log.d("message", "top " + attachmentSelectionLayout.getTop());
                findViewById(R.id.outsideclick).setVisibility(View.VISIBLE);

                int radius = Math.max(attachmentSelectionLayout.getWidth(), attachmentSelectionLayout.getHeight());


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    Animator animator = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, 25, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            scale.setDuration(500);
                            scale.setInterpolator(new OvershootInterpolator());


                            others.startAnimation(scale);
                            camera.startAnimation(scale);
                            gallery.startAnimation(scale);


                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });


                }

                // Set right away rather than when the animation ends, so a second tap during the
                // opening takes the closing branch.
                isAttachmentLayoutOpen = false;
            } else {
                // Closing: the reveal shrinks from the panel width to 0 over 500 ms, and the flag,
                // the overlay and the panel are reset only when it ends.
                int cx = attachmentSelectionLayout.getTop() + nAttachmentLayoutWidth;
                int cy = attachmentSelectionLayout.getLeft() * 2;


                int initialRadius = attachmentSelectionLayout.getWidth();
                Log.d("message", "initial radius on close " + initialRadius);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator anim = ViewAnimationUtils.createCircularReveal(attachmentSelectionLayout, cx, cy, initialRadius, 0);
                    anim.setDuration(500);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAttachmentLayoutOpen = true;
                            findViewById(R.id.outsideclick).setVisibility(View.GONE);
                            attachmentSelectionLayout.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    isAttachmentLayoutOpen = true;
                    findViewById(R.id.outsideclick).setVisibility(View.GONE);
                    attachmentSelectionLayout.setVisibility(View.GONE);

                }


            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getmessagelist(ArrayList<messagelist> messagelist) {
        Log.d("attachment", "messagelist " + new Gson().toJson(messagelist));
        // A full reload reopens pagination and restarts the page offset at 0.
        isPagination = true;
        nPageLimit = 0;
        if (messagelist != null && messagelist.size() != 0)
            chatMessagelist.clear();
        else {
            if (chatMessagelist != null)
                chatMessagelist.clear();
        }
        dummyChatMessagelist.clear();
        // The received rows are copied into the merge list in reverse order and then into the
        // shown list in that order. For rows received as C, B, A, the screen shows A, B, C and
        // scrolls to C, the last row.
        for (int i = 0; i < messagelist.size(); i++)
            dummyChatMessagelist.add(messagelist.get(i));
        Collections.reverse(dummyChatMessagelist);
        Log.d("test", "dumy list size " + dummyChatMessagelist.size());
        for (int i = 0; i < dummyChatMessagelist.size(); i++)
            chatMessagelist.add(dummyChatMessagelist.get(i));
        // Setting the same adapter again makes the view rebind every row before the scroll to the
        // last row.
        listView.setAdapter(adapter);
        listView.scrollToPosition(chatMessagelist.size() - 1);

    }

    @Override
    public void  update(Boolean update) {
        Log.d("test", "datbase updated");
        if (update) {
            // Loads the stored messages for this contact on the thread pool, with this activity as
            // the callback. A false argument does nothing.
            new Readoldmessagehelper(this, this, toJid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Marks an attachment for resending by passing one entry to UpdateAttachmessage, with both
     * flags true. The entry holds the conversation id, its media URL and status 3.
     */
    public void retry(String converstaionid, String mimeurl) {
        ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
        UpdateAttachStructure attachment = new UpdateAttachStructure();
        attachment.setConversationid(converstaionid);
        attachment.setMimeurl(mimeurl);
        attachment.setMessagestatus("3");

        sendlist.add(attachment);
        new UpdateAttachmessage(ChatActivity.this, Inotify, true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);

    }

    public void bindUploadImageService() {
        Intent inten = new Intent(this, Uploadservice.class);
        startService(inten);


    }

    @Override
    public void onBackPressed() {
        // The base handling runs first and finishes the screen. The counter and the
        // open-conversation marker are then cleared as in onStop, and the main screen is started
        // when the stored mainactivity value is empty.
        super.onBackPressed();
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);

        String countstring = sharedpreferences.getString((contactName + "count"), "");

        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(toJid + "count", "0");

        edit.putString("convertojid", "");
        edit.commit();
        if (getSharedPreferences("shared", Context.MODE_PRIVATE).getString("mainactivity", "").equalsIgnoreCase("")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * EventBus calls these methods on the main thread, picking the one whose parameter type
     * matches the posted event. Here the event's message text picks the action, and null events or
     * texts are ignored.
     */
    public void onEventMainThread(NewMessageListener update) {

        if (update != null&&update.getMessage()!=null && update.getMessage().equalsIgnoreCase("MessageInsert")) {

            // While rows are selected the reload is skipped, so the list under the action mode is
            // not rebuilt. Notifications are cleared only when the reload runs.
            if(!hasCheckedItems) {

                NotificationManager mNotificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();

                update(true);
            }

        }
        else if(update != null&&update.getMessage()!=null && update.getMessage().equalsIgnoreCase("MessageUpdate"))
        {
            ArrayList<messagelist> updateList = update.getMesageUpdateList();
            if(updateList != null && updateList.size() > 0 && chatMessagelist != null && chatMessagelist.size() >0)
            {
                // Each update is matched to the shown rows by conversation id, ignoring case, and
                // every matching row takes the new status. The nested loops make updates times
                // rows comparisons, followed by one redraw.
                for(int i = 0; i < updateList.size(); i++)
                {
                    for(int j = 0; j < chatMessagelist.size(); j++)
                    {
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(chatMessagelist.get(j).getConversationid()))
                        {
                            chatMessagelist.get(j).setMessagestatus(updateList.get(i).getMessagestatus());

                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }else if(update != null&&update.getMessage()!=null && update.getMessage().equalsIgnoreCase("MessageAttachmentUpdate"))
        {
            ArrayList<UpdateAttachStructure> updateList = update.getAttachList();
            if(updateList != null && updateList.size() > 0 && chatMessagelist != null && chatMessagelist.size() >0)
            {
                // Attachment updates set both the media URL and the status of every matching row.
                for(int i = 0; i < updateList.size(); i++)
                {
                    for(int j = 0; j < chatMessagelist.size(); j++)
                    {
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(chatMessagelist.get(j).getConversationid()))
                        {
                            chatMessagelist.get(j).setMimeurl(updateList.get(i).getMimeurl());
                            chatMessagelist.get(j).setMessagestatus(updateList.get(i).getMessagestatus());

                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }
        else if(update != null&&update.getMessage()!=null && update.getMessage().equalsIgnoreCase("MessageDownloadUpdate"))
        {
            ArrayList<Messageupdate> updateList = update.getMessageDownloadUpdateList();
            if(updateList != null && updateList.size() > 0 && chatMessagelist != null && chatMessagelist.size() >0)
            {
                // Download updates copy the download flag, the path and the image bytes into every
                // matching row.
                for(int i = 0; i < updateList.size(); i++)
                {
                    for(int j = 0; j < chatMessagelist.size(); j++)
                    {
                        if(updateList.get(i).getConversationid().equalsIgnoreCase(chatMessagelist.get(j).getConversationid()))
                        {
                            chatMessagelist.get(j).setDownload(updateList.get(i).getDownload());
                            chatMessagelist.get(j).setDownloadpath(updateList.get(i).getDownloadpath());
                            chatMessagelist.get(j).setBlob(updateList.get(i).getImage());

                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * An event of this activity's own type runs chatlistener again, so the chat is created on the
     * current connection.
     */
    public void onEventMainThread(ChatActivity update) {
        chatlistener();
    }

    public void onEventMainThread(UpdateProgressBar downloaded) {
        if (adapter != null && downloaded != null) {
            Log.d("test", "downloaded conversatiion id " + downloaded.getConversationId());
            // Progress is passed to the adapter along with its conversation id; events that arrive
            // before the adapter exists are dropped.
            adapter.updateProgressBar(downloaded.getProgressDownloaded(), downloaded.getConversationId());
        }
    }

    public void onEventMainThread(TypingStatusListener update) {
        // Typing and presence updates change the subtitle only for this contact, compared without
        // case.
        if (update.getTojid().equalsIgnoreCase(toJid) && actionBar!=null)
            actionBar.setSubtitle("" + update.getTypestatus());
    }

    public void onEventMainThread(PersonalStatus update) {
        if (toJid.equalsIgnoreCase(update.tojid)&& actionBar!=null)
            actionBar.setSubtitle(update.status);

    }

    public void callpagination(String limit) {
        Log.d("update", "pagination is calling limit" + limit);
        // The limit string is the current offset, for example 20 for the first older page.
        new Readchatpagination(ChatActivity.this, this, toJid, limit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getpaginationlist(ArrayList<messagelist> messagelist) {
        Log.d("test", "pagination list " + messagelist);
        if (messagelist != null && messagelist.size() > 0) {
            isPagination = true;
            // A non-empty page is merged in front. For shown rows c, d and a page b, a: reversing
            // gives d, c; appending gives d, c, b, a; reversing back gives a, b, c, d.
            Collections.reverse(dummyChatMessagelist);
            dummyChatMessagelist.addAll(messagelist);
            Collections.reverse(dummyChatMessagelist);

            chatMessagelist.clear();
            for (int i = 0; i < dummyChatMessagelist.size(); i++)
                chatMessagelist.add(dummyChatMessagelist.get(i));
            listView.setAdapter(adapter);
            // Scrolling to the page size keeps in view the row that was first before the merge.
            // With a 2-row page, that row is at position 2.
            listView.scrollToPosition(messagelist.size());
        } else {
            Log.d("update", "pagination list is set as false");
            // An empty page keeps the gate closed, so no more older pages are requested until the
            // next full reload.
            isPagination = false;
        }

    }


    /**
     * Non-null only while the selection action mode is shown; setNullToActionMode clears it when
     * the mode ends.
     */
    private ActionMode mActionMode;
    public void deleteRows() {
        // The selected ids go to the multi-delete task in message mode. Finishing the action mode
        // then runs onDestroyActionMode, which makes the text box usable again.
        new KapchatMultipleMessageDelete(this,this,null,selectedMessageList,"message").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        selectedMessageList.clear();
        mActionMode.finish();
    }

    public void unselectAllmessages() {
        // Each row is checked against the selection, walking the ids from the end so that a
        // removal does not skip one. Matched rows lose their flag, and the list is emptied
        // afterwards in every case.
        if (chatMessagelist != null && chatMessagelist.size() > 0 && selectedMessageList!= null && selectedMessageList.size() > 0) {
            for (int j = 0; j < chatMessagelist.size(); j++) {
                for (int i = selectedMessageList.size() - 1; i >= 0; i--) {
                    if (selectedMessageList.get(i).equalsIgnoreCase(chatMessagelist.get(j).getConversationid())) {
                        selectedMessageList.remove(i);
                        chatMessagelist.get(j).setSelected(false);

                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        selectedMessageList.clear();
    }


    public void setNullToActionMode() {
        mActionMode = null;
        hasCheckedItems = false;
        // The text box, which is locked while the action mode is shown, becomes usable again.
        typeMessage.setEnabled(true);
        typeMessage.setClickable(true);
    }

    private void onListItemSelect(int position) {
        // The row is toggled first. The mode starts with the first selection, and only if a
        // toolbar exists, and it ends when the last row is unselected. With three rows picked, the
        // title reads 3 Selected.
        updateSelected(position);
        hasCheckedItems = selectedMessageList.size() > 0;
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            if (toolbar != null) {
                mActionMode = startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Typing is blocked while rows are selected; setNullToActionMode restores
                        // it when the mode is destroyed.
                        typeMessage.setEnabled(false);
                        typeMessage.setClickable(false);

                        mode.getMenuInflater().inflate(R.menu.message_action_mode, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        menu.findItem(R.id.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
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
        } else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(selectedMessageList.size() + " Selected");
    }

    /**
     * Toggles one row. An unselected row is flagged and its id added; a selected row is unflagged
     * and its first matching id removed. position must be a valid index into the shown list.
     */
    public void updateSelected(int position) {

        if (chatMessagelist != null && chatMessagelist.size() > 0) {
            if (chatMessagelist.get(position).isSelected) {
                chatMessagelist.get(position).setSelected(false);
                for (int i = selectedMessageList.size() - 1; i >= 0; i--) {
                    if (selectedMessageList.get(i).equalsIgnoreCase(chatMessagelist.get(position).getConversationid())) {
                        selectedMessageList.remove(i);
                        break;
                    }

                }
            } else {
                chatMessagelist.get(position).setSelected(true);
                selectedMessageList.add(chatMessagelist.get(position).getConversationid());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearMultiple(Boolean status, ArrayList<String> deleteList) {
        // Runs only for a successful delete while rows are shown, removing each shown row whose id
        // appears in deleteList.
        if(status&&chatMessagelist!=null&&chatMessagelist.size()>0)
        {
            int scrollToPostion = 0;

            // Rows are walked from the end so that removals do not shift rows not yet visited. The
            // same index is removed from the merge list, which holds the same rows in the same
            // order.
            for(int i = chatMessagelist.size()-1; i>=0; i--)
            {
                for(int j =0; j< deleteList.size(); j++)
                {
                    if(chatMessagelist.get(i).getConversationid().equalsIgnoreCase(deleteList.get(j)))
                    {
                        chatMessagelist.remove(i);
                        dummyChatMessagelist.remove(i);
                        // Because the walk goes downward, the value left here at the end is the
                        // lowest removed index.
                        scrollToPostion = i;
                        break;
                    }

                }
            }
            listView.setAdapter(adapter);
            // The view is rebound and scrolled to the row just before the first removed one. For
            // example, removing rows 5 and 8 out of 10 scrolls to row 4.
            if(scrollToPostion <= chatMessagelist.size())
            {
                listView.scrollToPosition(scrollToPostion - 1);
            }
            else
            {
                listView.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
            }
        }

    }
}
