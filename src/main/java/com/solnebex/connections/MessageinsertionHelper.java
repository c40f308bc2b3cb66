/*
 * Stores a batch of received messages and chat-history rows in the local database on a background
 * thread, then signals listeners on the UI thread. doInBackground inserts each message not already
 * stored. For incoming messages of type "1", when notifications are enabled, it calls
 * showNotification and bumps a per-sender counter in the "shared" preferences. showNotification
 * checks the saved mute list, appends to a JSON list of pending lines in the same preferences, and
 * posts one inbox-style notification. onPostExecute then calls the optional IUpdatenotify and may
 * post an EventBus event, so those preferences are the state shared with the rest of the app.
 */
package com.solnebex.connections;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solnebex.ChatActivity;
import com.solnebex.R;
import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.Chathistory;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Mute;
import com.solnebex.structure.Muteparse;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.NotificationStructure;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Run with execute(list); only params[0] is read, and a null list skips straight to the
 * chat-history step.
 */
public class MessageinsertionHelper extends AsyncTask<ArrayList<messagelist>,Void,Void> {
    Context context;
    IUpdatenotify notify=null;
    ArrayList<Chathistory> chathistorylist=null;
    ArrayList<messagelist> list;
    /**
     * When false, messages are still stored, but no notification is shown and no per-sender
     * counter is touched.
     */
    Boolean isShowNotification=false;
    private DatabaseHelper mDatabase;


    public MessageinsertionHelper(Context context, IUpdatenotify notify, ArrayList<Chathistory> chathistorylist,Boolean isShowNotification) {
        this.context=context;
        this.mDatabase=DatabaseInstance.getDbInstance(context);
        this.notify=notify;
        this.chathistorylist=chathistorylist;
        this.isShowNotification=isShowNotification;
    }



    /**
     * Leaves notify null, so onPostExecute skips the update callback, and chathistorylist null, so
     * no history rows are written.
     */
    public MessageinsertionHelper(Context context,Boolean isShowNotification) {
        this.context=context;
        this.chathistorylist=null;
        this.isShowNotification=isShowNotification;
        this.mDatabase=DatabaseInstance.getDbInstance(context);
    }



    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after every insert in doInBackground has finished, so the listener
        // is told only once the data is stored.
        if(notify!=null)
        {
            notify.update(true);
        }
        SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String mainactivity = (shared.getString("mainactivity", ""));

