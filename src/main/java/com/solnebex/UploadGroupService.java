package com.solnebex;

import android.os.AsyncTask;

import com.solnebex.connections.ChatConnection;
import com.solnebex.connections.Readoldgroupmessagehelper;
import com.solnebex.connections.UpdateGroupAttachMessage;
import com.solnebex.interfaces.IgroupMessagelist;
import com.solnebex.structure.AttachmentStructure;
import com.solnebex.structure.Groupmessagelist;
import com.solnebex.structure.UpdateAttachStructure;

import java.util.ArrayList;

/**
 * Group version of Uploadservice: it keeps its foreground start and its S3 upload task, but reads
 * the stored group attachments waiting for upload (status "3"). Uploaded ones are stored with
 * their url and status "7" ("8" when the upload fails), and Sendofflinegroupattach sends the
 * status "7" rows to the group service. While the connection is down they stay at "7" and
 * ChatConnection sends them after the next login.
 */
public class UploadGroupService extends Uploadservice implements IgroupMessagelist {

    @Override
    public void readuploadlist() {
        new Readoldgroupmessagehelper(getApplicationContext(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getgroupmessagelist(ArrayList<Groupmessagelist> messagelist) {
        ArrayList<AttachmentStructure> uploadLists = new ArrayList<>();
        ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
        for (int i = 0; i < messagelist.size(); i++) {
            if (messagelist.get(i).getMessagestatus().equalsIgnoreCase("3")) {
                AttachmentStructure obj_attach = new AttachmentStructure();
                obj_attach.setBody(messagelist.get(i).getBody());
                obj_attach.setFilepath(messagelist.get(i).getDownloadpath());
                obj_attach.setMime(messagelist.get(i).getMime());
                obj_attach.setMimeurl(messagelist.get(i).getMimeurl());
                obj_attach.setConversationid(messagelist.get(i).getConversationid());
                uploadLists.add(obj_attach);
                // "6" (uploading) keeps a second start of the service from picking it up again
                UpdateAttachStructure obj = new UpdateAttachStructure();
                obj.setConversationid(messagelist.get(i).getConversationid());
                obj.setMimeurl(messagelist.get(i).getMimeurl());
                obj.setMessagestatus("6");
                sendlist.add(obj);
            }
        }
        // These tasks and Sendofflinegroupattach's read run on AsyncTask's serial executor, so
        // each one starts after the previous one has written its rows.
        new UpdateGroupAttachMessage(getApplicationContext(), notify, true).execute(sendlist);
        new upload() {
            @Override
            protected void onPostExecute(String result) {
                ArrayList<UpdateAttachStructure> sendlist = new ArrayList<>();
                for (int i = 0; i < attachlist.size(); i++) {
                    UpdateAttachStructure obj = new UpdateAttachStructure();
                    obj.setConversationid(attachlist.get(i).getConversationid());
                    obj.setMimeurl(attachlist.get(i).getMimeurl());
                    obj.setMessagestatus(result.equalsIgnoreCase("yes") ? "7" : "8");
                    sendlist.add(obj);
                }
                new UpdateGroupAttachMessage(getApplicationContext(), notify, true).execute(sendlist);
                if (ChatConnection.mConnection != null && ChatConnection.mConnection.isAuthenticated()) {
                    new Sendofflinegroupattach(getApplicationContext());
                }
                stopForeground(true);
            }
        }.execute(uploadLists);
    }
}
