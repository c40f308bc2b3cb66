/*
 * Resends stored one-to-one messages that carry status "2", once the read of stored messages
 * reports back. getmessagelist keeps those items. sending delivers each one to its own tojid with
 * a delivery receipt request, hands the new stanza id and the conversation id to
 * Updatattachmentstanza, and marks the item "1". The list is then written through
 * Updatemessagehistory, and after that write reports back, update posts sendlist on the default
 * EventBus.
 */
package com.solnebex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Readoldmessagehelper;
import com.solnebex.connections.Updatattachmentstanza;
import com.solnebex.connections.Updatemessagehistory;
import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.UpdateMessage;
import com.solnebex.structure.messagelist;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;

public class Sendofflinemessage implements IGetMessagelist, IUpdatenotify{

    ArrayList<messagelist> sendlist = new ArrayList<messagelist>();
    Chat newchat;
    IGetMessagelist callback = this;
    Context context_local;
    ArrayList<messagelist> offlinelist;


    public Sendofflinemessage(Context context)
    {
        context_local = context;

        offlinelist = new ArrayList<>();
        offlinelist.clear();
        new Readoldmessagehelper(context_local,callback).execute();

    }

    @Override
    public void getmessagelist(ArrayList<messagelist> messagelist)
    {
        for(int i=0;i<messagelist.size();i++)
        {
            // Kept items go into offlinelist, which is not cleared here, so it holds every status
            // "2" item handed in since construction.
            if(messagelist.get(i).getMessagestatus().equalsIgnoreCase("2"))
            {
                offlinelist.add(messagelist.get(i));
            }
        }

        // sending runs even on an empty list; only the size check decides whether the history is
        // written.
        if(sending(offlinelist) && offlinelist.size() > 0)
        {

            // sendlist holds the same objects as offlinelist, so sent items are written with "1"
            // and failed ones with "2".
            new Updatemessagehistory(context_local,this).execute(sendlist);

        }

    }

    @Override
    public void update(Boolean update) {
        NewMessageListener messageObject = new NewMessageListener();
        messageObject.message = "MessageUpdate";
        messageObject.mesageUpdateList = sendlist;
        EventBus.getDefault().post(messageObject);
    }


    @Override
    public void clearMultiple(Boolean status,ArrayList<String> deleteList) {

    }


    /**
     * Always returns true. A message whose send throws is logged and keeps its status, so it is
     * sent again at the next login.
     */
    public boolean sending(ArrayList<messagelist> offlinelist)
    {
        sendlist.clear();

        sendlist.addAll(offlinelist);


        for(int i=0;i<sendlist.size();i++) {
             ChatManager chatmanager = ChatManager.getInstanceFor(ChatConnection.mConnection);

        try {

            // Address and body come from the parameter, which hides the field; status is set
            // through sendlist at the same index, which holds the same objects.
            newchat = chatmanager.createChat(JidCreate.entityBareFrom(offlinelist.get(i).getTojid()), new ChatMessageListener() {

                @Override
                public void processMessage(Chat chat, Message message) {
                }
                });

            Message sendmessage = new Message();
            sendmessage.setBody(offlinelist.get(i).getBody());
            // Asks the receiving client for a delivery receipt for this stanza.
            DeliveryReceiptRequest.addTo(sendmessage);

            newchat.sendMessage(sendmessage);

            ArrayList<UpdateMessage> list = new ArrayList<UpdateMessage>();
            UpdateMessage list_obj = new UpdateMessage();

            // The stanza id is read after sending and paired with the conversation id, one item
            // per task; the task runs on the thread pool rather than on the serial default
            // AsyncTask executor.
            list_obj.setStanzaid(sendmessage.getStanzaId());
            list_obj.setConversationid(sendlist.get(i).getConversationid());

            list.add(list_obj);

            new Updatattachmentstanza(context_local).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,list);



        }
        catch (Exception e)
        {
            e.printStackTrace();
            continue;
        }
            // Reached only when nothing in the try block threw.
            sendlist.get(i).setMessagestatus("1");
    }

        return true;
    }

}
