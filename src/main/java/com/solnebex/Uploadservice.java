/*
 * A foreground service that uploads pending chat attachments to S3 and then sends each one as an
 * XMPP chat message. onStartCommand goes foreground and starts Readoldmessagehelper, whose rows
 * arrive in getmessagelist. Rows with status "3" or "5" are kept in the static offlinelist, each
 * is handed to UpdateAttachmessage as status "6", and all are copied into AttachmentStructure
 * objects for the upload task. That task uploads every file in the background, then sends one
 * message per attachment on the main thread and records the stanza id and status.
 * UpdateAttachmessage reports back through update, which posts an EventBus event.
 */
package com.solnebex;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Readoldmessagehelper;
import com.solnebex.connections.Updatattachmentstanza;
import com.solnebex.connections.UpdateAttachmessage;
import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.AttachmentStructure;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.UpdateAttachStructure;
import com.solnebex.structure.UpdateMessage;
import com.solnebex.structure.messagelist;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;

public class Uploadservice extends Service implements IGetMessagelist,IUpdatenotify{
    /**
     * Static, so every instance shares it. getmessagelist rebuilds it from scratch on each read.
     */
    static ArrayList<messagelist> offlinelist = new ArrayList<>();
    Chat newchat;
    /**
     * Set in the constructor to the most recently created instance. It is passed to every
     * UpdateAttachmessage so their results come back to update.
     */
    static IUpdatenotify notify;
    /**
     * A fixed id, so repeated starts replace the same ongoing notification instead of adding new
     * ones.
     */
    private static int FOREGROUND_ID = 1338;
    private final IBinder mbinder=new Localbinder();
    public Uploadservice() {
        notify=this;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground on every start, before the asynchronous read begins. START_NOT_STICKY
        // means the system does not recreate the service after killing it without a new start.
        startForeground(FOREGROUND_ID, buildForegroundNotification("Your Attamchment is uploading",this));
        readuploadlist();
        return START_NOT_STICKY;
    }

