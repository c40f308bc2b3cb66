/*
 * Shows one group conversation and lets the user send text, dictated text and attachments to it.
 * Stored rows for the group jid passed in the intent are loaded by background helpers, which call
 * back into update, getgroupmessagelist, getpaginationmessagelist and clearMultiple. Those
 * callbacks rebuild groupMessageList, the list the adapter draws, from dummyGroupMessageList,
 * which holds the same rows in the same order. EventBus events on the main thread patch status,
 * attachment and download fields of rows already shown. A text message goes out over the shared
 * XMPP connection as a JSON payload and is also written locally with a status telling whether it
 * went out. State shared with the rest of the app lives in the "shared" preferences: page flags,
 * unread counts, mute entries, favourites and the group's admin. onCreate registers the EventBus
 * subscriber and the connectivity receiver, and onDestroy must undo both.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewAnimationUtils;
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

import com.solnebex.adapter.GroupChatAdapter;
import com.solnebex.animation.KapchatImageUtils;
import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Deletegroup;
import com.solnebex.connections.Groupmessageinsertionhelper;
import com.solnebex.connections.Notificationparse;
import com.solnebex.connections.Readgrouppagination;
import com.solnebex.connections.Readoldgroupmessagehelper;
import com.solnebex.connections.UpdateGroupAttachMessage;
import com.solnebex.helper.KapchatMessageListItemClickListener;
import com.solnebex.helper.KapchatMultipleMessageDelete;
import com.solnebex.helper.MessageListItemClickListner;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.interfaces.Igrouppagination;
import com.solnebex.structure.AttachmentStructure;
import com.solnebex.structure.Constants;
import com.solnebex.structure.DeleteGroupResponse;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Grouplist;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.Groupmessge;
import com.solnebex.structure.Loginstructure;
import com.solnebex.structure.Messageupdate;
import com.solnebex.structure.Mute;
import com.solnebex.structure.Muteparse;
import com.solnebex.structure.NotificationStructure;
import com.solnebex.structure.UpdateAttachStructure;
import com.solnebex.structure.messagelist;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jxmpp.jid.impl.JidCreate;

public class GroupchatActivity extends AppCompatActivity implements IgroupMessagelist,IUpdatenotify,Igrouppagination, RecognitionListener {
    /**
     * Chat opened on the shared connection by chatlistener(). The send button transmits only while
     * this is non-null; otherwise the message is stored locally with the offline status.
     */
    Chat newChat;
    TransparentProgressDialog dialog;//progress dialog shown while the group is deleted
    RecyclerView listView;
    GroupChatAdapter adapter;
    /**
     * Always this activity. It is handed to the async helpers so they can report back through
     * update() and clearMultiple().
     */
    IUpdatenotify Inotify;
    ActionBar actionbar;
    ImageView camera, gallery, others,voiceinput;
    EditText typeMessage;
    ImageView sendButton, imageUpload;
    TextView emoji;
    ImageView emoimage,chatScreenBackground;
    TextView timeLayout;
    Roster roster;
    String contactName;
    String toJid,groupMembers;
    LinearLayoutManager layoutManager;
    ArrayList<Groupmessagelist> groupMessageList;
    /**
     * Menu item id of the attachment icon, set to 3 in onCreateOptionsMenu; onOptionsItemSelected
     * compares the tapped id against it to toggle the attachment panel.
     */
    public int atch = 0;
    XMPPConnection connection = null;
    ChatManager chatManager = null;
    /**
     * File target of the pending camera capture. imageupload sets it before starting the camera,
     * and onActivityResult reads its path for request code 10.
     */
    Uri uriSavedImage=Uri.parse("");
    /**
     * Lets only one pagination request run at a time. The scroll listener clears it when it asks
     * for older rows, a non-empty page sets it back, an empty page leaves it false, and a full
     * reload in getgroupmessagelist re-enables it.
     */
    Boolean ispagination=true;
    /**
     * True while the attachment panel is hidden, so the next tap on the attachment icon opens it;
     * false while it is shown. Every close path sets it back to true.
     */
    Boolean isAttachLayoutOpen =true;
    /**
     * nPageLimit grows by 20 for each pagination request (20, 40, 60...) and returns to 0 on a
     * full reload. nSelectedMuteTime is the chosen row of the mute dialog (0 = one hour, 1 = one
     * day). nAttachmentLayoutWidth is replaced by the screen width in onCreate and added to the
     * panel's top to get the reveal centre's x.
     */
    int nPageSize=0,nPageStart=0,nPageEndlimit=10,nPageListsize=0,nPageLimit=0,nSelectedMuteTime=0,nAttachmentLayoutWidth=720;
    AlertDialog alertMessage=null;
    /**
     * Paths of camera pictures picked for sending; onActivityResult only appends to it.
     */
    ArrayList<AttachmentStructure> groupAttachmentList =new ArrayList<>();
    /**
     * Members parsed from the "groupmembers" extra, one entry per jid. onCreateOptionsMenu sorts
     * it by name, and each member submenu item id is its position here plus 6, so the list must
     * not be reordered between building the menu and the click.
     */
    ArrayList<Grouplist.ChatGroupWrapper.Members> groupMemberList = new ArrayList<>();
    /**
     * Mirror of groupMessageList in display order. Pagination prepends older rows through it, and
     * clearMultiple removes rows at the same index in both lists, so the two must always have the
     * same length and order.
     */
    ArrayList<Groupmessagelist> dummyGroupMessageList=new ArrayList<>();
    LinearLayout attach_layout,layout_attachmentSelection;

    //speech to text view
    SpeechRecognizer recognizer =null;
    /**
     * True from onReadyForSpeech until the end of speech, an error or a final result; the voice
     * button ignores taps while it is set.
     */
    Boolean isSpeechStarting=false;
    /**
     * Holds dictated text between the partial results and the final one; onResults clears it after
     * sending.
     */
    String speechTextbuffer="";
    ImageView outerLayout = null;
    OnlineStatusReceiver onlineStatusReceiver = null;
    TextView showOfflineText=null;

    /**
     * Conversation ids of the rows the user has selected. Action mode is open only while this list
     * is non-empty.
     */
    ArrayList<String> selectedMessageList = new ArrayList<String>();
    private ActionMode mActionMode;
    /**
     * Request code shared by verifyStoragePermissions and onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;
    boolean hasCheckedItems = false;
    /**
     * All three permissions are requested together at startup; the denied ones are asked for again
     * after a prompt.
     */
    private static String[] PERMISSIONS_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    Toolbar toolbar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat);
        // Subscribes this activity to EventBus so the onEventMainThread methods receive message
        // updates; onDestroy unregisters it, and skipping that would keep this activity registered
        // after it closes.
        EventBus.getDefault().register(GroupchatActivity.this);
        onlineStatusReceiver = new OnlineStatusReceiver();
        // Connectivity broadcasts make OnlineStatusReceiver show or hide the offline label; the
        // receiver is unregistered in onDestroy.
        registerReceiver(onlineStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        outerLayout = (ImageView)findViewById(R.id.outerLayout);
        showOfflineText = (TextView)findViewById(R.id.kapchatonlinestatus);
        Glide.with(this).load(R.drawable.chatbg).into(outerLayout);
        SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
        final SharedPreferences.Editor editt = sharedpreferences.edit();
        // Marks the group chat screen as present in shared preferences while this activity exists;
        // onDestroy writes an empty string back.
        editt.putString("groupchatactivitypage", "present");
        editt.commit();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The screen width in pixels is used as the x offset of every circular reveal centre for
        // the attachment panel.
        nAttachmentLayoutWidth = metrics.widthPixels;
        dialog = new TransparentProgressDialog(this);
        attach_layout = (LinearLayout) findViewById(R.id.groupattachmentlayout);
        layout_attachmentSelection = (LinearLayout)findViewById(R.id.groupattachselection_layout);
        layout_attachmentSelection.setVisibility(View.INVISIBLE);
        gallery = (ImageView) findViewById(R.id.img1);
        camera = (ImageView) findViewById(R.id.img2);
        others = (ImageView) findViewById(R.id.img3);
        voiceinput = (ImageView)findViewById(R.id.voiceinput);
        timeLayout = (TextView) findViewById(R.id.grouptimelayout_list);
        timeLayout.setVisibility(View.GONE);

        typeMessage = (EditText) findViewById(R.id.grouptypemessage);
        sendButton = (ImageView) findViewById(R.id.groupsendbutton);
        imageUpload = (ImageView) findViewById(R.id.groupimageupload);

        emoji = (TextView) findViewById(R.id.groupemoji);
        emoimage = (ImageView) findViewById(R.id.groupemoimage);

        //reference to the list of mesages
        listView = (RecyclerView) findViewById(R.id.groupmessagelists);
        layoutManager=new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        actionbar = getSupportActionBar();
        Inotify = this;

        //group jid passed in by the caller
        toJid = getIntent().getExtras().getString("userjid");
        ArrayList<NotificationStructure> notificationList = new ArrayList<>();
        notificationList.clear();
        // Pending notifications are stored as a JSON object whose list is wrapped under
        // "NotificationStructure". Gson returns null for an empty string, so a missing key leaves
        // the list empty.
        Notificationparse parseObject = (new Gson()).fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
        if (parseObject != null) {
            if (parseObject.getList() != null) {
                notificationList.addAll(parseObject.getList());
            }
        }
        if (notificationList.size() > 0) {
            // Removes every stored notification addressed to this group. Walking from the end
            // means a removal never shifts an entry that has not been checked yet.
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                if ((notificationList.get(i).getTojid()).equalsIgnoreCase(toJid)) {
                    notificationList.remove(i);
                }
            }
            // The remaining list is written back reversed, wrapped in the same
            // "NotificationStructure" object. It is written only if the stored list was non-empty,
            // even if it becomes empty after the removals.
            Collections.reverse(notificationList);
            SharedPreferences.Editor editNotification = sharedpreferences.edit();
            editNotification.putString("listnotification", "{\"NotificationStructure\":" + (new Gson()).toJson(notificationList) + "}");
            editNotification.commit();

        }
        Log.d("attachment", "group id " + toJid);
        //members of the group, passed as name:jid pairs separated by commas
        groupMembers = getIntent().getExtras().getString("groupmembers");
        if (groupMembers != null && !groupMembers.equalsIgnoreCase("")) {
            String[] member_obj = groupMembers.split(",");
            Log.d("update", "groupmembers" + (new Gson()).toJson(member_obj));
            for (int i = 0; i < member_obj.length; i++) {
                String[] member = member_obj[i].split(":");
                Grouplist.ChatGroupWrapper.Members memberlist_obj = new Grouplist().new ChatGroupWrapper().new Members();
                memberlist_obj.jid = member[1];
                memberlist_obj.name = member[0];
                Random rnd = new Random();
                int memberlist_obj_color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                boolean checkDuplicate = false;
                // Skips a pair whose jid is already in the list, so a repeated member appears only
                // once in the menu.
                for (int j = 0; j < groupMemberList.size(); j++) {
                    if (groupMemberList.get(j).jid.equals(memberlist_obj.jid)) {
                        checkDuplicate = true;
                    }
                }
                if (!checkDuplicate) {
                    groupMemberList.add(memberlist_obj);
                }
            }
        }
        SharedPreferences sharedpreferences_otherPerson = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editt_otherPerson = sharedpreferences_otherPerson.edit();
        // Keeps the raw member string under "<group jid>members" so other screens can read it for
        // this group.
        editt_otherPerson.putString(toJid+"members",groupMembers);
        editt_otherPerson.commit();
        try {
            // The title shown in the action bar. It also keys the unread counter "<name>count",
            // which is reset to "0" because the user is now reading the group; if the lookup
            // throws, the title falls back to empty.
            contactName = getIntent().getExtras().getString("sendname");
            SharedPreferences sharedprefernce_count = getSharedPreferences("shared", MODE_PRIVATE);
            String count = sharedprefernce_count.getString(contactName + "count", "");
            SharedPreferences.Editor editt_count = sharedprefernce_count.edit();
            editt_count.putString(contactName + "count", "0");
            editt_count.commit();

        } catch (Exception e1) {
            //makes it empty
            contactName ="";
            Log.d("test", "exception on chatactivity");
        }

        // Starts the async reload of stored rows; the result arrives at getgroupmessagelist, which
        // depends on the list and adapter that setupAdapter creates further down.
        update(true);
        //send button is clicked
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is ignored, so whitespace-only input and
                // dictation that produced nothing send nothing.
                if (!typeMessage.getText().toString().trim().equalsIgnoreCase("")) {
                    Boolean isMemberExisist = false;
                // Only a user whose stored "username" jid is still among the group members may
                // post. Anyone else gets the field cleared and a toast.
                if (groupMemberList!=null) {
                    for (int i = 0; i < groupMemberList.size(); i++) {
                        if (groupMemberList.get(i).getJid().equalsIgnoreCase(getSharedPreferences("shared", MODE_PRIVATE).getString("username", ""))) {
                            isMemberExisist = true;
                            break;
                        }
                    }
                }
                    if (isMemberExisist) {
                        // Status written with the local copy: "1" when the connection field is
                        // authenticated, "2" otherwise. Any send failure below also forces it to
                        // "2", so such rows can be told apart from sent ones.
                        String messagestatus = "";
                        SharedPreferences sharedprefernce_count = getSharedPreferences("shared", MODE_PRIVATE);
                        String count = sharedprefernce_count.getString(contactName + "count", "");
                        SharedPreferences.Editor editt_count = sharedprefernce_count.edit();
                        editt_count.putString(contactName + "count", "0");
                        editt_count.commit();
                        ArrayList<messagelist> messages = new ArrayList<>();
                        messages.clear();
                        messagelist message = new messagelist();
                        // The local record keeps a "yyyy/MM/dd HH:mm:ss" text date, while the
                        // network payload carries d.getTime() in milliseconds; both come from the
                        // same Date.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        java.util.Date d = new java.util.Date();
                        String date = dateFormat.format(d);
                        message.setSenddate("" + date);
                        message.setFromjid(getSharedPreferences("shared", MODE_PRIVATE).getString("username", ""));
                        message.setTojid("" + toJid);
                        message.setBody("" + typeMessage.getText().toString());
                        // Fixed values for a plain text row: type "2", "0" for every mime and
                        // download field, and a one-byte blob instead of an image.
                        message.setType("2");
                        message.setMime("0");
                        message.setMimeurl("0");
                        message.setDownload("0");
                        message.setDownloadpath("0");
                        byte[] blob = {0};
                        message.setBlob(blob);
                        message.setReceiverName("empty");
                        SharedPreferences shared = getSharedPreferences("shared", MODE_PRIVATE);
                        String name = shared.getString("empname", "unknown");
                        message.setSendername(name);

                        if (connection != null && connection.isAuthenticated()) {
                            messagestatus = "1";
                        } else {
                            messagestatus = "2";
                        }
                        // Network sending is tried only when a chat exists. With no chat, the
                        // message is still inserted locally, carrying the status chosen above.
                        if (newChat != null) {
                            try {
                                for (int i = 0; i < groupMemberList.size(); i++) {
                                    if (groupMemberList.get(i).getJid().equalsIgnoreCase(getSharedPreferences("shared", MODE_PRIVATE).getString("username", ""))) {
                                        String user = groupMemberList.get(i).getName();
                                    }
                                }

                                // Builds the group message payload: sender jid and name from
                                // preferences, the group id, the text, and the send time in
                                // milliseconds. The remaining ids are "0" and isseen is "false".
                                Groupmessge groupmessage = new Groupmessge();
                                Groupmessge.ChatGroupMessage chatgroupmessage = new Groupmessge().new ChatGroupMessage();
                                chatgroupmessage.fromjid = getSharedPreferences("shared", MODE_PRIVATE).getString("username", "");
                                chatgroupmessage.groupid = toJid;
                                chatgroupmessage.id = "0";
                                chatgroupmessage.enquiryid = "0";
                                chatgroupmessage.isseen = "false";
                                chatgroupmessage.leadid = "0";
                                chatgroupmessage.message = "" + typeMessage.getText();
                                chatgroupmessage.messageid = "0";
                                chatgroupmessage.senddate = "" + d.getTime();
                                chatgroupmessage.sendernaem = getSharedPreferences("shared", MODE_PRIVATE).getString("empname", "unknown");
                                chatgroupmessage.taskid = "0";
                                groupmessage.setGroupmessage(chatgroupmessage);
                                // The packet body is JSON text of the form
                                // {"key":…,"chatGroupMessage":{…},"type":…}, with the key and type
                                // taken from Constants.
                                String sendingmessge = "{\"key\":\"" + Constants.supportmessagekey + "\",\"chatGroupMessage\":" + (new Gson()).toJson(chatgroupmessage) + ",\"type\":\"" + Constants.grouptype + "\"}";
                                Log.d("attachment", "sending message " + sendingmessge);
                                // Sends through the static shared connection only when it is both
                                // connected and authenticated; otherwise, or if the send throws,
                                // the status becomes "2".
                                if (ChatConnection.mConnection.isConnected() && ChatConnection.mConnection.isAuthenticated()) {
                                    if (newChat != null) {
                                        newChat.sendMessage("" + sendingmessge);
                                    } else {
                                        chatlistener().sendMessage("" + sendingmessge);
                                    }
                                } else {
                                    messagestatus = "2";
                                }
                            } catch (Exception e) {
                                messagestatus = "2";
                                e.printStackTrace();
                                Log.d("test", "exception on sending message");
                            }
                        }
                        Log.d("message", "messagestatus " + messagestatus);
                        message.setMessagestatus(messagestatus);
                        messages.add(message);
                        // Builds the summary row for the groups list: last text, its date, an
                        // unread marker "2", the group name stored under the group jid (default
                        // "Unknown:") and the member string.
                        ArrayList<Grouphistorystructure> chathistory = new ArrayList<Grouphistorystructure>();
                        chathistory.clear();
                        Grouphistorystructure history = new Grouphistorystructure();
                        history.contactimage = "sdf";
                        history.fromjid = "" + getSharedPreferences("shared", MODE_PRIVATE).getString("username", "");
                        history.lastchat = "" + typeMessage.getText().toString();
                        history.lastchatdate = "" + date;
                        history.groupid = toJid;
                        history.unread = "2";
                        history.groupname = getSharedPreferences("shared", MODE_PRIVATE).getString(toJid, "Unknown:");
                        String members = null;
                        // Rebuilds the member string in the same comma-separated "name:jid" form
                        // that onCreate parses. For example, Ann and Bob give
                        // "Ann:ann@host,Bob:bob@host".
                        for (int i = 0; i < groupMemberList.size(); i++) {
                            if (members == null) {
                                members = "" + groupMemberList.get(i).getName() + ":" + groupMemberList.get(i).getJid();
                            } else {
                                members = members + "," + groupMemberList.get(i).getName() + ":" + groupMemberList.get(i).getJid();
                            }
                        }
                        Log.d("attachment", "inserting list members " + members);
                        history.groupmemebers = members;
                        chathistory.add(history);
                        // Stores the message and the summary row on the thread pool, so this
                        // insert is not queued behind other AsyncTasks; Inotify is passed so the
                        // helper can call back into this activity.
                        new Groupmessageinsertionhelper(GroupchatActivity.this, Inotify, chathistory, "groups").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
                        Log.d("attachment", "inserting list " + (new Gson()).toJson(chathistory));

                        // Clearing the field also fires the TextWatcher, which hides the send
                        // button and shows the upload and voice icons again.
                        typeMessage.setText("");
                    }else{
                        typeMessage.setText("");
                        Toast.makeText(GroupchatActivity.this,"you are not allowed to send any new message",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        //setting up the action bar
        actionbarSetup();
        //setting up the adepter for chat screen
        setupAdapter();

        /* to close the popup layout if anywhere else clicked*/
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("update", "listview is clicked");
                // The close animation shrinks a circle centred at (top + screen width, 2 × left)
                // from the panel's width to zero; these coordinates are relative to the panel.
                int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
                int cy = layout_attachmentSelection.getLeft() * 2;

                int initialRadius = layout_attachmentSelection.getWidth();

                Log.d("message", "initial radius on close " + initialRadius);
                // Circular reveal exists only from API 21. Older devices hide the panel at once
                // and still reset the open flag.
                if (Build.VERSION.SDK_INT >= 21) {
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

                    anim.setDuration(500);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The panel is hidden and the flag is reset only when the animation
                            // ends, so the panel stays visible while it shrinks.
                            isAttachLayoutOpen=true;
                            layout_attachmentSelection.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    isAttachLayoutOpen=true;
                    layout_attachmentSelection.setVisibility(View.GONE);
                }
            }
        });

        //when user starts type any message that image is gone and a button theta will send the message appears
        typeMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With text present, the upload and voice icons make way for the send button and
                // the field widens to weight 5; with an empty field it goes back to weight 4.
                if (s.length() > 0) {
                    imageUpload.setVisibility(View.GONE);
                    voiceinput.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams weight5 = (LinearLayout.LayoutParams) typeMessage.getLayoutParams();
                    weight5.weight = 5;
                    typeMessage.setLayoutParams(weight5);
                } else {
                    imageUpload.setVisibility(View.VISIBLE);
                    voiceinput.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams weight4 = (LinearLayout.LayoutParams) typeMessage.getLayoutParams();
                    weight4.weight = 4;
                    typeMessage.setLayoutParams(weight4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*when scrolling the messages up it will appears the date for that group of message*/
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Animation topanimation = AnimationUtils.loadAnimation(GroupchatActivity.this, R.anim.animatetop);
                // When scrolling stops with the floating date visible, it plays the exit animation
                // and is then hidden in onAnimationEnd.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && timeLayout.getVisibility() == View.VISIBLE) {
                    timeLayout.startAnimation(topanimation);
                    topanimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            timeLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tells which row is at the top of the viewport; that row's date feeds the
                // floating date label.
                int position = layoutManager.findFirstVisibleItemPosition();
                // an empty list has no first visible row
                if (position == RecyclerView.NO_POSITION) return;
                // Reaching the first row asks for older messages once. The limit grows by 20 each
                // time, giving "20", then "40", and ispagination blocks a second request until a
                // page arrives.
                if (position == 0) {
                    if(ispagination){
                        ispagination=false;
                        nPageLimit = nPageLimit + 20;
                        callPagination("" + nPageLimit);
                    }
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);

                    // Parses the row's send date with the legacy Date(String) constructor, which
                    // throws IllegalArgumentException for text it cannot read; the label then
                    // shows Today, Yesterday or a calendar date.
                    Date date_send = new Date(groupMessageList.get(position).getSenddate());
                    long millisecond = date_send.getTime();
                    timeLayout.setText(getFormattedDate(GroupchatActivity.this, millisecond));
                }
            }
        });


        voiceinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during an active recognition session is ignored, so a second recognizer is
                // never started while one is listening.
                if(!isSpeechStarting) {
                    recognizeSpeechDirectly();
                }
            }
        });

        // Asks for storage and microphone access at startup if any is missing; the answer arrives
        // in onRequestPermissionsResult.
        verifyStoragePermissions(this, PERMISSIONS_LIST);


        // Sets the offline label once at startup; later changes come from OnlineStatusReceiver.
        if(isOnline(getApplicationContext())) {
            showOfflineText.setVisibility(View.GONE);
        } else {
            showOfflineText.setVisibility(View.VISIBLE);

        }

        // A long press always toggles the row and can open action mode; a plain tap toggles only
        // while action mode is already open, so ordinary taps do not select rows.
        listView.addOnItemTouchListener(new KapchatMessageListItemClickListener(GroupchatActivity.this, listView,new MessageListItemClickListner(){

            @Override
            public void onClick(View view, final int position) {
                if ( mActionMode != null ) {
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
     * Checks every permission in the list and, if even one is missing, requests the whole list in
     * one dialog under REQUEST_PERMISSION. It is static so it can be called with any activity, and
     * the result goes to that activity.
     */
    public static void verifyStoragePermissions(Activity activity, String[] permissionlist) {
        int permission = PackageManager.PERMISSION_GRANTED;
        for (String listed : permissionlist) {
            if (ActivityCompat.checkSelfPermission(activity, listed) != PackageManager.PERMISSION_GRANTED) {
                permission = PackageManager.PERMISSION_DENIED;
            }
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,permissionlist,REQUEST_PERMISSION);
        }
    }

    /**
     * Creates a new recognizer on every call with this activity as its listener, so results arrive
     * in onPartialResults and onResults. The silence extra is 1500 × 100 = 150000 ms, partial
     * results are on and only one best match is asked for. Any exception is only logged.
     */
    public void recognizeSpeechDirectly() {
        Log.d("test","reached recognize speech dircetyl");
        try {
            recognizer =  SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(GroupchatActivity.this);
            Intent in = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            in.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(1500 * 100));
            in.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, Locale.getDefault());
            in.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            in.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            in.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            in.putExtra("android.speech.extra.DICTATION_MODE", true);
            recognizer.startListening(in);
            Toast.makeText(this, "Say your Message", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Log.d("test","exception on start listeneing");
            e.printStackTrace();
        }
    }

    ///set to listener for the incoming messages and outgoing messages
    public Chat chatlistener() {
        if (ChatConnection.mConnection != null) {
            if (ChatConnection.mConnection.isConnected()) {
                connection = ChatConnection.mConnection;
                chatManager = ChatManager.getInstanceFor(connection);
                Log.d("test", "tojid in chatlistener" + toJid);
                SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedpreferences.edit();
                edit.putString("convertojid", toJid);
                edit.commit();
                try {
                    newChat = chatManager.createChat(JidCreate.entityBareFrom(Constants.grouptojid), new ChatMessageListener() {
                        @Override
                        public void processMessage(Chat chat, Message message) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return newChat;
    }

    /**
     * Hands one conversation id to DownloadGroupservice; progress comes back through the
     * "MessageDownloadUpdate" event handled in onEventMainThread.
     */
    public void downloadimage(String conversationid) {
        Log.d("update", "inside activity " + conversationid);
        Bundle bundle = new Bundle();
        bundle.putString("conversationid", conversationid);
        Intent inten = new Intent(this, DownloadGroupservice.class);
        inten.putExtras(bundle);
        startService(inten);
    }

    /**
     * Picks a label by calendar fields: same year and day gives "Today"; same year and one day
     * earlier gives "Yesterday"; other days of this year give "MMMM d", for example "March 4";
     * older years add the year. Because the year must match, the last day of the previous year
     * shows with its year, not as Yesterday.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday";
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM d", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy", smsTime).toString();
        }
    }

    //to get the mime type of the url
    public String getMimeType(String url) {
        String type = null;
        Log.d("mimetype", "url " + url);
        String replacetext=url.replace(" ","%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Opens the camera after closing the panel. The animation runs only if the panel is shown;
     * otherwise it goes straight to the capture intent.
     */
    public void imageupload(View v) {
        int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
        int cy = layout_attachmentSelection.getLeft() * 2;

        int initialRadius = layout_attachmentSelection.getWidth();

        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= 21 && !isAttachLayoutOpen) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachLayoutOpen = true;
                    layout_attachmentSelection.setVisibility(View.GONE);
                    // The capture goes to a timestamped file in a folder on external storage.
                    // mkdirs is called whenever the path is not a plain file, and it does nothing
                    // if the folder already exists.
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatcapture");
                    if (!imagesFolder.isFile()) {
                        imagesFolder.mkdirs();
                    }
                    long value = Calendar.getInstance().getTimeInMillis();
                    File image = new File(imagesFolder, "kapchatimage_2_" + value + ".jpg");
                    uriSavedImage = Uri.fromFile(image);
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Passing EXTRA_OUTPUT makes the camera write the full picture to
                    // uriSavedImage, which onActivityResult reads for request code 10.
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
            isAttachLayoutOpen = true;
            layout_attachmentSelection.setVisibility(View.GONE);
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatcapture");
            if (!imagesFolder.isFile()) {
                imagesFolder.mkdirs();
            }
            long value = Calendar.getInstance().getTimeInMillis();
            File image = new File(imagesFolder, "kapchatimage_2_" + value + ".jpg");
            uriSavedImage = Uri.fromFile(image);
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens a file picker for any file after closing the panel. The picker result comes back with
     * request code 12.
     */
    public void otherupload(View v) {
        int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
        int cy = layout_attachmentSelection.getLeft() * 2;

        int initialRadius = layout_attachmentSelection.getWidth();
        final PackageManager packageManager = getPackageManager();

        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachLayoutOpen=true;
                    layout_attachmentSelection.setVisibility(View.GONE);
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");
                    List<ResolveInfo> list =
                            packageManager.queryIntentActivities(intent,
                                    PackageManager.GET_ACTIVITIES);
                    if (list.size() > 0) {
                        startActivityForResult(intent, 12);
                    }else{
                        Toast.makeText(GroupchatActivity.this,"Your File Explorer app is not supporting",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }else {
            isAttachLayoutOpen=true;
            layout_attachmentSelection.setVisibility(View.GONE);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            List<ResolveInfo> list =
                    packageManager.queryIntentActivities(intent,
                            PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                startActivityForResult(intent, 12);
            }else{
                Toast.makeText(this,"Your File Explorer app is not supporting",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends the given emoji drawable to the message field as an inline image span.
     */
    public void emojiclicked(final int drawable) {
        // Whatever source string the HTML holds, this getter always returns the drawable passed to
        // emojiclicked. Its bounds are set to the intrinsic size because an unbounded drawable
        // draws nothing.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Drawable d = getResources().getDrawable(drawable);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        typeMessage.getText().append(Html.fromHtml("<img src='" + getResources().getDrawable(drawable) + "'/>", imageGetter, null));
    }

    /**
     * Handles four request codes: 10 camera, 11 gallery, 12 file picker and 13 the attachment
     * preview. Every result first hides the outside-click overlay that was shown with the panel.
     */
    protected void onActivityResult(int requestcode, int resulcode, Intent intent) {
        super.onActivityResult(requestcode, resulcode, intent);
        findViewById(R.id.outsideclick).setVisibility(View.GONE);
        if (requestcode == 10 && resulcode == RESULT_OK) {
            Log.d("message", "selected image " + uriSavedImage);
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
            if (!imagesFolder.isFile()) {
                imagesFolder.mkdirs();
            }
            long value = Calendar.getInstance().getTimeInMillis();
            File compressedFile = new File(imagesFolder, "kapchatsend_3_" + value + ".jpg");
            String filepath;
            // The capture is compressed into a timestamped file in another folder. If compression
            // fails, the original capture is sent instead.
            if (KapchatImageUtils.compressImage(uriSavedImage.getPath(),compressedFile)){
                filepath = compressedFile.getAbsolutePath();
            }else{
                filepath = uriSavedImage.getPath();
            }
            //display the attachement
            File file = new File(filepath);
            // Only files under 5,000,000 bytes go on to the preview. Larger ones, and missing
            // files, produce the size toast.
            if (file != null && file.exists() && file.length() < 5000000) {
                AttachmentStructure atach_stru = new AttachmentStructure();
                atach_stru.setFilepath(filepath);
                groupAttachmentList.add(atach_stru);
                Log.d("message", "picture path is " + filepath);
                Intent startattachment = new Intent(this, AttachmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uri", filepath);
                bundle.putString("tojid", toJid);
                bundle.putString("type", "groupchat");
                bundle.putString("groupmembers", groupMembers);
                bundle.putString("from", "camera");
                startattachment.putExtras(bundle);
                // AttachmentActivity gets the file path, the group jid, its members and the
                // source. Its result comes back as request code 13.
                startActivityForResult(startattachment, 13);
            } else {
                Toast.makeText(this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
            }
        }else if (requestcode == 11 && intent != null) {
            Uri selectedImage = intent.getData();
            if(selectedImage!=null) {
                if (selectedImage.getPath() != null && !(selectedImage.getPath()).equalsIgnoreCase("")) {
                        // Turns the picked gallery URI into a file path through the media store's
                        // DATA column; the cursor's first row is read directly.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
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
                        // The compression result is not checked here; the size and exists test on
                        // the output file below is what decides whether the picture goes on.
                        KapchatImageUtils.compressImage(file.getAbsolutePath(), image);
                        if (image != null && image.exists() && image.length() < 5000000) {
                            Intent startattachment = new Intent(this, AttachmentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("uri", image.getAbsolutePath());
                            bundle.putString("tojid", toJid);
                            bundle.putString("from", "gallery");
                            bundle.putString("type", "groupchat");
                            bundle.putString("groupmembers", groupMembers);
                            startattachment.putExtras(bundle);
                            startActivityForResult(startattachment, 13);
                        } else {
                            Toast.makeText(this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                        }

                }
            }
        }else if (requestcode == 12 && intent != null && !(""+intent.getData()).startsWith("file://")) {
            // only a file address gives a path to attach
            Toast.makeText(this, "Your File Explorer app is not supporting", Toast.LENGTH_SHORT).show();
        }else if (requestcode == 12 && intent != null) {
            String filePath = ""+intent.getData();
            Log.d("message", "file path is " + filePath);
            String text=filePath.split("file://")[1];
            String change_text=text.replace("%20"," ");

                   Intent startattachment = new Intent(this, AttachmentActivity.class);
                   Bundle bundle = new Bundle();
                   bundle.putString("uri", change_text);
                   bundle.putString("tojid", toJid);
                   bundle.putString("from", "other");
                   bundle.putString("type", "groupchat");
                   bundle.putString("groupmembers", groupMembers);
                   startattachment.putExtras(bundle);
                   startActivityForResult(startattachment, 13);

        }else if (requestcode == 13 && resulcode == RESULT_OK) {
            update(true);
            Intent inten = new Intent(this, UploadGroupService.class);
            startService(inten);

        }
        Log.d("connection", "onactivity result");
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only this group's, and then reopens
        // the chat in case the connection changed while the screen was away.
        mNotificationManager.cancelAll();
        chatlistener();
    }

    //setting up the action bar
    public void actionbarSetup() {
        //setting up the toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //get the instance of the action bar
        actionbar = getSupportActionBar();
        actionbar.setElevation(0);
        //sets up the action bar title
        actionbar.setTitle(contactName);
        //enables the home button of action bar
        actionbar.setDisplayHomeAsUpEnabled(true);
        //enables the to show the home button
        actionbar.setDisplayShowHomeEnabled(true);
        //enables the to show the symbolic icon of action bar
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));

    }

    /**
     * Draws the bitmap, stretched to 75×75 whatever its aspect ratio, inside a circular clip
     * centred at (37, 37) with radius 37.5, and returns the new bitmap.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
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
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }


    /**
     * The adapter keeps a reference to this list object. Every later update clears and refills the
     * same list instead of replacing it, so the adapter keeps seeing the rows.
     */
    public void setupAdapter() {
        groupMessageList = new ArrayList<>();
        adapter = new GroupChatAdapter(this, groupMessageList, "groups");
        listView.setAdapter(adapter);
    }

    /**
     * Opens the gallery picker after closing the panel; the chosen image comes back with request
     * code 11.
     */
    public void galleryclick(View view) {

        int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
        int cy = layout_attachmentSelection.getLeft() * 2;

        int initialRadius = layout_attachmentSelection.getWidth();

        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachLayoutOpen=true;
                    layout_attachmentSelection.setVisibility(View.GONE);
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
        }else {
            isAttachLayoutOpen=true;
            layout_attachmentSelection.setVisibility(View.GONE);
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 11);
        }

    }


    /**
     * The inflated menu is cleared right away, so every item shown here is built in code and
     * depends on preferences read at this moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.groupchat, menu);
        menu.clear();
        Drawable staricon = getResources().getDrawable(R.mipmap.staroff);
        String name = "staroff";
        // Id 3 is the id given to the attachment item below, and onOptionsItemSelected matches
        // taps on that item through this field.
        atch = 3;
        // Favourite state is stored as "1" or "0" under "<group jid>favourite". The item's title,
        // staron or staroff, records the state that the next click flips.
        String favourite=getSharedPreferences("shared", MODE_PRIVATE).getString(toJid+"favourite","0");

        if(favourite.equalsIgnoreCase("0")) {
            name = "staroff";
            staricon = getResources().getDrawable(R.mipmap.staroff);
        }else{

            name = "staron";
            staricon = getResources().getDrawable(R.mipmap.staron);
        }
        // Each click flips the stored flag and swaps both the icon and the title, so the title
        // always matches the stored state.
        menu.add(0, 2, 0, name)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getTitle().toString().equalsIgnoreCase("staroff")) {
                            SharedPreferences sharedpreferences=getSharedPreferences("shared",MODE_PRIVATE);
                            SharedPreferences.Editor notiedit=sharedpreferences.edit();
                            notiedit.putString(toJid+"favourite","1");
                            notiedit.commit();
                            item.setIcon(R.mipmap.staron);
                            item.setTitle("staron");
                        }else{
                            SharedPreferences sharedpreferences=getSharedPreferences("shared",MODE_PRIVATE);
                            SharedPreferences.Editor notiedit=sharedpreferences.edit();
                            notiedit.putString(toJid+"favourite","0");
                            notiedit.commit();
                            item.setIcon(R.mipmap.staroff);
                            item.setTitle("staroff");
                        }
                        return true;
                    }
                }).setIcon(staricon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 3, 0, "").setIcon(R.mipmap.attachments_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The mute title is "UnMute" only if some stored mute entry has this group's id; an empty
        // or missing list gives "Mute".
        String title="Mute";
        String[] members_obj=groupMembers.split(",");

        SharedPreferences sharedpreferences=getSharedPreferences("shared",MODE_PRIVATE);
        String msg=sharedpreferences.getString("mutenotification", "");
        if(msg.equalsIgnoreCase("")){
            title="Mute";
        }
        else {
            ArrayList<Mute> notification = new ArrayList<Mute>();
            notification.clear();
            Muteparse parse = (new Gson()).fromJson(sharedpreferences.getString("mutenotification", ""), Muteparse.class);
            if (parse.getMutelist() == null) {
                title = "Mute";
            } else {
                if (parse.getMutelist().size() == 0) {
                    title = "Mute";
                } else {
                    // The loop stops at the first matching entry, so "UnMute" survives; without a
                    // match, the last pass leaves "Mute".
                    for (int i = 0; i < parse.getMutelist().size(); i++) {
                        if (parse.getMutelist().get(i).getMuteid().equalsIgnoreCase(toJid)) {
                            title = "UnMute";
                            break;
                        } else {
                            title = "Mute";
                        }
                    }
                }
            }
        }
        menu.add(0, 4, 0, title)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        SharedPreferences sharedpreferences=getSharedPreferences("shared",MODE_PRIVATE);
                        String msg=sharedpreferences.getString("mutenotification","");
                        // The title itself decides the action: "Mute" opens the duration dialog,
                        // and anything else removes this group's mute entry.
                        if(item.getTitle().toString().equalsIgnoreCase("Mute")){
                            // The title changes to "UnMute" before the user chooses; Cancel
                            // changes it back to "Mute".
                            item.setTitle("UnMute");
                            AlertDialog.Builder builder=new AlertDialog.Builder(GroupchatActivity.this);
                            builder.setTitle("Mute for");
                            String[] items={"1 hour","1 day"};
                            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    nSelectedMuteTime=which;
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertMessage.dismiss();
                                    item.setTitle("Mute");
                                }
                            });
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertMessage.dismiss();
                                    SharedPreferences sharedpreferences=getSharedPreferences("shared",MODE_PRIVATE);
                                    if(sharedpreferences.getString("mutenotification","").equalsIgnoreCase("")){
                                        try {
                                            ArrayList<Mute> notification=new ArrayList<Mute>();
                                            notification.clear();
                                            Mute parse=new Mute();
                                            parse.muteid=toJid;
                                            // The expiry keeps minutes only: formatting and
                                            // parsing "yyyy:MM:dd:HH:mm" drops the seconds before
                                            // 1 or 24 hours are added. For example, 14:37:52 with
                                            // "1 hour" stores 15:37 on the same day.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                                            String currentDateandTime = sdf.format(new Date());
                                            Date date = sdf.parse(currentDateandTime);
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            if(nSelectedMuteTime==1){
                                                cal.add(Calendar.HOUR, 24);
                                            }else{
                                                cal.add(Calendar.HOUR, 1);
                                            }
                                            parse.mutetime=""+sdf.format(cal.getTime());
                                            notification.add(parse);
                                            SharedPreferences.Editor notiedit=sharedpreferences.edit();
                                            // Stores the list wrapped as {"Mute":[…]}, the form
                                            // Muteparse reads back.
                                            notiedit.putString("mutenotification","{\"Mute\":"+(new Gson()).toJson(notification)+"}");
                                            notiedit.commit();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            ArrayList<Mute> notification=new ArrayList<Mute>();
                                            notification.clear();
                                            // When entries already exist, they are loaded, this
                                            // group's new entry is appended, and the whole list is
                                            // written back in the same wrapper.
                                            Muteparse parse=(new Gson()).fromJson(sharedpreferences.getString("mutenotification",""),Muteparse.class);
                                            notification.addAll(parse.getMutelist());

                                            Mute parse_obj = new Mute();
                                            parse_obj.muteid=toJid;
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                                            String currentDateandTime = sdf.format(new Date());
                                            Date date = sdf.parse(currentDateandTime);
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            if(nSelectedMuteTime==1){
                                                cal.add(Calendar.HOUR, 24);
                                            }else{
                                                cal.add(Calendar.HOUR, 1);
                                            }
                                            parse_obj.mutetime=""+sdf.format(cal.getTime());
                                            notification.add(parse_obj);
                                            Log.d("connection",""+( (new Gson()).toJson(notification)));
                                            SharedPreferences.Editor notiedit=sharedpreferences.edit();
                                            notiedit.putString("mutenotification","{\"Mute\":"+(new Gson()).toJson(notification)+"}");
                                            notiedit.commit();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alertMessage=builder.create();
                            alertMessage.setCancelable(false);
                            alertMessage.show();
                        }
                        else {
                            item.setTitle("Mute");
                            ArrayList<Mute> notification=new ArrayList<Mute>();
                            notification.clear();
                            // Removes the first entry for this group. Indexing into the parsed
                            // list is valid because the copy has had nothing removed before the
                            // match.
                            Muteparse parse=(new Gson()).fromJson(sharedpreferences.getString("mutenotification",""),Muteparse.class);
                            notification.addAll(parse.getMutelist());
                            for(int i=0;i<notification.size();i++) {
                                if(parse.getMutelist().get(i).getMuteid().equalsIgnoreCase(toJid)){
                                    notification.remove(i);
                                    break;
                                }
                            }
                            SharedPreferences.Editor notiedit=sharedpreferences.edit();
                            notiedit.putString("mutenotification","{\"Mute\":"+(new Gson()).toJson(notification)+"}");
                            notiedit.commit();
                            Toast.makeText(GroupchatActivity.this,"Mute is off!!",Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
        menu.add(0, 5, 0, "Clear Chat")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        ArrayList<String> deletelist = new ArrayList<String>();
                        deletelist.add("" + toJid);
                        // Clear Chat deletes this group's stored messages through Deletegroup in
                        // "cleargroupchat" mode, with Inotify for the callback.
                        new Deletegroup(GroupchatActivity.this, deletelist, Inotify, "cleargroupchat").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deletelist);
                        return true;
                    }
                });
        menu.add(0, 6, 0, "Delete Group")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Deleting the group needs the network. The confirmed path shows the
                        // progress dialog and runs LoginCall, which re-authenticates and then
                        // calls the delete service.
                        if (isOnline(getApplicationContext())) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GroupchatActivity.this);
                            dialogBuilder.setMessage("Are you sure to delete ?");
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alertdialog, int which) {
                                    alertdialog.cancel();
                                    dialog.show();
                                    new LoginCall().execute();
                                }
                            });
                            dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alertdialog, int which) {
                                    alertdialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        } else {
                            android.support.v7.app.AlertDialog.Builder dialog_builder = new android.support.v7.app.AlertDialog.Builder(GroupchatActivity.this);
                            dialog_builder.setTitle("Kapchat");
                            dialog_builder.setMessage("Please Check Your Internet Connection ");
                            dialog_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertMessage.dismiss();
                                }
                            });
                            // The OK button dismisses through the alertMessage field, so the field
                            // must hold this dialog when it is shown.
                            alertMessage = dialog_builder.create();
                            alertMessage.show();
                        }
                        return true;
                    }
                });

        // Sorting by name here fixes each member's position, and the item id minus 6 below maps a
        // click back to that position.
        Collections.sort(groupMemberList, new Namesort() );
       // The admin jid is stored under "<group jid>admin". The admin's name is tinted with the
       // accent colour, and only the admin sees the Delete Group item.
       String adminId = getSharedPreferences("shared", MODE_PRIVATE).getString(toJid+"admin", "");

        SubMenu subMenu = menu.addSubMenu(1,0,0, "Group Members");
        int nEndingIndex = groupMemberList.size();
        for (int nAddUserName = 0; nAddUserName < nEndingIndex; nAddUserName++) {
            if(adminId.equalsIgnoreCase(groupMemberList.get(nAddUserName).getJid())) {
                SpannableString spanString = new SpannableString(groupMemberList.get(nAddUserName).name);
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                subMenu.add(0, nAddUserName + 6, 0, spanString)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                Log.d("test", "item no " + item.getItemId());
                                Log.d("test", "item int list " + (item.getItemId() - 6));
                                String userId=getSharedPreferences("shared", MODE_PRIVATE).getString("username","");
                                // A member titled "System" and the user's own entry open nothing.
                                // Any other member opens a one-to-one chat with their jid plus the
                                // service name, resets that contact's unread count to "0" and
                                // closes this screen.
                                if (!item.getTitle().toString().equalsIgnoreCase("System")) {
                                    if(!userId.equalsIgnoreCase(groupMemberList.get(item.getItemId() - 6).getJid())) {
                                        Bundle bundle = new Bundle();
                                        SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
                                        String sendname = sharedpreferences.getString(groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName, "");
                                        Log.d("connection", "groupchat overflow tojid " + groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName);
                                        SharedPreferences.Editor edit_updatecount = sharedpreferences.edit();
                                        edit_updatecount.putString(groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName + "count", "0");
                                        edit_updatecount.commit();
                                        bundle.putString("sendname", "" + sendname);
                                        bundle.putString("userjid", groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName);
                                        Intent intent = new Intent(GroupchatActivity.this, ChatActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                return false;
                            }
                        });
            }else{
                subMenu.add(0, nAddUserName + 6, 0, groupMemberList.get(nAddUserName).name)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                Log.d("test", "item no " + item.getItemId());
                                Log.d("test", "item int list " + (item.getItemId() - 6));
                                String userId=getSharedPreferences("shared", MODE_PRIVATE).getString("username","");
                                if (!item.getTitle().toString().equalsIgnoreCase("System")) {
                                    if(!userId.equalsIgnoreCase(groupMemberList.get(item.getItemId() - 6).getJid())) {
                                        Bundle bundle = new Bundle();
                                        SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
                                        String sendname = sharedpreferences.getString(groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName, "");
                                        Log.d("connection", "groupchat overflow tojid " + groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName);
                                        SharedPreferences.Editor edit_updatecount = sharedpreferences.edit();
                                        edit_updatecount.putString(groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName + "count", "0");
                                        edit_updatecount.commit();
                                        bundle.putString("sendname", "" + sendname);
                                        bundle.putString("userjid", groupMemberList.get(item.getItemId() - 6).getJid() + Constants.mServiceName);
                                        Intent intent = new Intent(GroupchatActivity.this, ChatActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                return false;
                            }
                        });
            }
        }
        // Index 4 in insertion order is the Delete Group item, so only the group's admin sees it.
        if(adminId.equalsIgnoreCase(getSharedPreferences("shared", MODE_PRIVATE).getString("username",""))){
            menu.getItem(4).setVisible(true);
        }else{
            menu.getItem(4).setVisible(false);
        }
        return true;
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            // The home button goes back, asks MainActivity to show page 2 through its static
            // field, and finishes this screen.
            onBackPressed();
            MainActivity.viewPagerPageNo = 2;
            finish();
        }
        if (id == atch) {
            // The flag is true while the panel is hidden, so this branch opens it: it shows the
            // panel and the outside-click overlay and grows a reveal circle from radius 25 to the
            // panel's larger side.
            if (isAttachLayoutOpen) {
                int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
                int cy = layout_attachmentSelection.getLeft() * 2;

                layout_attachmentSelection.setVisibility(View.VISIBLE);
                findViewById(R.id.outsideclick).setVisibility(View.VISIBLE);
                Log.d("message", "left " + layout_attachmentSelection.getLeft());
                Log.d("message", "right " + layout_attachmentSelection.getRight());
                Log.d("message", "top " + layout_attachmentSelection.getTop());

                int radius = Math.max(layout_attachmentSelection.getWidth(), layout_attachmentSelection.getHeight());

                if (Build.VERSION.SDK_INT >= 21) {
                    Animator animator = ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, 25, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the reveal, the three option icons scale from 0 to full size
                            // around their centres with an overshoot.
                            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
                // The flag is set before the reveal finishes, so a quick second tap starts the
                // close animation.
                isAttachLayoutOpen = false;
            } else {
                // The close path shrinks the circle from the panel width to zero; the overlay and
                // panel are hidden only at the end. Below API 21 both are hidden at once.
                int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
                int cy = layout_attachmentSelection.getLeft() * 2;

                int initialRadius = layout_attachmentSelection.getWidth();

                Log.d("message", "initial radius on close " + initialRadius);
                if (Build.VERSION.SDK_INT >= 21) {
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

                    anim.setDuration(500);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAttachLayoutOpen = true;
                            findViewById(R.id.outsideclick).setVisibility(View.GONE);
                            layout_attachmentSelection.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    isAttachLayoutOpen = true;
                    findViewById(R.id.outsideclick).setVisibility(View.GONE);
                    layout_attachmentSelection.setVisibility(View.GONE);

                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the panel and hides the overlay the same way the close branch of the attachment icon
     * does.
     */
    public void closeanimation(View v) {
        int cx = layout_attachmentSelection.getTop()+nAttachmentLayoutWidth;
        int cy = layout_attachmentSelection.getLeft() * 2;

        int initialRadius = layout_attachmentSelection.getWidth();

        Log.d("message", "initial radius on close " + initialRadius);
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layout_attachmentSelection, cx, cy, initialRadius, 0);

            anim.setDuration(500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAttachLayoutOpen = true;
                    findViewById(R.id.outsideclick).setVisibility(View.GONE);
                    layout_attachmentSelection.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            isAttachLayoutOpen = true;
            findViewById(R.id.outsideclick).setVisibility(View.GONE);
            layout_attachmentSelection.setVisibility(View.GONE);
        }

    }

    //retry message for unsent images
    public void retry(String converstaionid,String mimeurl){
        ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
        UpdateAttachStructure obj = new UpdateAttachStructure();
        obj.setConversationid(converstaionid);
        obj.setMimeurl(mimeurl);
        obj.setMessagestatus("3");
        sendlist.add(obj);
        new UpdateGroupAttachMessage(GroupchatActivity.this, Inotify, true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);
    }

    /*starts the group upload service*/
    public void bindUploadImageService(){
        Intent inten = new Intent(this, UploadGroupService.class);
        startService(inten);
    }


    @Override
    public void update(Boolean update) {
        Log.d("update", "reached update " + update);
        if (update) {
            //reload the stored group messages
            new Readoldgroupmessagehelper(this, this, toJid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finish();
        }
    }

    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messagelist) {
        ispagination=true;
        nPageLimit=0;
        Log.d("connection", "group id " + toJid);
        if (messagelist != null && messagelist.size() != 0) {
            groupMessageList.clear();
        } else if (groupMessageList != null) {
            groupMessageList.clear();
        }
        dummyGroupMessageList.clear();
        // The helper's rows are shown in reverse order, and the view scrolls to the last one. For
        // example, [a, b, c] is shown as c, b, a with a at the bottom. messagelist must not be
        // null here.
        for(int i=0;i<messagelist.size();i++){
            dummyGroupMessageList.add(messagelist.get(i));
        }
        Collections.reverse(dummyGroupMessageList);
        for(int i=0;i<dummyGroupMessageList.size();i++){
            groupMessageList.add(dummyGroupMessageList.get(i));
        }
        // Setting the adapter again makes the view rebind everything from the refilled list.
        listView.setAdapter(adapter);
        listView.scrollToPosition(groupMessageList.size() - 1);

    }

    @Override
    public void getpaginationmessagelist(ArrayList<Groupmessagelist> messagelist) {
        if (messagelist != null && messagelist.size() > 0) {
            ispagination=true;
            Collections.reverse(dummyGroupMessageList);
            dummyGroupMessageList.addAll(messagelist);
            Collections.reverse(dummyGroupMessageList);
            groupMessageList.clear();
            groupMessageList.addAll(dummyGroupMessageList);
            listView.setAdapter(adapter);
            // Scrolling to the batch size keeps the row that was on top before in view; in the
            // example, position 2 is x.
            listView.scrollToPosition(messagelist.size());
        }else {
            // An empty page stops further pagination until the next full reload re-enables it.
            ispagination = false;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted GroupNewMessagelistener, so the list
     * and adapter can be changed directly. The message text picks one of four kinds of update.
     */
    public void onEventMainThread(GroupNewMessagelistener update) {
        // A new message anywhere clears notifications, resets the page start and reloads all
        // stored rows.
        if (update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageInsert")) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            nPageStart = 0;
            update(true);

        } else if (update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageUpdate")) {
            // Copies the new status onto every shown row with the same conversation id, matched
            // without regard to case, then redraws once.
            ArrayList<Groupmessagelist> updateList = update.getMesageUpdateList();
            if (updateList != null && updateList.size() > 0 && groupMessageList != null && groupMessageList.size() > 0) {
                for (int i = 0; i < updateList.size(); i++) {
                    for (int j = 0; j < groupMessageList.size(); j++) {
                        if (updateList.get(i).getConversationid().equalsIgnoreCase(groupMessageList.get(j).getConversationid())) {
                            groupMessageList.get(j).setMessagestatus(updateList.get(i).getMessagestatus());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageAttachmentUpdate")) {
            // Attachment updates replace both the mime URL and the status of matching rows.
            ArrayList<UpdateAttachStructure> updateList = update.getAttachList();
            if (updateList != null && updateList.size() > 0 && groupMessageList != null && groupMessageList.size() > 0) {
                for (int i = 0; i < updateList.size(); i++) {
                    for (int j = 0; j < groupMessageList.size(); j++) {
                        if (updateList.get(i).getConversationid().equalsIgnoreCase(groupMessageList.get(j).getConversationid())) {
                            groupMessageList.get(j).setMimeurl(updateList.get(i).getMimeurl());
                            groupMessageList.get(j).setMessagestatus(updateList.get(i).getMessagestatus());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (update != null && update.getMessage() != null && update.getMessage().equalsIgnoreCase("MessageDownloadUpdate")) {
            // Download updates store the downloaded flag, the local path and the image bytes in
            // matching rows so the adapter can show the file.
            ArrayList<Messageupdate> updateList = update.getMessageDownloadUpdateList();
            if (updateList != null && updateList.size() > 0 && groupMessageList != null && groupMessageList.size() > 0) {
                for (int i = 0; i < updateList.size(); i++) {
                    for (int j = 0; j < groupMessageList.size(); j++) {
                        if (updateList.get(i).getConversationid().equalsIgnoreCase(groupMessageList.get(j).getConversationid())) {
                            groupMessageList.get(j).setDownload(updateList.get(i).getDownload());
                            groupMessageList.get(j).setDownloadpath(updateList.get(i).getDownloadpath());
                            groupMessageList.get(j).setBlob(updateList.get(i).getImage());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posting a GroupchatActivity object on EventBus makes this screen open its chat again, for
     * example after the connection is replaced.
     */
    public void onEventMainThread(GroupchatActivity update) {
        chatlistener();
    }


    ////for pagination
    public void callPagination(String pageLimit) {
        Log.d("update", "pagination calling groupchat " + pageLimit);
        new Readgrouppagination(this, this, toJid, pageLimit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onBackPressed() {
        // The unread counter for the group jid is reset and "convertojid" is cleared, so this
        // group no longer counts as the open conversation.
        super.onBackPressed();
        SharedPreferences sharedprefernce_count = getSharedPreferences("shared", MODE_PRIVATE);
        String count = sharedprefernce_count.getString(contactName + "count", "");
        SharedPreferences.Editor editt_count = sharedprefernce_count.edit();
        editt_count.putString(toJid + "count", "0");
        editt_count.putString("convertojid", "");
        editt_count.commit();

        SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
        // If the stored "mainactivity" flag is empty, the main screen is started so going back
        // still shows it.
        if(sharedpreferences.getString("mainactivity","").equalsIgnoreCase("")){
            Intent intent = new Intent(GroupchatActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen resets the same counter and open-conversation key as going back. A
        // running recognizer is cancelled and destroyed, since recognizeSpeechDirectly makes a new
        // one for each session.
        SharedPreferences sharedprefernce_count = getSharedPreferences("shared", MODE_PRIVATE);
        String count = sharedprefernce_count.getString(contactName + "count", "");
        SharedPreferences.Editor editt_count = sharedprefernce_count.edit();
        editt_count.putString(toJid + "count", "0");
        editt_count.putString("convertojid", "");
        editt_count.commit();
        if(recognizer != null) {
          if( SpeechRecognizer.isRecognitionAvailable(this)){
              recognizer.cancel();
              recognizer.destroy();
          }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and clears the page flag. It sits in try so an
        // unregister failure does not stop super.onDestroy().
        try {
            EventBus.getDefault().unregister(GroupchatActivity.this);
            SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
            final SharedPreferences.Editor editt = sharedpreferences.edit();
            editt.putString("groupchatactivitypage", "");
            editt.commit();
            unregisterReceiver(onlineStatusReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the chat show over the lock screen, turn the screen on and keep it on while it is
        // displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onReadyForSpeech(Bundle params) {
        // The recognizer is listening, so further voice taps are ignored until it ends.
        isSpeechStarting=true;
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
        isSpeechStarting=false;
    }

    @Override
    public void onError(int error) {
        // Any error ends the session, so the voice button works again; each known error code gets
        // its own toast.
        isSpeechStarting=false;
        if (error == SpeechRecognizer.ERROR_AUDIO)
            Toast.makeText(this,"voice record error",Toast.LENGTH_SHORT).show();
        else if  (error == SpeechRecognizer.ERROR_CLIENT)
            Toast.makeText(this,"client side errors.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
            Toast.makeText(this,"Insufficient permissions",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_NETWORK)
            Toast.makeText(this,""+" network related errors.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT)
            Toast.makeText(this,"Network operation timed out.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_NO_MATCH)
            Toast.makeText(this,"No recognition result matched.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
            Toast.makeText(this,"RecognitionService busy.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_SERVER)
            Toast.makeText(this,"Server sends error status.",Toast.LENGTH_SHORT).show();
        else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
            Toast.makeText(this,"No speech input",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResults(Bundle results) {
        // Adds the best match to the buffer and replaces every occurrence of "clear" with a space.
        // For example, "clear the table" becomes "  the table". The text is put in the field and
        // sent by clicking the send button, so the blank check and membership check still apply.
        // The buffer is then emptied.
        isSpeechStarting=false;
        List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        speechTextbuffer = speechTextbuffer + " " + matches.get(0);
        speechTextbuffer=speechTextbuffer.replace("clear", " ");
     typeMessage.setText(" " + speechTextbuffer);
        sendButton.performClick();
        speechTextbuffer="";
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        {
            // Shows the buffer followed by the best partial match as a live preview. A null match
            // list leaves the field as it is.
            List<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if(matches !=null){
                Log.d("test","result2 "+ (new Gson()).toJson(matches));
            }else{
                Log.d("test", "partialResults empty");
            }
            String s = typeMessage.getText() + " ";
            if (matches != null) {
                String printText = speechTextbuffer + " " + matches.get(0);
                typeMessage.setText(" " + printText);
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION : {
                String namePermission="";
                int notpermittedlength=0;
                String permissionnotdone[]=null;
                for(int i=0;i<grantResults.length;i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        notpermittedlength++;
                        namePermission = namePermission + permissions[i] + ",";
                    }
                }
                Log.d("test", "not permitted length " + notpermittedlength);
                // Splitting the comma-joined names drops the trailing empty piece, so the array
                // has exactly the denied count. For example, "android.permission.RECORD_AUDIO,"
                // gives one entry.
                String permission[] = namePermission.split(",");
                permissionnotdone = new String[notpermittedlength];
                for (int i = 0; i < notpermittedlength; i++) {
                    permissionnotdone[i] = permission[i];
                }
                if (notpermittedlength != 0) {
                    final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle("KapChat");
                    dialogBuilder.setMessage("Please allow permission to use all the features in kapchat");
                    final String[] finalPermissionnotdone1 = permissionnotdone;
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            verifyStoragePermissions(GroupchatActivity.this, finalPermissionnotdone1);
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
                break;
            }
        }
    }

    // try establishing an HTTP URL connection
    public String makeRequest(String urlPath, String form) throws Exception {
        URL urlObj = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Writing the form body opens the connection, so it goes out before connect() is called.
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        conn.connect();
        //create JSON object from content
        String mLoginResponse = readInputStreamToString(conn);
        Log.d("test","rsponse "+mLoginResponse);
        Loginstructure mLoginObject = new Gson().fromJson(mLoginResponse, Loginstructure.class);
        if (mLoginObject != null && mLoginObject.getStatus() != null && mLoginObject.getStatus().equalsIgnoreCase("Success")) {
            SharedPreferences sharedPreferences = getSharedPreferences("shared", MODE_PRIVATE);
              // The delete URL carries the group id, its name, and the task and enquiry ids stored
              // under "<group jid>taskid" and "<group jid>enquiryid", each URL-encoded.
              String url_Deltegroup=Constants.url + Constants.deleteGroup + "?groupId=" + URLEncoder.encode(toJid)+"&groupName="+URLEncoder.encode(contactName)+"&groupTaskId="+URLEncoder.encode(sharedPreferences.getString(toJid+"taskid",""))+"&groupEnquiryId="+URLEncoder.encode(sharedPreferences.getString(toJid+"enquiryid",""));
            SharedPreferences.Editor deleteEdit = sharedPreferences.edit();
            // "<group jid>deleting" is "yes" only while the delete request is in flight and is
            // cleared again afterwards.
            deleteEdit.putString(toJid+"deleting","yes");
            deleteEdit.commit();
            Log.d("test", "login success calling delete group " + url_Deltegroup);
            URL urlObj1 = new URL(url_Deltegroup);
            HttpURLConnection conn1 = (HttpURLConnection) urlObj1.openConnection();
            conn1.setRequestMethod("POST");
            conn1.setRequestProperty("Content-Language", "en-US");
            conn1.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn1.setDoInput(true);
            conn1.setDoOutput(true);
            conn1.connect();
            String mDeleteGroupResponse = readInputStreamToString(conn1);
            Log.d("test","delete group response "+mDeleteGroupResponse);
            DeleteGroupResponse mDeleteGroupObject = new Gson().fromJson(mDeleteGroupResponse, DeleteGroupResponse.class);
            if(mDeleteGroupObject!=null){
                if (mDeleteGroupObject.status!=null){
                    if(mDeleteGroupObject!=null) {
                        // Only a "Success" reply deletes the group's local data through
                        // Deletegroup in "groups" mode; any other reply still closes the progress
                        // dialog.
                        if (mDeleteGroupObject.status.equalsIgnoreCase("Success")) {
                            ArrayList<String> deleteList = new ArrayList<>();
                            deleteList.clear();
                            deleteList.add(toJid);
                            new Deletegroup(GroupchatActivity.this, deleteList, Inotify, "groups").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteList);
                        }
                    }
                }
            }
            SharedPreferences.Editor deleteEdit1 = sharedPreferences.edit();
            deleteEdit1.putString(toJid+"deleting","");
            deleteEdit1.commit();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }

    // Reads an InputStream and converts it to a String.
    public static String readInputStreamToString(HttpURLConnection connection) {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        String result = null;
        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.i("test", "Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {

                try {
                    is.close();
                } catch (IOException e) {
                    Log.i("test", "Error closing InputStream");
                }
            }
        }
        return result;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as online.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Runs the login and delete requests off the main thread, using the partner key, login name,
     * password and device token stored in preferences. Any exception closes the progress dialog.
     */
    public class LoginCall extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedpreferences = getSharedPreferences("shared", MODE_PRIVATE);
            try {
                String url = Constants.url + Constants.LoginUrl;
                String form = "partner_key=" + URLEncoder.encode(sharedpreferences.getString("partnerkey", "")) + "&username=" + URLEncoder.encode(sharedpreferences.getString("loginname", "")) + "&pass=" + URLEncoder.encode(sharedpreferences.getString("loginpass", "")) + "&reg_id=" + URLEncoder.encode(sharedpreferences.getString("devicetoken", ""));
                Log.d("test", "calling login url " + Constants.url + Constants.LoginUrl);
                makeRequest(url, form);
            } catch (Exception e) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Passes the selected conversation ids to the multi-delete helper, which reports back through
     * clearMultiple, then empties the selection and ends action mode.
     */
    public void deleteRows() {
        new KapchatMultipleMessageDelete(this, null, this, selectedMessageList,"groupmessage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        selectedMessageList.clear();
        mActionMode.finish();
    }


    /**
     * Called when action mode ends: forgets the mode and turns typing back on, which
     * onCreateActionMode had turned off.
     */
    public void setNullToActionMode () {
        mActionMode = null;
        hasCheckedItems = false;
        typeMessage.setEnabled(true);
        typeMessage.setClickable(true);

    }

    /**
     * Toggles one row, then keeps action mode in step with the selection. The first selected row
     * opens it, the last deselected row closes it, and the title shows the count, for example "3
     * Selected".
     */
    private void onListItemSelect(int position) {
        updateSelected(position);
        hasCheckedItems = selectedMessageList.size() > 0;
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            if(toolbar!=null) {
                mActionMode = startSupportActionMode(new android.support.v7.view.ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                        typeMessage.setEnabled(false);
                        typeMessage.setClickable(false);
                        mode.getMenuInflater().inflate(com.solnebex.R.menu.message_action_mode, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                        menu.findItem(com.solnebex.R.id.delete)
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
                        if (item.getItemId() == com.solnebex.R.id.delete) {
                            deleteRows();
                        }
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
                        // However the mode closes, every selected row loses its flag and the id
                        // list is emptied before the state is reset.
                        unselectAllmessages();
                        setNullToActionMode();
                    }
                });
            }
        } else if (!hasCheckedItems && mActionMode != null){
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }
        if(mActionMode!=null) {
            mActionMode.setTitle(selectedMessageList.size() + " Selected");
        }
    }

    /**
     * Keeps the row's isSelected flag and selectedMessageList in step: selecting adds the
     * conversation id, and deselecting removes one matching id.
     */
    public void updateSelected(int position) {
        if(groupMessageList!=null) {
            if (groupMessageList.size() > 0) {
                if (groupMessageList.get(position).isSelected) {
                    groupMessageList.get(position).setSelected(false);
                    for (int i = selectedMessageList.size() - 1; i >= 0; i--) {
                        if (selectedMessageList.get(i).equalsIgnoreCase(groupMessageList.get(position).getConversationid())) {
                            selectedMessageList.remove(i);
                            break;
                        }
                    }
                } else {
                    groupMessageList.get(position).setSelected(true);
                    selectedMessageList.add(groupMessageList.get(position).getConversationid());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Clears the flag of every selected row by matching conversation ids, then empties the id list
     * even if some ids had no row.
     */
    public void unselectAllmessages(){
        if(groupMessageList!=null) {
            if (groupMessageList.size() > 0) {
                if(selectedMessageList!=null) {
                    if (selectedMessageList.size() > 0) {
                        for (int j = 0; j < groupMessageList.size(); j++) {
                            for (int i = selectedMessageList.size() - 1; i >= 0; i--) {
                                if (selectedMessageList.get(i).equalsIgnoreCase(groupMessageList.get(j).getConversationid())) {
                                    selectedMessageList.remove(i);
                                    groupMessageList.get(j).setSelected(false);
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        selectedMessageList.clear();
    }
    @Override
    public void clearMultiple(Boolean status, ArrayList<String> deleteList) {
        if(status){
            int scrollToPostion=0;
            if(groupMessageList!=null){
                if(groupMessageList.size()>0){
                    // Walks the rows backwards so removing one does not shift the rows still to be
                    // checked. The same index is removed from the mirror list, which has the same
                    // order.
                    for(int i=groupMessageList.size()-1;i>=0;i--){
                        for(int j=0;j< deleteList.size();j++){
                            if(groupMessageList.get(i).getConversationid().equalsIgnoreCase(deleteList.get(j))){
                                groupMessageList.remove(i);
                                dummyGroupMessageList.remove(i);
                               // Because the walk goes backwards, this ends as the smallest
                               // removed index. For example, removing rows 7 and 3 leaves 3, and
                               // the view then scrolls to row 2.
                               scrollToPostion=i;
                                break;
                            }
                        }
                    }
                    listView.setAdapter(adapter);
                    if(scrollToPostion <= groupMessageList.size()){
                        listView.scrollToPosition(scrollToPostion-1);
                    }
                    else{
                        listView.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                    }
                }
            }
        }
    }
    /**
     * Orders members by name with case-sensitive String.compareTo, so capitals sort first: "Bob"
     * comes before "alice".
     */
    public class Namesort implements Comparator<Grouplist.ChatGroupWrapper.Members>
    {
        public int compare(Grouplist.ChatGroupWrapper.Members lhs, Grouplist.ChatGroupWrapper.Members rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }
    /**
     * Registered in onCreate for connectivity changes; it shows the offline label while isOnline
     * is false and hides it otherwise.
     */
    public class OnlineStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(isOnline(context)) {
                showOfflineText.setVisibility(View.GONE);
            } else {
                showOfflineText.setVisibility(View.VISIBLE);
            }

        }

    }
}
