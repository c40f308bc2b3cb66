/*
 * Resends attachment messages saved with status "7" over the chat connection. The constructor
 * starts Readoldmessagehelper with this object as callback. getmessagelist keeps the status-7
 * entries and hands them to sending, which sends each as an XMPP chat message and marks sent
 * entries "1". Updatemessagehistory then saves sendlist and calls update, which posts that same
 * list on the EventBus as a "MessageUpdate" event, so sendlist is state shared across all three
 * steps.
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

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;

public class Sendofflineattachment implements IGetMessagelist,IUpdatenotify{
Context context_local;
    ArrayList<messagelist> offlinelist;
    IGetMessagelist callback=this;
    Chat newchat;
    /**
     * Copy of the messages being sent. Its entries are marked in place and later saved and posted.
     */
    ArrayList<messagelist> sendlist=new ArrayList<>();
    public Sendofflineattachment(Context context){
        context_local=context;
        offlinelist=new ArrayList<messagelist>();
        offlinelist.clear();
        Readoldmessagehelper reader=new Readoldmessagehelper(context_local,callback);
        reader.execute();
    }

    @Override
    public void update(Boolean update) {

        NewMessageListener listener = new NewMessageListener();
        listener.message = "MessageUpdate";
        // Posts the shared sendlist instance with its updated statuses; the Boolean argument is
        // ignored.
        listener.mesageUpdateList = sendlist;
       EventBus.getDefault().post(listener);

    }

    @Override
    public void getmessagelist(ArrayList<messagelist> messagelist) {

        for(int i=0;i<messagelist.size();i++){
            // The status comparison ignores case, and statuses other than "7" are left out.
            if(messagelist.get(i).getMessagestatus().equalsIgnoreCase("7")){
                offlinelist.add(messagelist.get(i));
            }

        }

        boolean status=sending(offlinelist);
      if(status){
          // Since sending returns true on every path, whether history is updated depends only on
          // there being at least one status-7 message.
          if(offlinelist.size()>0) {
              Updatemessagehistory update=new Updatemessagehistory(context_local,this);
              update.execute(sendlist);
          }

      }

    }

    @Override
    public void clearMultiple(Boolean bool, ArrayList<String> deletedChats) {

    }

    /**
     * Sends each message through ChatConnection.mConnection with a delivery receipt request and
     * Jive properties for label, mime type and URL. A message whose send throws keeps its old
     * status because of the continue, so only sent ones become "1".
     */
    public boolean sending(ArrayList<messagelist> sendlist_local){

        sendlist.clear();
        sendlist.addAll(sendlist_local);




        for(int i=0;i<sendlist.size();i++) {
            ChatManager chatmanager = ChatManager.getInstanceFor(ChatConnection.mConnection);
            try {

                newchat = chatmanager.createChat(JidCreate.entityBareFrom(sendlist_local.get(i).getTojid()), new ChatStateListener() {
                    @Override
                    public void stateChanged(Chat chat, ChatState chatState, Message message) {


                    }

                    @Override
                    public void processMessage(Chat chat, Message message) {
                    }
                });
            Message sendmessage = new Message(JidCreate.bareFrom(sendlist.get(i).getTojid()), Message.Type.chat);

            // Concatenating with "" turns a null body into the text "null".
            sendmessage.setBody("" + sendlist.get(i).getBody());
            JivePropertiesExtension jpe=new JivePropertiesExtension();
              jpe.setProperty("messagelabel",""+sendlist.get(i).getBody());
              jpe.setProperty("mime",sendlist.get(i).getMime());
              jpe.setProperty("messageurl", ""+sendlist.get(i).getMimeurl().toString());
              sendmessage.addExtension(jpe);

            try {
                DeliveryReceiptRequest.addTo(sendmessage);
                newchat.sendMessage(sendmessage);

                ArrayList<UpdateMessage> list=new ArrayList<>();
                UpdateMessage list_obj=new UpdateMessage();
                // Each sent stanza id is paired with its conversation id and stored by
                // Updatattachmentstanza on the thread pool, one task per message.
                list_obj.setStanzaid(sendmessage.getStanzaId());
                list_obj.setConversationid(sendlist.get(i).getConversationid());
                list.add(list_obj);
                Updatattachmentstanza attachmentstanza=new Updatattachmentstanza(context_local);
                attachmentstanza.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,list);
            }catch(SmackException.NotConnectedException e){
                e.printStackTrace();
                continue;
            }


        }
            catch(Exception e){
                e.printStackTrace();
                continue;
            }

            sendlist.get(i).setMessagestatus("1");

    }
return true;
    }

}
