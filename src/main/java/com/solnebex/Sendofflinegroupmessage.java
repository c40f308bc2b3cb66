/*
 * Resends stored group-side messages that carry status "2", once the read of stored messages
 * reports back. The group id of each item chooses the form. An id without exactly two
 * comma-separated parts goes as a JSON group message to the fixed group address. An id with two
 * parts goes as a JSON support message over a chat built from the first part. Sent items are
 * marked "1" through sendlist, which holds the same objects as offlinelist. All items are then
 * written back through UpdateGroupMessageHistory, and when that write reports back, update posts
 * sendlist on the default EventBus.
 */
package com.solnebex;

import android.content.Context;
import android.util.Log;

import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Readoldgroupmessagehelper;
import com.solnebex.connections.UpdateGroupMessageHistory;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.structure.Constants;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.Groupmessge;
import com.solnebex.structure.Supportchat;
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

public class Sendofflinegroupmessage implements IgroupMessagelist,IUpdatenotify{

    /**
     * Holds the same item objects as the list passed to sending, so a status set through it shows
     * in offlinelist and in the history list built from it.
     */
    ArrayList<Groupmessagelist> sendlist = new ArrayList<Groupmessagelist>();
    Chat newchat;
    IgroupMessagelist callback;
    Context context_local;
    ArrayList<Groupmessagelist> offlinelist;


