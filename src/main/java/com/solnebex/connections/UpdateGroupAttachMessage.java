/*
 * Group-chat counterpart of the one-to-one attachment update. doInBackground writes each item's
 * mime url and message status to the group message row with its conversation id. onPostExecute
 * either posts a GroupNewMessagelistener event or hands conversationid to the shared-data
 * callback. It may then ask the hosting GroupchatActivity to bind its upload service.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.GroupchatActivity;
import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.ISharedata;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.UpdateAttachStructure;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UpdateGroupAttachMessage extends AsyncTask<ArrayList<UpdateAttachStructure>, Void, Void>
{
	IUpdatenotify updatenotify;
	ISharedata isharedata;
	ArrayList<UpdateAttachStructure> list;
	Context context;
	Boolean status;
	private DatabaseHelper mDatabase;
	String conversationid;
	Boolean  isBindService=false;
	public UpdateGroupAttachMessage(Context context, ISharedata isharedata, String conversationid)
	{
		this.context=context;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.updatenotify  = null;
		this.isharedata = isharedata;
		this.conversationid = conversationid;
		this.isBindService = false;
	}
	/**
	 * isharedata stays null here, so a null updatenotify means no notification is sent.
	 */
	public UpdateGroupAttachMessage(Context context, IUpdatenotify updatenotify, Boolean status)
	{
		this.context=context;
		this.updatenotify = updatenotify;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.status = status;
		this.isBindService = false;
	}
	/**
	 * Passing true for isBindService requires context to be a GroupchatActivity, because
	 * onPostExecute casts it.
	 */
	public UpdateGroupAttachMessage(Context context, IUpdatenotify updatenotify, Boolean status, Boolean isBindService)
	{
		this.context=context;
		this.updatenotify = updatenotify;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.status = status;
		this.isBindService = isBindService;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		Log.d("notify","attachment is done");
		// updatenotify only decides whether the event is posted; it is not called. The event is
		// tagged "MessageAttachmentUpdate" and carries the processed list as attachList.
		if(updatenotify!=null)
		{
			GroupNewMessagelistener messageObject = new GroupNewMessagelistener();
			messageObject.message="MessageAttachmentUpdate";
			messageObject.attachList = list;
			EventBus.getDefault().post(messageObject);
		}
		else if (isharedata!=null)
		{
			Log.d("update","conversation id"+conversationid);
			isharedata.data(conversationid);
		}

		// Runs after either route. A context that is not a GroupchatActivity throws
		// ClassCastException here.
		if(isBindService)
		{
			((GroupchatActivity)context).bindUploadImageService();
		}


	}

	@Override
	protected Void doInBackground(ArrayList<UpdateAttachStructure>... params)
	{
		list = new ArrayList<>();
		list.clear();
		// Only the first list given to execute is read. A null list writes nothing, yet
		// notification still happens in onPostExecute.
		list = params[0];
		if(list!=null)
		{
			Log.d("attachment","updating groupconversation "+new Gson().toJson(list));
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateGroupAttachmentMessage(list.get(i).getConversationid(),list.get(i).getMimeurl(),list.get(i).getMessagestatus());
			}

		}
		else
		{
			Log.d("test","insert grouplist is empty");
		}

		return null;
	}
}
