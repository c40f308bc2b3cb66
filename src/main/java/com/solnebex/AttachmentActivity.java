/*
 * Previews files chosen for a one-to-one or group chat and turns each one into an outgoing
 * attachment message. onCreate reads the peer or group id, the source kind and the message type
 * from intent extras, seeds attachmentList and shows it through Gallerylistpager in a horizontal
 * RecyclerView. For gallery picks it also draws two rows of thumbnails with a "+" tile; picking
 * more images goes through request code 11 into onActivityResult, which compresses the image,
 * appends it and rebuilds the tile. Sending builds one messagelist and one history row per
 * attachment and hands them to an insertion helper task, with this activity as the IUpdatenotify
 * callback whose update closes the screen. Captions live both on each AttachmentStructure body and
 * in the "shared" preferences under keys "image0", "image1" and so on, which onDestroy clears.
 */
package com.solnebex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnebex.adapter.Gallerylistpager;
import com.solnebex.animation.KapchatImageUtils;
import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Groupmessageinsertionhelper;
import com.solnebex.connections.MessageinsertionHelper;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.AttachmentStructure;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Grouphistorystructure;
import com.solnebex.structure.Grouplist;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jxmpp.jid.impl.JidCreate;

public class AttachmentActivity extends AppCompatActivity implements IUpdatenotify{