    /**
     * Copies each pending row into an AttachmentStructure. filepath is taken from downloadpath, so
     * that field must hold the local file to upload.
     */
    public void uploadimage() {
        if (offlinelist.size() != 0) {
            ArrayList<AttachmentStructure> uploadLists = new ArrayList<>();
            for (int i = 0; i < offlinelist.size(); i++) {
                AttachmentStructure obj_attach = new AttachmentStructure();
                obj_attach.setBody(offlinelist.get(i).getBody());
                obj_attach.setDownload(offlinelist.get(i).getDownload());
                obj_attach.setDownloadpath(offlinelist.get(i).getDownloadpath());
                obj_attach.setFilepath(offlinelist.get(i).getDownloadpath());
                obj_attach.setFromjid(offlinelist.get(i).getFromjid());
                obj_attach.setMessagestatus(offlinelist.get(i).getMessagestatus());
                obj_attach.setMime(offlinelist.get(i).getMime());
                obj_attach.setMimeurl(offlinelist.get(i).getMimeurl());
                obj_attach.setSenddate(offlinelist.get(i).getSenddate());
                obj_attach.setTojid(offlinelist.get(i).getTojid());
                obj_attach.setType(offlinelist.get(i).getType());
                obj_attach.setConversationid(offlinelist.get(i).getConversationid());
                Log.d("attachment","executing id  "+offlinelist.get(i).getConversationid());
                uploadLists.add(obj_attach);
            }
            if (uploadLists.size() > 0) {
                // execute uses AsyncTask's serial executor, so two upload batches never run at the
                // same time.
                new upload().execute(uploadLists);
            }
        }else{
           // With nothing pending, only the ongoing notification and the foreground state are
           // removed.
           stopForeground(true);
        }
    }
    @Override
    public void getmessagelist(ArrayList<messagelist> messagelist) {

        // Only rows whose status string is "3" or "5" are kept.
        offlinelist.clear();
        for (int i=0;i<messagelist.size();i++){
            if(messagelist.get(i).getMessagestatus().equalsIgnoreCase("3") || messagelist.get(i).getMessagestatus().equalsIgnoreCase("5")) {
                offlinelist.add(messagelist.get(i));
            }
        }
        // Each kept row gets its own single-item task that sets status "6". These run on the
        // thread pool, so they may finish before or after the upload starts.
        for(int i=0;i<offlinelist.size();i++){
            Log.d("attachment","offline body "+offlinelist.get(i).getBody());
            ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
            UpdateAttachStructure obj = new UpdateAttachStructure();
            obj.setConversationid(offlinelist.get(i).getConversationid());
            obj.setMimeurl(offlinelist.get(i).getMimeurl());
            obj.setMessagestatus("6");
            sendlist.add(obj);
            new UpdateAttachmessage(getApplicationContext(),notify,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);
        }
        // Called as soon as the status tasks are queued, not after they finish.
        uploadimage();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mbinder;
    }
    /**
     * Lets a bound component in this package reach the running instance through the
     * package-private getService.
     */
    public class Localbinder extends Binder{
        Uploadservice getService(){
            return Uploadservice.this;
        }
    }
    public void readuploadlist(){
        // The rows come back through getmessagelist.
        new Readoldmessagehelper(getApplicationContext(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("attachment","upload service is destroyed");
    }
    /**
     * doInBackground fills attachlist and uploads every file, and onPostExecute then reads the
     * same objects to send messages. AsyncTask orders these two steps and makes the background
     * writes visible, so no lock is needed.
     */
    public class upload extends AsyncTask<ArrayList<AttachmentStructure>, Void, String> {

        ArrayList<AttachmentStructure> attachlist = new ArrayList<>();

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("gallery", "attachlistsize on post " + attachlist.size());
            // One result covers the whole batch. If any upload threw, result is "no" and every
            // item is marked "8", including items whose files were already uploaded.
            if (attachlist.size() != 0) {
                for (int i = 0; i < attachlist.size(); i++) {
                    if (result.equalsIgnoreCase("yes")) {
                        try {

                            ChatManager chatmanager = ChatManager.getInstanceFor(ChatConnection.mConnection);
                            // Each attachment gets a new Chat on the shared connection, with a
                            // listener that ignores incoming messages. Any exception while
                            // building or sending the message goes to the catch below.
                            newchat = chatmanager.createChat(JidCreate.entityBareFrom(attachlist.get(i).getTojid()), new ChatMessageListener() {
                                @Override
                                public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
                                }
                            });
                            Message sendmessage = new Message(JidCreate.bareFrom(attachlist.get(i).getTojid()), Message.Type.chat);

                            // The body is the part of mimeurl after the bucket's public URL
                            // prefix, which is the object key such as kapchatattach_1_123456.jpg.
                            // If the prefix is missing, the stored body is used instead.
                            String[] labelArray = attachlist.get(i).getMimeurl().split("https://chat-file-attachments.s3.amazonaws.com/");
                            if (labelArray.length > 1) {
                                sendmessage.setBody("" + labelArray[1]);
                            } else {
                                sendmessage.setBody("" + attachlist.get(i).getBody());
                            }

                            // The label, MIME type and full URL are attached as Jive properties,
                            // so they travel alongside the body.
                            JivePropertiesExtension
                                    exten = new JivePropertiesExtension();
                            exten.setProperty("messagelabel", "" + attachlist.get(i).getBody());
                            exten.setProperty("mime", attachlist.get(i).getMime());
                            exten.setProperty("messageurl", "" + attachlist.get(i).getMimeurl().toString());
                            sendmessage.addExtension(exten);
                            Log.d("notify", "sending xml " + sendmessage.toXML());
                            // Adds a delivery-receipt request before sending. The stanza id
                            // recorded below is the id the message actually went out with.
                            DeliveryReceiptRequest.addTo(sendmessage);
                            newchat.sendMessage(sendmessage);
                            ArrayList<UpdateMessage> statuslist = new ArrayList<>();
                            statuslist.clear();
                            UpdateMessage mesobj = new UpdateMessage();
                            mesobj.setConversationid(attachlist.get(i).getConversationid());
                            mesobj.setStanzaid(sendmessage.getStanzaId());
                            mesobj.setStatus("1");

                            statuslist.add(mesobj);

                            // The stanza id and status "1" go to one task, and the new mimeurl
                            // with status "1" goes to another. Both run on the pool, so either may
                            // finish first.
                            new Updatattachmentstanza(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, statuslist);


                            ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
                            UpdateAttachStructure obj = new UpdateAttachStructure();
                            obj.setConversationid(attachlist.get(i).getConversationid());
                            obj.setMimeurl(attachlist.get(i).getMimeurl());
                            obj.setMessagestatus("1");
                            sendlist.add(obj);
                            Log.d("attachment", "updating attachmessage ");
                            Log.d("attachment", "updating sendlist size " +" " + sendlist.size());

                            new UpdateAttachmessage(getApplicationContext(), notify, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("attachment", "exception on updating upload service");

                            ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
                            UpdateAttachStructure obj = new UpdateAttachStructure();
                            obj.setConversationid(attachlist.get(i).getConversationid());
                            obj.setMimeurl(attachlist.get(i).getMimeurl());
                            // result is always "yes" inside this branch, so a send failure records
                            // "7".
                            if (result.equalsIgnoreCase("yes")) {
                                obj.setMessagestatus("7");
                            } else {
                                obj.setMessagestatus("8");
                            }
                            sendlist.add(obj);
                            new UpdateAttachmessage(getApplicationContext(), notify, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);
                            Log.d("test", "exception on sending message");
                        }
                    } else {
                        // The batch upload failed, so the inner check below always resolves to "8"
                        // here.
                        ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
                        UpdateAttachStructure obj = new UpdateAttachStructure();
                        obj.setConversationid(attachlist.get(i).getConversationid());
                        obj.setMimeurl(attachlist.get(i).getMimeurl());
                        if (result.equalsIgnoreCase("yes")) {
                            obj.setMessagestatus("7");
                        } else {
                            obj.setMessagestatus("8");
                        }
                        sendlist.add(obj);
                        new UpdateAttachmessage(getApplicationContext(), notify, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendlist);
                    }
                }
            }

            // Leaves the foreground state once the whole batch is handled, whatever the outcome.
            stopForeground(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("message", "prexecute");
        }

        @Override
        protected String doInBackground(ArrayList<AttachmentStructure>... attachment_list) {
            String uploadstatus = "yes";
            attachlist.addAll(attachment_list[0]);
            Log.d("notify", "message list size " + " " + attachlist.size());
            for (int i = 0; i < attachlist.size(); i++) {
                Log.d("notify", "message list body " + " " + attachlist.get(i).getBody());
            }

            for (int i = 0; i < attachlist.size(); i++) {
                try {
                    // A null body becomes "attachment", which later serves as the message label
                    // and the fallback body.
                    if (attachlist.get(i).getBody() == null) {
                        attachlist.get(i).setBody("attachment");
                    }
                    // filepath may be a URI string or a plain path. Uri.parse followed by getPath
                    // gives the path in both cases, for example "/sdcard/a.jpg" stays
                    // "/sdcard/a.jpg".
                    Uri uri = Uri.parse(attachlist.get(i).getFilepath());
                    Log.d("notify", "upload started " + uri.getPath());
                    File file = new File(uri.getPath());

                    ObjectMetadata om = new ObjectMetadata();
                    Log.d("message", "file length is " + file.length());
                    om.setContentLength(file.length());
                    // The key combines the current millisecond with the text after the file name's
                    // last dot. For example, photo.jpg at 123456 ms gives
                    // kapchatattach_1_123456.jpg, and a name with no dot uses the whole name as
                    // the extension.
                    String uuid = "" + Calendar.getInstance().getTimeInMillis();
                    String[] values = file.getName().split("\\.");
                    String ext = values[values.length - 1];
                    String dyname = "kapchatattach";
                    dyname = dyname.replaceAll(" ", "_");
                    String keyname = dyname + "_" + 1 + "_" + uuid + "." + ext;


                    // This check only logs. A missing file still reaches FileInputStream, whose
                    // FileNotFoundException ends the batch with "no".
                    if (file.isFile()) {
                        Log.d("message", "ready to upload");
                    } else {
                        Log.d("message", "file not found");
                    }

                    AmazonS3Client s3Client = new AmazonS3Client(
                            new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY"));
                    s3Client.putObject(new PutObjectRequest("chat-file-attachments", keyname, new FileInputStream(file), om));
                    Log.d("notify", "sending....");
                    // After the put, the object is made public-read so the URL stored next can be
                    // opened from its link.
                    s3Client.setObjectAcl("chat-file-attachments", keyname, CannedAccessControlList.PublicRead);


                    // Rewrites mimeurl on the shared object, and onPostExecute reads the new value
                    // from it.
                    attachlist.get(i).setMimeurl("https://chat-file-attachments.s3.amazonaws.com/" + keyname);
                    Log.d("notify", "keyname is " + keyname);


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("notify", "exception on uploading");
                    uploadstatus = "no";
                    return uploadstatus;
                }

            }
            return uploadstatus;
        }

    }
    @Override
    public void update(Boolean update) {
        Log.d("attachment","update is notified");
        if(update) {
            EventBus.getDefault().post(new NewMessageListener());
        }
    }

    /**
     * Marked ongoing so the notification can't be swiped away while the service is in the
     * foreground. It uses the platform's upload icon.
     */
    private Notification buildForegroundNotification(String text, Context context) {

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setOngoing(true)
                .setContentTitle("Kapchat")
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_upload);

        return (b.build());
    }

    @Override
    public void clearMultiple(Boolean status, ArrayList<String> deleteList) {

    }
}
