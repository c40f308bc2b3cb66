/*
 * Resends stored group messages that carry status "7", once the read of stored messages reports
 * back. The constructor starts that read with this object as its callback. getgroupmessagelist
 * keeps the status "7" items, and sending pushes each one over the shared XMPP connection as a
 * JSON group message with Jive properties, marking the sent ones "1". The whole set is then
 * written back through UpdateGroupMessageHistory. When that write reports back, update posts
 * sendlist on the default EventBus; sendlist is the state that sending and update share.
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
import com.solnebex.structure.messagelist;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jxmpp.jid.impl.JidCreate;

public class Sendofflinegroupattach implements IgroupMessagelist, IUpdatenotify{

    /**
     * Filled by sending with the same item objects as the list it is given, so status changes made
     * through it show in that list too; update posts this list object itself, not a copy.
     */
    ArrayList<Groupmessagelist> sendlist = new ArrayList<Groupmessagelist>();
    Chat newchat;
    /**
     * Handed to the stored-message reader as the IgroupMessagelist callback, whose
     * getgroupmessagelist method handles a list that has been read.
     */
    IgroupMessagelist callback = this;
    Context context_local;
    ArrayList<Groupmessagelist> offlinelist;


    public Sendofflinegroupattach(Context context)
    {
        this.context_local=context;
        offlinelist = new ArrayList<>();

        offlinelist.clear();
        // The read starts last, after offlinelist exists, because getgroupmessagelist appends to
        // that field.
        new Readoldgroupmessagehelper(context_local,callback).execute();
    }
    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messagelist)
    {
        // Matching items are appended to offlinelist, which is not cleared here, so it holds every
        // status "7" item handed in since construction.
        for(int i=0;i<messagelist.size();i++)
        {
            if(messagelist.get(i).getMessagestatus().equalsIgnoreCase("7"))
            {
                offlinelist.add(messagelist.get(i));
            }
        }


        // sending runs even on an empty list and then does nothing; only the size check decides
        // whether the history is written.
        if(sending(offlinelist) && offlinelist.size() > 0)
        {
            // Each item is copied to a messagelist with the group id as tojid; messagestatus is
            // read after sending, so sent items go in as "1" and failed ones still as "7".
            ArrayList<messagelist> message_list = new ArrayList<messagelist>();

            for(int i=0;i<offlinelist.size();i++)
            {
                messagelist message = new messagelist();

                message.blob = offlinelist.get(i).getBlob();
                message.body = offlinelist.get(i).getBody();
                message.conversationid = offlinelist.get(i).getConversationid();
                message.download = offlinelist.get(i).getDownload();
                message.downloadpath = offlinelist.get(i).getDownloadpath();
                message.fromjid = offlinelist.get(i).getFromjid();
                message.messagestatus = offlinelist.get(i).getMessagestatus();
                message.mime = offlinelist.get(i).getMime();
                message.mimeurl = offlinelist.get(i).getMimeurl();
                message.senddate = offlinelist.get(i).getSenddate();
                message.sendername = offlinelist.get(i).getSendername();
                message.tojid = offlinelist.get(i).getGroupid();
                message.type = offlinelist.get(i).getType();

                message_list.add(message);

            }

            // The full list is written, unsent items included; this object is the IUpdatenotify
            // that receives update when the write ends.
            new UpdateGroupMessageHistory(context_local,this).execute(message_list);


        }
    }


    @Override
    public void update(Boolean update) {
        // The update flag is not read; the event is posted whatever value it holds.
        GroupNewMessagelistener messageObject = new GroupNewMessagelistener();
        messageObject.message = "MessageUpdate";
        messageObject.mesageUpdateList = sendlist;
        EventBus.getDefault().post(messageObject);

    }


    /**
     * Does nothing.
     */
    @Override
    public void clearMultiple(Boolean status,ArrayList<String> deleteList) {

    }

    /**
     * Always returns true. An item whose send throws keeps its status "7" and the loop goes on;
     * the items sent are set to "1".
     */
    public boolean sending(ArrayList<Groupmessagelist> offlinelist)
    {
        sendlist.clear();
        sendlist.addAll(offlinelist);

        for(int i=0;i<sendlist.size();i++)
        {
            ChatManager chatmanager = ChatManager.getInstanceFor(ChatConnection.mConnection);

            try {
                // Opened with an empty listener because replies are not handled here; if
                // Constants.grouptojid does not parse, JidCreate throws into the outer catch and
                // the item is left unsent.
                newchat = chatmanager.createChat(JidCreate.entityBareFrom(Constants.grouptojid), new ChatMessageListener() {
                    @Override
                    public void processMessage(Chat chat, Message message) {
                    }
                });

                Groupmessge groupmessage = new Groupmessge();
                Groupmessge.ChatGroupMessage chatgroupmessage = new Groupmessge().new ChatGroupMessage();

                // The sender is the "username" stored in the "shared" preferences, or an empty
                // string if none is stored.
                chatgroupmessage.fromjid = context_local.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "");
                chatgroupmessage.groupid = sendlist.get(i).getGroupid();
                chatgroupmessage.id = "0";
                chatgroupmessage.enquiryid = "0";
                chatgroupmessage.isseen = "false";
                chatgroupmessage.leadid = "0";
                chatgroupmessage.message = "" + sendlist.get(i).getBody();
                chatgroupmessage.messageid = "0";
                chatgroupmessage.mime = sendlist.get(i).getMime();
                chatgroupmessage.label = sendlist.get(i).getBody();
                chatgroupmessage.url = sendlist.get(i).getMimeurl();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date d = new Date();
                dateFormat.format(d);

                // The send date is the current time in milliseconds since the epoch, not the
                // stored date of the message.
                chatgroupmessage.senddate = "" + d.getTime();
                chatgroupmessage.sendernaem = sendlist.get(i).getSendername();
                chatgroupmessage.taskid = "0";

                groupmessage.setGroupmessage(chatgroupmessage);

                // The envelope is built by concatenation as
                // {"key":"<supportmessagekey>","chatGroupMessage":<Gson
                // JSON>,"type":"<grouptype>"}; only the inner object passes through Gson, so the
                // two constants go in as they are.
                String sendingmessge = "{\"key\":\"" + Constants.supportmessagekey + "\"" + ","
                        + "\"chatGroupMessage\"" + ":" + new Gson().toJson(chatgroupmessage)
                        + ","
                        + "\"type\"" + ":\"" + Constants.grouptype + "\"" + "}";


                Message sendmessage = new Message(JidCreate.bareFrom(Constants.grouptojid), Message.Type.chat);
                JivePropertiesExtension jpe = new JivePropertiesExtension();

                sendmessage.setBody("" + sendingmessge);
                // Label, mime type and URL also travel as Jive properties beside the JSON body; a
                // null mime URL throws at the toString call and the item is left unsent.
                jpe.setProperty("messagelabel", "" + sendlist.get(i).getBody());
                jpe.setProperty("mime", sendlist.get(i).getMime());
                jpe.setProperty("messageurl", "" + sendlist.get(i).getMimeurl().toString());

                Log.d("notify", "sending xml " + sendmessage.toXML());
                sendmessage.addExtension(jpe);
                try {
                    // NotConnectedException is caught here and skips the status change; any other
                    // failure reaches the outer catch with the same effect.
                    newchat.sendMessage(sendmessage);
                } catch (SmackException.NotConnectedException e) {

                    e.printStackTrace();
                    continue;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                continue;
            }
            // Reached only when sendMessage returned without throwing.
            sendlist.get(i).setMessagestatus("1");
        }

        return true;
    }

}