    public Sendofflinegroupmessage(Context context)
    {
        context_local = context;
        // Set before the read starts, because this field is what the reader is handed.
        callback = this;

        offlinelist = new ArrayList<>();

        offlinelist.clear();
        new Readoldgroupmessagehelper(context_local,callback).execute();

    }

    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messagelistoffline)
    {
        for(int i=0;i<messagelistoffline.size();i++)
        {
          // Only status "2" items are kept; they are appended to offlinelist, which is not cleared
          // here.
          if(messagelistoffline.get(i).getMessagestatus().equalsIgnoreCase("2"))
          {
              offlinelist.add(messagelistoffline.get(i));
          }
        }

        // sending runs even on an empty list and then does nothing; only the size check decides
        // whether the history is written.
        if(sending(offlinelist) && offlinelist.size() > 0)
        {
            ArrayList<messagelist> message_list = new ArrayList<messagelist>();
            message_list.clear();

            // Copying from sendlist gives the same objects as offlinelist, now with "1" for sent
            // items and "2" for the rest.
            for(int i=0;i<sendlist.size();i++)
            {
                messagelist message = new messagelist();

                message.blob = sendlist.get(i).getBlob();
                message.body = sendlist.get(i).getBody();
                message.conversationid = sendlist.get(i).getConversationid();
                message.download = sendlist.get(i).getDownload();
                message.downloadpath = sendlist.get(i).getDownloadpath();
                message.fromjid = sendlist.get(i).getFromjid();
                message.messagestatus = sendlist.get(i).getMessagestatus();
                message.mime = sendlist.get(i).getMime();
                message.mimeurl = sendlist.get(i).getMimeurl();
                message.senddate = sendlist.get(i).getSenddate();
                message.sendername = sendlist.get(i).getSendername();
                message.tojid = sendlist.get(i).getGroupid();
                message.type = sendlist.get(i).getType();

                message_list.add(message);

            }

            // Every item is written, sent or not; update is called on this object when the write
            // ends.
            new UpdateGroupMessageHistory(context_local,this).execute(message_list);

        }

    }

    @Override
    public void update(Boolean update) {
        GroupNewMessagelistener messageObject = new GroupNewMessagelistener();
        messageObject.message = "MessageUpdate";
        // The event carries sendlist itself, so a later call to sending, which clears it, changes
        // what a subscriber holding it sees.
        messageObject.mesageUpdateList = sendlist;
        EventBus.getDefault().post(messageObject);
    }


    @Override
    public void clearMultiple(Boolean status,ArrayList<String> deleteList) {

    }


    /**
     * The offlinelist parameter hides the field. Body and group id are read from the parameter,
     * and status is set through sendlist at the same index, which works because sendlist is filled
     * from the parameter just below.
     */
    public boolean sending(ArrayList<Groupmessagelist> offlinelist)
    {
        sendlist.clear();
        sendlist.addAll(offlinelist);

        for(int i=0;i<sendlist.size();i++) {
            ChatManager chatmanager = ChatManager.getInstanceFor(ChatConnection.mConnection);
 // Splitting chooses the form: "abc,def" gives two parts and takes the support branch. "abc" gives
 // one part, and so does "abc," because split drops trailing empty strings; both go as group
 // messages, as does "a,b,c" with three parts.
 if(sendlist.get(i).getGroupid().split(",").length != 2) {
     try {
         // Opened with an empty listener because replies are not handled here; a JID that does not
         // parse throws into the catch below and the item keeps status "2".
         newchat = chatmanager.createChat(JidCreate.entityBareFrom(Constants.grouptojid), new ChatMessageListener() {

             @Override
             public void processMessage(Chat chat, Message message) {
             }
         });


         Groupmessge groupmessage = new Groupmessge();
         Groupmessge.ChatGroupMessage chatgroupmessage = new Groupmessge().new ChatGroupMessage();

         // The sender JID is the stored "username" or an empty string; the sender name is the
         // stored "empname", or "unknown" when none is stored.
         chatgroupmessage.fromjid = context_local.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
         chatgroupmessage.groupid = offlinelist.get(i).getGroupid();
         chatgroupmessage.id = "0";
         chatgroupmessage.enquiryid = "0";
         chatgroupmessage.isseen = "false";
         chatgroupmessage.leadid = "0";
         chatgroupmessage.message = "" + offlinelist.get(i).getBody();
         chatgroupmessage.messageid = "0";
         Date d = new Date();

         // The send date is the current time in milliseconds since the epoch, not the stored date.
         chatgroupmessage.senddate = "" + d.getTime();
         chatgroupmessage.sendernaem = context_local.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("empname", "unknown");
         chatgroupmessage.taskid = "0";

         groupmessage.setGroupmessage(chatgroupmessage);

         String sendingmessge = "{\"key\":\"" + Constants.supportmessagekey + "\"" + ","
                 + "\"chatGroupMessage\"" + ":" + new Gson().toJson(chatgroupmessage)
                 + ","
                 + "\"type\"" + ":\"" + Constants.grouptype + "\"" + "}";


         try {
             // The JSON text is sent as a plain string body through the chat.
             newchat.sendMessage("" + sendingmessge);
         } catch (SmackException.NotConnectedException e) {
             e.printStackTrace();
             // keep the message pending so it is retried later
             continue;
         }

     } catch (Exception e) {

         e.printStackTrace();
         continue;
     }
     sendlist.get(i).setMessagestatus("1");
 }
else if(sendlist.get(i).getGroupid().split(",").length ==2)
 {
     try {
         // Worked example: group id "abc,def" opens a chat with "abc" followed by
         // Constants.mServiceName, sets supportId to "abc" and sets toJid to "def".
         newchat = chatmanager.createChat(JidCreate.entityBareFrom(sendlist.get(i).getGroupid().split(",")[0] + Constants.mServiceName), new ChatMessageListener() {

             @Override
             public void processMessage(Chat chat, Message message) {
             }


         });

         org.jivesoftware.smack.packet.Message sendMessage = new Message();
         Supportchat.Support supportMessageStructure = new Supportchat().new Support();

         supportMessageStructure.enquiryId = "0";
         supportMessageStructure.fromJid = "" + context_local.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
         supportMessageStructure.leadId = "0";
         supportMessageStructure.message = "" + offlinelist.get(i).getBody();
         // Gson leaves out null fields by default, so the JSON carries no messageId key.
         supportMessageStructure.messageId = null;
         supportMessageStructure.receiverName = "" + offlinelist.get(i).getReceiverName();
         supportMessageStructure.sentDate = "" + System.currentTimeMillis();
         supportMessageStructure.senderName = "" + context_local.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("empname", "unknown");
         supportMessageStructure.supportId = "" + offlinelist.get(i).getGroupid().split(",")[0];
         supportMessageStructure.taskId = "0";
         supportMessageStructure.toJid = "" + offlinelist.get(i).getGroupid().split(",")[1];
         supportMessageStructure.fromResource = "Kapchat";

         String sendMessgeStructure = "{\"key\":\""+Constants.supportmessagekey+"\"" + "," +
                 "\"supportChatMessage\":" + new Gson().toJson(supportMessageStructure) + "," +
                 "\"type\":\""+Constants.supporttype+"\"}";

         // The envelope is {"key":"<supportmessagekey>","supportChatMessage":<Gson
         // JSON>,"type":"<supporttype>"}; only the inner object passes through Gson.
         sendMessage.setBody("" + sendMessgeStructure);
         sendMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);
         Log.d("connection", "support message " + sendMessgeStructure);
         try {
             newchat.sendMessage(sendMessage);

         } catch (SmackException.NotConnectedException e) {
             e.printStackTrace();
             // keep the message pending so it is retried later
             sendlist.get(i).setMessagestatus("2");
             continue;
         }
     }
     catch (Exception e)
     {
         e.printStackTrace();
         // The item keeps status "2" and the others are still sent and written to the history.
         continue;
     }

     // Reached only when sendMessage returned without throwing.
     sendlist.get(i).setMessagestatus("1");
 }

        }
        return true;
    }


}