        // The EventBus event goes out only when a non-empty "mainactivity" value is saved; an
        // empty or absent value suppresses it.
        if(!mainactivity.equalsIgnoreCase(""))
        {
            NewMessageListener messageObject=new NewMessageListener();
            messageObject.message="MessageInsert";
            EventBus.getDefault().post(messageObject);
        }
    }


    @Override
    protected Void doInBackground(ArrayList<messagelist>... params) {
        list=new ArrayList<>();
        list.clear();
        list=params[0];
        if(list!=null){
            for(int i=0;i<list.size();i++){
                // A message is skipped when its stanza id is already stored, except stanza id "0",
                // which is inserted every time, so several such rows can exist.
                if(!mDatabase.isMessagePresent(list.get(i).getStanzaid())||list.get(i).getStanzaid().equalsIgnoreCase("0")){
                    Log.d("test","inserting "+new Gson().toJson(list.get(i)));



                    mDatabase.insertMessage(list.get(i).getFromjid(),list.get(i).getTojid(),list.get(i).getSenddate(),list.get(i).getBody(),list.get(i).getType(),
                            list.get(i).getMessagestatus(),list.get(i).getMime(),list.get(i).getMimeurl(),list.get(i).getDownload(),list.get(i).getDownloadpath(),list.get(i).getBlob(),
                            list.get(i).getStanzaid());
                    // Only type "1" messages, matched ignoring case, raise a notification; other
                    // types are stored silently.
                    if(isShowNotification&&list.get(i).getType().equalsIgnoreCase("1")){

                        showNotification(list.get(i).getBody(),list.get(i).getFromjid());

                        SharedPreferences sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
                        String curcount = sharedpreferences.getString(list.get(i).getFromjid()+"count", "");

                        SharedPreferences.Editor edit = sharedpreferences.edit();
                        // The counter is a string under the sender JID plus "count": the first
                        // counted message stores "0", the next "1", then "2", so the value is one
                        // less than the number of messages counted. A non-numeric saved value
                        // makes parseInt throw, and nothing here catches it.
                        if(curcount.equalsIgnoreCase(""))
                        {
                            edit.putString(list.get(i).getFromjid()+"count","0");
                        }
                        else {
                            int count = Integer.parseInt("" + curcount);
                            count++;
                            edit.putString(list.get(i).getFromjid()+"count","" + count);
                        }
                        // commit writes synchronously; this runs on the background thread, not the
                        // UI thread.
                        edit.commit();
                    }
                }
            }
        }
        // History rows are written after all messages, one insertChatHistory call per entry, with
        // no duplicate check in this method.
        if(chathistorylist!=null&&chathistorylist.size()>0){
            for(int i=0;i<chathistorylist.size();i++){
                mDatabase.insertChatHistory(chathistorylist.get(i).getTojid(),chathistorylist.get(i).getFromjid(),chathistorylist.get(i).getLastchat(),
                        chathistorylist.get(i).getUnread(),chathistorylist.get(i).getLastchatdate(),chathistorylist.get(i).getContactimage(),chathistorylist.get(i).getName(),chathistorylist.get(i).getOnline());

            }

        }return null;
    }
    /**
     * Posts nothing unless all four checks further down pass; the mute lookup below decides one of
     * them.
     */
    public void showNotification(String message,String from) {
        Boolean mutecheck=true;
        ArrayList<Mute> mutelist = new ArrayList<>();
        mutelist.clear();
        SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // An empty or missing "mutenotification" value makes Gson return null, which counts as not
        // muted.
        Muteparse mute = new Gson().fromJson(shared.getString("mutenotification", ""), Muteparse.class);
        if (mute == null) {
            mutecheck=true;

        } else {
            mutelist.addAll(mute.getMutelist());
            if(mutelist.size()!=0) {
                // Scans from the end so that removing entry i leaves the lower indices valid; the
                // loop stops at the first entry whose id matches the sender.
                for (int i = mutelist.size() - 1; i >= 0; i--) {
                    if (mutelist.get(i).getMuteid().equalsIgnoreCase(from)) {
                        try {
                            // Formatting and reparsing the current time cuts it to the minute, so
                            // a mute whose end time falls in the current minute already counts as
                            // over. If parsing throws, the catch leaves mutecheck true, since it
                            // only turns false just before a break.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                            String currentDateandTime = sdf.format(new Date());
                            Date currentdate = sdf.parse(currentDateandTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(currentdate);
                            if(sdf.parse(mutelist.get(i).mutetime).after(currentdate))
                            {
                                mutecheck=false;
                                break;
                            }
                            else
                            {
                                // mute period is over, drop the entry
                                mutelist.remove(i);
                                SharedPreferences notification = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
                                SharedPreferences.Editor notiedit = notification.edit();
                                // The trimmed list replaces the whole saved value, wrapped as a
                                // JSON object under the key "Mute".
                                notiedit.putString("mutenotification", "" + "{\"Mute\":" + new Gson().toJson(mutelist) + "}");
                                notiedit.commit();
                                mutecheck=true;
                                break;
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    } else {
                        mutecheck=true;
                    }

                }
            }
            else {
                mutecheck=true;
            }
        }
        String Name = "" + context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" +from, "UnKnown");
        // A notification is shown only when the sender is not the JID saved as "convertojid", is
        // not the user's own JID (username plus service name), is not muted, and has a display
        // name saved under its JID. A name equal to "UnKnown", ignoring case, is treated the same
        // as no name.
        if (!from.equalsIgnoreCase(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("convertojid", ""))&&!from.equalsIgnoreCase(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "")+ Constants.mServiceName)&&mutecheck&&!Name.equalsIgnoreCase("UnKnown")) {
            SharedPreferences sharedpreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.chatlogo)
                            .setContentTitle(context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" +from, "New Message"))
                            .setContentText("" +message)
                            .setAutoCancel(true).setColor(context.getResources().getColor(R.color.endcolor))
                            .setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setVibrate(new long[]{100, 100, 100, 100, 100});


            String msg = sharedpreferences.getString("listnotification", "");

            // Pending lines build up in "listnotification" as JSON under the key
            // "NotificationStructure", which is the key Notificationparse maps. Each line reads
            // "name : message".
            if (msg.equalsIgnoreCase("")) {
                ArrayList<NotificationStructure> notification = new ArrayList<NotificationStructure>();
                NotificationStructure notification_obj = new NotificationStructure();
                notification_obj.message = context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" +from, "UnKnown")+" : "+message;
                notification_obj.tojid = "" + from;
                notification.add(notification_obj);
                SharedPreferences.Editor notiedit = sharedpreferences.edit();
                notiedit.putString("listnotification", "" + "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
                notiedit.commit();

            } else {
                ArrayList<NotificationStructure> notification = new ArrayList<NotificationStructure>();
                notification.addAll(new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class).getList());
                NotificationStructure notification_obj = new NotificationStructure();
                notification_obj.message = context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" + from, "UnKnown")+" : "+message;
                notification_obj.tojid = "" + from;
                notification.add(notification_obj);
                SharedPreferences.Editor notiedit = sharedpreferences.edit();
                notiedit.putString("listnotification", "" + "{\"NotificationStructure\":" + new Gson().toJson(notification) + "}");
                notiedit.commit();
            }
            ArrayList<NotificationStructure> listmsg=new ArrayList<>();
            listmsg.clear();
            // Reading the list back from preferences yields every saved entry, including the one
            // just added.
            Notificationparse parse = new Gson().fromJson(sharedpreferences.getString("listnotification", ""), Notificationparse.class);
            listmsg.addAll(parse.getList());

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            inbox.setBigContentTitle("kapchat");

         if(listmsg!=null)
         {
             // Lines are added newest first, and the summary counts every saved line; three saved
             // entries give "3 unread messages".
             for (int i=listmsg.size()-1;i>=0;i--)
             {
                 Log.d("update", "" + listmsg.get(i).getMessage());
                 inbox.addLine("" + listmsg.get(i).getMessage());
             }
             inbox.setSummaryText(listmsg.size()+" unread messages");

             mBuilder.setStyle(inbox);
             Boolean isAllowSound=true;
             Boolean isShowCases = true;
             // no sound when the last two notifications come from the same contact
             if(listmsg.size()>1) {
                 if(listmsg.get(listmsg.size()-2).getTojid().equalsIgnoreCase(listmsg.get(listmsg.size()-1).getTojid()))
                     isAllowSound = false;
             }
             if(isAllowSound) {
                 if (isShowCases) {
                     mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));/* Play sound here */
                 }
             }

         }


            // The extras carry the sender's saved name and JID to ChatActivity, with fixed status
            // and page values.
            Bundle bundle = new Bundle();
            bundle.putString("sendname", context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("" + from, "UnKnown"));
            bundle.putString("status", "online");
            bundle.putString("userjid", from);
            bundle.putString("page", "0");
            Intent resultIntent = new Intent(context, ChatActivity.class);
            resultIntent.putExtras(bundle);

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so a tap opens the chat of the most recent sender.
            PendingIntent pi = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pi);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each call replace the previous notification rather than add
            // one, so a single notification shows the whole saved inbox.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