    TextView cancelAttachment,sendAttachment;
    LinearLayout attachmentLayoutTop,attachmentLayoutBottom;
    /**
     * toJid holds the peer jid for "chat" or the group id otherwise. attachmentType is the "from"
     * extra ("gallery", "camera" or "other"), and only "gallery" builds the thumbnail rows.
     */
    String toJid="",attachmentType="";
    ActionBar actionBar;
    RecyclerView galleryPager;
    /**
     * Built once in setadapter over the same attachmentList object, so later changes to the list
     * only need notifyDataSetChanged.
     */
    public Gallerylistpager mAapter;
    /**
     * Single source of truth for what gets sent. Its order matches the pager positions, the
     * thumbnail view ids and the "image"+index caption keys. Delete removes entries by pager
     * position.
     */
    ArrayList<AttachmentStructure> attachmentList=new ArrayList<>();
    /**
     * Holds this activity as IUpdatenotify so the anonymous send listener can pass it to the
     * insertion helpers.
     */
    IUpdatenotify Inotify;
    /**
     * messageType is compared to "groupchat" when parsing members and to "chat" when sending. Any
     * value other than "chat" is sent down the group path.
     */
    String groupMembers="",messageType;
    /**
     * Kept as a field because delete asks it for the first visible pager position.
     */
    LinearLayoutManager layoutManager;
    /**
     * Shown when sending starts and dismissed in update.
     */
    TransparentProgressDialog progressDialog;
    /**
     * Parsed from the "groupmembers" extra. It is used to look up the sender's display name and is
     * re-serialized into the group history row. It stays empty for one-to-one chats.
     */
    ArrayList<Grouplist.ChatGroupWrapper.Members> memberlist=new ArrayList<>();
    /**
     * Sets up views and seeds the attachment list from the launching intent, then wires the cancel
     * and send buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);
        progressDialog=new TransparentProgressDialog(this);
        setupactionbar();
        Inotify=this;
        galleryPager=(RecyclerView)findViewById(R.id.galleryviewlist);
        layoutManager= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryPager.setLayoutManager(layoutManager);
        RelativeLayout.LayoutParams layoutparam=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        galleryPager.setLayoutParams(layoutparam);
        attachmentLayoutTop=(LinearLayout)findViewById(R.id.attachmentlayout);
        attachmentLayoutBottom=(LinearLayout)findViewById(R.id.attachmentlayout2);
        cancelAttachment=(TextView)findViewById(R.id.cancelattach);
        sendAttachment=(TextView)findViewById(R.id.sendattacch);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The extras bundle must carry "uri", "from" and "type", because selectedImage,
        // attachmentType and messageType are used below without null checks.
        Uri selectedImage = Uri.parse(this.getIntent().getExtras().getString("uri"));
        toJid=this.getIntent().getExtras().getString("tojid");
        attachmentType=this.getIntent().getExtras().getString("from");
        messageType=this.getIntent().getExtras().getString("type");
        // Members are parsed only for "groupchat". If the extra is absent, memberlist stays empty
        // and the sender name later falls back to "unknown".
        if(messageType.equalsIgnoreCase("groupchat"))
        {
            groupMembers=this.getIntent().getExtras().getString("groupmembers");
            memberlist.clear();
            if(groupMembers!=null)
            {
            // members are passed as "name:jid" pairs separated by commas
            String[] member_obj=groupMembers.split(",");
            // Example: "a:x@h,b:y@h" yields two members with names "a" and "b" and jids "x@h" and
            // "y@h".
            for(int i=0;i<member_obj.length;i++)
            {
                // member[1] is read unconditionally, so every comma-separated entry must contain a
                // colon.
                String[] member=member_obj[i].split(":");
                // Members is an inner class of an inner class, so it needs a Grouplist and a
                // ChatGroupWrapper instance to be created.
                Grouplist.ChatGroupWrapper.Members memberlist_obj=new Grouplist().new ChatGroupWrapper().new Members();
                memberlist_obj.jid = member[1];
                memberlist_obj.name = member[0];
                memberlist.add(memberlist_obj);
            }
            }

        }
        // For gallery picks the "uri" extra is treated as a filesystem path, since it is passed
        // straight to BitmapFactory.decodeFile.
        if(attachmentType.equalsIgnoreCase("gallery"))
        {

            String filePath = this.getIntent().getExtras().getString("uri");
            Log.d("message","selected image uri "+filePath);

            ImageView   image=new ImageView(this);
            LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
            viewParamsCenter.weight =1;
            viewParamsCenter.gravity = Gravity.LEFT;
            image.setLayoutParams(viewParamsCenter);
            // ThumbnailUtils crops and scales the decoded image to 250x250 for the small preview
            // tile.
            Bitmap bitmp= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(this.getIntent().getExtras().getString("uri")), 250, 250);
            image.setImageBitmap(bitmp);
            // Id 0 ties this thumbnail to attachmentList index 0. The click handler scrolls the
            // pager to the position equal to the view id.
            image.setId(0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(galleryPager!=null)
                        if(attachmentList.size()>v.getId())
                            galleryPager.scrollToPosition(v.getId());
                }
            });
            AttachmentStructure attachmentobj=new AttachmentStructure();
            attachmentobj.setMime(getMimeType(this.getIntent().getExtras().getString("uri")));
            attachmentobj.setDownload(this.getIntent().getExtras().getString("uri"));
            attachmentobj.setFilepath(this.getIntent().getExtras().getString("uri"));
            attachmentList.add(attachmentobj);
            attachmentLayoutTop.addView(image);


            // The second view is the "+" add tile. It has no click listener until setadapter calls
            // setclicklistener.
            ImageView   image2=new ImageView(this);
            LinearLayout.LayoutParams viewParamsCenter2 = new LinearLayout.LayoutParams(150, 150);
            image2.setLayoutParams(viewParamsCenter2);
            image2.setLeft(10);
            // Tag "1" is how setclicklistener and the removal loops find the add tile among the
            // thumbnails.
            image2.setTag("1");
            viewParamsCenter2.weight =1;
            viewParamsCenter2.gravity = Gravity.LEFT;
            image2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image2.setPadding(10, 50, 50, 50);
            image2.setImageResource(R.drawable.plus);
            attachmentLayoutTop.addView(image2);

        }
        else if(attachmentType.equalsIgnoreCase("camera"))
        {
            // Camera and other sources add one list entry, with the uri string used as the path.
            // No thumbnail rows or add tile are built, so only the pager shows it.
            final String filePath = selectedImage.toString();
            Log.d("message","file path is "+filePath);

            AttachmentStructure attachmentobj=new AttachmentStructure();
            attachmentobj.setMime(getMimeType(filePath));
            attachmentobj.setDownload(filePath);
            attachmentobj.setFilepath(filePath);
            attachmentList.add(attachmentobj);

        }
        else if(attachmentType.equalsIgnoreCase("other"))
        {
            final String filePath = selectedImage.toString();
            AttachmentStructure attachmentobj=new AttachmentStructure();
            attachmentobj.setMime(getMimeType(filePath));
            attachmentobj.setDownload(filePath);
            attachmentobj.setFilepath(filePath);
            attachmentList.add(attachmentobj);

        }
        // Must run after the list is seeded and after the add tile exists, because it also
        // attaches the tile's click listener.
        setadapter();
        // Cancel finishes without calling setResult, so the caller receives the default result.
        cancelAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog covers all attachments. update dismisses it when a helper reports
                // back.
                progressDialog.show();
                Log.d("notify","attachment check "+new Gson().toJson(attachmentList));
                // Each attachment becomes its own messagelist and its own history list, and is
                // handed to a separate helper task.
                for(int i=0;i<attachmentList.size();i++) {
                    ArrayList<messagelist> messages = new ArrayList<>();
                    messages.clear();
                    messagelist message = new messagelist();
                    // The same formatted timestamp (yyyy/MM/dd HH:mm:ss) goes on the message and
                    // on the history row, so both show the same send time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String sendDate=dateFormat.format(new Date());
                    message.setSenddate("" + sendDate);
                    // The sender jid is the stored username plus Constants.mServiceName. A missing
                    // username leaves only the service suffix.
                    message.setFromjid(AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") +
                            Constants.mServiceName);
                    message.setTojid("" + AttachmentActivity.this.toJid);
                    // A non-empty caption becomes the body. Otherwise the literal "attachment" is
                    // used, and the history lastchat below follows the same rule.
                    if(attachmentList.get(i).getBody() !=null &&
                            !attachmentList.get(i).getBody().equalsIgnoreCase("")) {
                        message.setBody("" + attachmentList.get(i).getBody());
                    }
                    else
                    {
                        message.setBody("attachment");
                    }
                    message.setType("2");
                    message.setMime(attachmentList.get(i).getMime());
                    message.receiverName="empty";
                    // mimeurl defaults to "0" and is replaced only when the attachment carries
                    // one.
                    message.setMimeurl("0");
                    if(attachmentList.get(i).getMimeurl()!=null)
                        message.setMimeurl(attachmentList.get(i).getMimeurl());
                    message.setDownload("yes");
                    message.setDownloadpath(attachmentList.get(i).getFilepath().toString());
                    // The mime type is recomputed from the file path extension here, not taken
                    // from the stored mime.
                    String mimetype = getMimeType(attachmentList.get(i).getFilepath().toString());
                    // images get a small JPEG thumbnail as blob, everything else a one-byte placeholder
                    if (mimetype != null && mimetype.split("/")[0].equalsIgnoreCase("image")) {
                        File thumbfile = new File("" + attachmentList.get(i).getFilepath().toString());
                        Log.d("mimetype", "file path  " + attachmentList.get(i).getFilepath().toString());
                        try {
                            // The 250x350 thumbnail is JPEG-compressed at quality 20 to keep the
                            // stored blob small. Any exception while decoding or compressing falls
                            // back to the one-byte blob.
                            Bitmap b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(thumbfile.getPath()), 250, 350);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                            byte[] img = bos.toByteArray();
                            message.setBlob(img);

                        } catch (Exception e) {
                            byte[] blob = {0};
                            message.setBlob(blob);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        byte[] blob = {0};
                        message.setBlob(blob);
                    }
                    // Every queued attachment gets the same fixed status "3" and stanza id "0".
                    String messagestatus = "3";
                    Log.d("message", "messagestatus " + messagestatus);
                    message.setMessagestatus(messagestatus);
                    message.setStanzaid("0");
                    String sender="";
                    // The member jid is compared with the bare username, without the service
                    // suffix. If several members match, the last match wins.
                    for(int j=0;j<memberlist.size();j++)
                    {
                        if(memberlist.get(j).getJid().equalsIgnoreCase(AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "")))
                        {
                            sender=memberlist.get(j).getName();
                        }
                    }
                    Log.d("date","memberlist size "+memberlist.size());
                    Log.d("date","userid "+AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", ""));
                    Log.d("date","memberlist  "+new Gson().toJson(memberlist));
                    if(sender.equalsIgnoreCase(""))
                        message.setSendername("unknown");
                    else
                        message.setSendername("" + sender);
                    messages.add(message);
                    // One-to-one rows use the username with the service suffix as fromjid. Group
                    // rows below use the bare username.
                    if (messageType.equalsIgnoreCase("chat")) {
                        ArrayList<Chathistory> chathistory = new ArrayList<>();
                        chathistory.clear();
                        Chathistory history = new Chathistory();
                        // contactimage is a fixed placeholder string on both history paths.
                        history.contactimage = "sdf";
                        history.fromjid = AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") +
                                Constants.mServiceName;
                        if(attachmentList.get(i).getBody() !=null &&
                                !attachmentList.get(i).getBody().equalsIgnoreCase("")) {
                            history.lastchat = "" + attachmentList.get(i).getBody();
                        }
                        else
                        {
                            history.lastchat = "attachment";
                        }
                        history.lastchatdate = "" + sendDate;
                        history.tojid = AttachmentActivity.this.toJid;
                        history.unread = "2";

                        try {
                            // online becomes "1" as soon as any presence for the bare jid is
                            // available, and "2" when none is or the roster is null. If JidCreate
                            // or the roster throws, online is left unset.
                            if (ChatConnection.mRoster != null && ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(AttachmentActivity.this.toJid)) != null) {
                                for (int k = 0; k < ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(AttachmentActivity.this.toJid)).size(); k++) {
                                    if (ChatConnection.mRoster.getAllPresences(JidCreate.bareFrom(AttachmentActivity.this.toJid)).get(k).isAvailable()) {
                                        history.online = "1";
                                        break;
                                    } else {
                                        history.online = "2";
                                    }
                                }
                            } else {
                                history.online = "2";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The contact's display name is stored in the preferences under the jid
                        // itself, with "" as the default.
                        history.name = AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString(
                                AttachmentActivity.this.toJid, "");
                        chathistory.add(history);
                        // THREAD_POOL_EXECUTOR lets the helpers for several attachments run in
                        // parallel instead of queuing on AsyncTask's default serial executor.
                        new MessageinsertionHelper(AttachmentActivity.this, AttachmentActivity.this.Inotify, chathistory, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);

                    } else {

                        ArrayList<Grouphistorystructure> chathistory = new ArrayList<>();
                        chathistory.clear();
                        Grouphistorystructure history = new Grouphistorystructure();
                        history.contactimage = "sdf";
                        history.fromjid = "" + AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                        if(attachmentList.get(i).getBody() !=null &&
                                !attachmentList.get(i).getBody().equalsIgnoreCase("")) {
                            history.lastchat = "" + attachmentList.get(i).getBody();
                        }
                        else
                        {
                            history.lastchat = "attachment";
                        }
                        history.lastchatdate = "" + sendDate;
                        history.groupid = AttachmentActivity.this.toJid;
                        history.unread = "2";
                        // The group name is read from the preferences keyed by group id,
                        // defaulting to "Unknown:".
                        history.groupname = AttachmentActivity.this.getSharedPreferences("shared", Context.MODE_PRIVATE).getString(
                                AttachmentActivity.this.toJid, "Unknown:");
                        String members = null;
                        // Rebuilds the same "name:jid,name:jid" form the members arrived in. It
                        // stays null when memberlist is empty.
                        for (int j = 0; j < memberlist.size(); j++) {
                            if (members == null) {
                                members = "" + memberlist.get(j).getName() + ":" +
                                        memberlist.get(j).getJid();
                            } else {
                                members = "" + members + "," + memberlist.get(j).getName() + ":" +
                                        memberlist.get(j).getJid();
                            }
                        }
                        Log.d("attachment","inserting list members "+members);

                            history.groupmemebers = members;
                        chathistory.add(history);
                        // The "groups" argument and the group history row go to the group helper.
                        // The messages list holds just this one attachment.
                        new Groupmessageinsertionhelper(AttachmentActivity.this, AttachmentActivity.this.Inotify, chathistory, "groups").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
                    }
                    if(messageType.equalsIgnoreCase("chat"))
                    {
                    }


                }

            }
        });
    }
    /**
     * Installs the toolbar as the support action bar with an up arrow. The resulting home press is
     * routed to onBackPressed in onOptionsItemSelected.
     */
    public void setupactionbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Send file");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
    }

    /**
     * Looks up the type from the extension of url through Android's MimeTypeMap. Spaces are
     * encoded first because getFileExtensionFromUrl yields an empty extension for names containing
     * them. For example, "/x/my pic.png" gives "png" and then "image/png". A missing or unknown
     * extension returns null, and a null url throws.
     */
    public static String getMimeType(String url) {
        String type = null;
        Log.d("mimetype", "url " + url);
        String replacetext = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(replacetext);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    /**
     * Binds the pager to attachmentList, then wires the add tile, which exists only in the gallery
     * case.
     */
    public void setadapter()
    {
        mAapter = new Gallerylistpager(this, attachmentList);
        galleryPager.setAdapter(mAapter);
        setclicklistener();
    }
    /**
     * Stores a caption on the attachment at position and persists it under "image"+position. A
     * position outside the list changes nothing, because the loop never matches.
     */
    public void textcaption(int position,String text) {
        for (int i = 0; i < attachmentList.size(); i++) {
            if (position == i) {
                attachmentList.get(i).setBody(text);
                SharedPreferences shared = this.getSharedPreferences("shared", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("image" + i, text);
                // commit writes synchronously, so the stored caption is in place before the method
                // returns.
                editor.commit();
                break;
            }
        }
    }

    // the "+" tile (tag "1") opens the gallery picker
    public void setclicklistener()
    {
        // Both rows are scanned because the add tile moves to the bottom row once the top row is
        // full. This must be called again after each rebuild, since a freshly created tile has no
        // listener. Request code 11 must match the check in onActivityResult.
        for(int i=0;i<attachmentLayoutTop.getChildCount();i++)
        {

            if("1".equalsIgnoreCase(""+attachmentLayoutTop.getChildAt(i).getTag())) {
                attachmentLayoutTop.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, 11);
                    }
                });
            }
        }
        for(int i=0;i<attachmentLayoutBottom.getChildCount();i++)
        {

            if("1".equalsIgnoreCase(""+attachmentLayoutBottom.getChildAt(i).getTag())) {
                attachmentLayoutBottom.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, 11);

                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestcode, int responsecode, Intent intent) {
        super.onActivityResult(requestcode, responsecode, intent);
        // Only results for request 11 that carry data are handled. The response code is not
        // checked, so a cancelled pick that returns no intent does nothing.
        if (requestcode == 11 && intent != null) {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Log.d("message","selected image uri "+selectedImage);
                // Resolves the MediaStore DATA column of the picked content uri to a filesystem
                // path.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);


                // The compressed copy goes to "Kaphatsend" on external storage, named with the
                // current millisecond time so repeated picks do not overwrite each other.
                File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
                if(!imagesFolder.isFile())
                {
                    imagesFolder.mkdirs();
                }
                long value = Calendar.getInstance().getTimeInMillis();
                File compressedImage = new File(imagesFolder, "kapchatsend_"+"3_"+ value+".jpg");
                // If compression fails, the original picked path is read again from the still-open
                // cursor. That is why the cursor is closed only afterwards.
                if (KapchatImageUtils.compressImage(filePath, compressedImage)) {
                    filePath = compressedImage.getAbsolutePath();
                }
                else
                {
                    filePath=cursor.getString(columnIndex);
                }

                Log.d("message","file path is "+filePath);
                cursor.close();




                File file=new File(filePath);
                // The limit is 5,000,000 bytes. For example, a 4,800,000-byte file is added, while
                // a 5,200,000-byte file only shows the toast.
                if(file!=null && file.exists() && file.length()<5000000)
                {
                            // The add tile is removed first, so the child counts below count
                            // thumbnails only and the new thumbnail lands before the re-added
                            // tile.
                            for(int i=0;i<attachmentLayoutTop.getChildCount();i++) {

                                if ("1".equalsIgnoreCase("" + attachmentLayoutTop.getChildAt(i).getTag())) {
                                    attachmentLayoutTop.removeViewAt(i);
                                }
                            }
                            for(int i=0;i<attachmentLayoutBottom.getChildCount();i++) {

                                if ("1".equalsIgnoreCase("" + attachmentLayoutBottom.getChildAt(i).getTag())) {
                                    attachmentLayoutBottom.removeViewAt(i);
                                }
                            }
                            // The top row takes thumbnails while it has fewer than five children,
                            // and later ones go to the bottom row. The view id is the number of
                            // thumbnails already shown. For example, with five on top and none
                            // below, the new bottom thumbnail gets id 5, matching attachmentList
                            // index 5.
                            if(attachmentLayoutTop.getChildCount()<5) {
                                    ImageView image = new ImageView(this);
                                    LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                                viewParamsCenter.weight =1;
                                viewParamsCenter.gravity = Gravity.LEFT;
                                    image.setLayoutParams(viewParamsCenter);
                                    Bitmap bitmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 250, 250);
                                    image.setImageBitmap(bitmp);
                                    image.setPadding(10, 0, 0, 0);
                                    image.setId(attachmentLayoutTop.getChildCount());
                                    image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(galleryPager!=null)
                                                if(attachmentList.size()>v.getId())
                                                    galleryPager.scrollToPosition(v.getId());

                                        }
                                    });
                                    attachmentLayoutTop.addView(image);
                                AttachmentStructure attachmentobj=new AttachmentStructure();
                                attachmentobj.setMime(getMimeType(filePath));
                                attachmentobj.setDownload(filePath);
                                attachmentobj.setFilepath(filePath);
                                attachmentList.add(attachmentobj);
                                // Tells the pager about the appended entry so it gains a page.
                                mAapter.notifyDataSetChanged();
                            }
                            else
                            {
                                ImageView   image=new ImageView(this);
                                LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                                viewParamsCenter.weight =1;
                                viewParamsCenter.gravity = Gravity.LEFT;
                                image.setLayoutParams(viewParamsCenter);
                                Bitmap bitmp= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 250, 250);
                                image.setImageBitmap(bitmp);
                                image.setLeft(10);
                                image.setPadding(10, 0, 0, 0);
                                image.setId(attachmentLayoutTop.getChildCount()+attachmentLayoutBottom.getChildCount());
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(galleryPager!=null)
                                            if(attachmentList.size()>v.getId())
                                                galleryPager.scrollToPosition(v.getId());

                                    }
                                });
                                attachmentLayoutBottom.addView(image);

                                AttachmentStructure attachmentobj=new AttachmentStructure();
                                attachmentobj.setMime(getMimeType(filePath));
                                attachmentobj.setDownload(filePath);
                                attachmentobj.setFilepath(filePath);
                                attachmentList.add(attachmentobj);
                                mAapter.notifyDataSetChanged();

                            }

                            // The add tile is re-added where room remains, first the top row and
                            // then the bottom. When both rows already hold five views, no tile is
                            // added and no further picks are possible.
                            if(attachmentLayoutTop.getChildCount()<5) {
                                ImageView   image=new ImageView(this);
                                LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                                image.setLayoutParams(viewParamsCenter);
                                image.setTag("1");
                                viewParamsCenter.weight =1;
                                viewParamsCenter.gravity = Gravity.LEFT;
                                image.setPadding(10, 50, 50, 50);
                                image.setImageResource(R.drawable.plus);
                                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                image.setLeft(10);
                                attachmentLayoutTop.addView(image);
                            }
                            else if(attachmentLayoutBottom.getChildCount()<5) {
                                ImageView   image=new ImageView(this);
                                LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                                image.setLayoutParams(viewParamsCenter);
                                image.setTag("1");
                                viewParamsCenter.weight =1;
                                viewParamsCenter.gravity = Gravity.LEFT;
                                image.setPadding(10, 50, 50, 50);
                                image.setImageResource(R.drawable.plus);
                                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                image.setLeft(10);
                                attachmentLayoutBottom.addView(image);
                            }

                            // Attaches the pick listener to the add tile created just above.
                            setclicklistener();
                }
                else
                {
                    Toast.makeText(this,"File Size Should be less than 5MB",Toast.LENGTH_SHORT).show();
                }

        }

    }

    /**
     * The inflated menu supplies the R.id.delete item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attachment, menu);
        return true;
    }

    /**
     * Rebuilds both thumbnail rows from changelist after the list has changed. The first five
     * entries go on top and the rest below, with the same view id scheme as onActivityResult,
     * followed by an add tile if either row has room. Caption preferences are then rewritten by
     * index.
     */
    public void selectedpicture(ArrayList<AttachmentStructure> changelist) {

            for(int i=0;i<attachmentLayoutTop.getChildCount();i++) {

                if ("1".equalsIgnoreCase("" + attachmentLayoutTop.getChildAt(i).getTag())) {
                    attachmentLayoutTop.removeViewAt(i);
                }
            }
            for(int i=0;i<attachmentLayoutBottom.getChildCount();i++) {

                if ("1".equalsIgnoreCase("" + attachmentLayoutBottom.getChildAt(i).getTag())) {
                    attachmentLayoutBottom.removeViewAt(i);
                }
            }
                // Both rows are emptied completely so the thumbnails can be recreated in list
                // order with fresh ids.
                attachmentLayoutTop.removeAllViews();
                attachmentLayoutBottom.removeAllViews();

                for(int i=0;i<changelist.size();i++) {
            String filePath = changelist.get(i).getFilepath();


                    if(attachmentLayoutTop.getChildCount()<5) {
                        Log.d("attachment","changing below view ");
                        ImageView image = new ImageView(this);
                        LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                        viewParamsCenter.weight =1;
                        viewParamsCenter.gravity = Gravity.LEFT;
                        image.setLayoutParams(viewParamsCenter);
                        Bitmap bitmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 250, 250);
                        image.setImageBitmap(bitmp);
                        image.setPadding(10, 0, 0, 0);
                        // Here the id equals the loop index i, because the top row holds only
                        // thumbnails at this point.
                        image.setId(attachmentLayoutTop.getChildCount());
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(galleryPager!=null)
                                    if(attachmentList.size()>v.getId())
                                        galleryPager.scrollToPosition(v.getId());

                            }
                        });
                        attachmentLayoutTop.addView(image);
                    }
                    else
                    {
                        ImageView image = new ImageView(this);
                        LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                        viewParamsCenter.weight =1;
                        viewParamsCenter.gravity = Gravity.LEFT;
                        image.setLayoutParams(viewParamsCenter);
                        Bitmap bitmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 250, 250);
                        image.setImageBitmap(bitmp);
                        image.setPadding(10, 0, 0, 0);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(galleryPager!=null)
                                    if(attachmentList.size()>v.getId())
                                        galleryPager.scrollToPosition(v.getId());

                            }
                        });
                        // Top plus bottom child counts give the running list index. For example,
                        // the sixth entry gets id 5.
                        image.setId(attachmentLayoutTop.getChildCount()+attachmentLayoutBottom.getChildCount());
                        attachmentLayoutBottom.addView(image);

                    }

                }

                if(attachmentLayoutTop.getChildCount()<5) {
                ImageView   image=new ImageView(this);
                 LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                image.setLayoutParams(viewParamsCenter);
                image.setTag("1");
                viewParamsCenter.weight =1;
                viewParamsCenter.gravity = Gravity.LEFT;
                image.setPadding(10, 50, 50, 50);
                image.setImageResource(R.drawable.plus);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                attachmentLayoutTop.addView(image);
            }
            else if(attachmentLayoutBottom.getChildCount()<5) {
                    ImageView   image=new ImageView(this);
                    LinearLayout.LayoutParams viewParamsCenter = new LinearLayout.LayoutParams(150, 150);
                    image.setLayoutParams(viewParamsCenter);
                    image.setTag("1");
                    viewParamsCenter.weight =1;
                    viewParamsCenter.gravity = Gravity.LEFT;
                    image.setImageResource(R.drawable.plus);
                    image.setPadding(10, 50, 50, 50);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    attachmentLayoutBottom.addView(image);
                }

        // Captions are rewritten from index 0 so stored captions follow the shifted positions. For
        // example, after deleting index 1 of three, the caption at old index 2 is written to
        // "image1".
        for (int i = 0; i < changelist.size(); i++) {
            SharedPreferences shared = this.getSharedPreferences("shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("image"+i, changelist.get(i).getBody());
            editor.commit();
        }
        // The rebuilt add tile needs its listener again.
        setclicklistener();
        }

    /**
     * The up arrow acts like back. Delete removes the attachment at the pager's first visible
     * position, rebuilds the rows, and leaves the screen once nothing is left. For example, while
     * page 2 is showing, attachmentList index 2 is removed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        if (id == R.id.delete) {
            attachmentList.remove(layoutManager. findFirstVisibleItemPosition());
            mAapter.notifyDataSetChanged();
            selectedpicture(attachmentList);
            if(attachmentList.size()==0)
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports RESULT_OK to the caller when at least one attachment remains, and RESULT_CANCELED
     * when all were deleted.
     */
    @Override
    public void onBackPressed() {
        if(attachmentList.size()>0)
        setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Clears the caption keys "image0" through "image9" so captions do not carry over to the next
     * time this screen opens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (int i = 0; i <10; i++) {
            SharedPreferences shared = this.getSharedPreferences("shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("image"+i, "");
            editor.commit();
        }

    }

    /**
     * The IUpdatenotify callback handed to the insertion helpers. Its first call dismisses the
     * progress dialog and finishes the activity, even when several helper tasks were started, with
     * the same result rule as onBackPressed.
     */
    @Override
    public void update(Boolean update) {
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        if(attachmentList.size()>0)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
