/*
 * Records upload results for one-to-one attachments and then notifies whoever started the task.
 * doInBackground writes each item's mime url and message status to the row with its conversation
 * id. onPostExecute picks one notification route based on the constructor used. It may also ask
 * the hosting ChatActivity to bind its upload service.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.ChatActivity;
import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.ISharedata;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.NewMessageListener;
import com.solnebex.structure.UpdateAttachStructure;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UpdateAttachmessage extends AsyncTask<ArrayList<UpdateAttachStructure>, Void, Void>
{
	IUpdatenotify updatenotify;
	ISharedata isharedata;
	ArrayList<UpdateAttachStructure> list;
	Context context;
	Boolean status;
	private DatabaseHelper mDatabase;
	String conversationid;
	Boolean  isBindService=false;
	/**
	 * Sets up the shared-data route: when the task finishes, isharedata receives conversationid.
	 */
	public UpdateAttachmessage(Context context, ISharedata isharedata, String conversationid)
	{
		this.context=context;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.updatenotify  = null;
		this.isharedata = isharedata;
		this.conversationid = conversationid;
		this.isBindService = false;
	}
	/**
	 * isharedata stays null here, so a null updatenotify leaves onPostExecute with no notification
	 * at all.
	 */
	public UpdateAttachmessage(Context context, IUpdatenotify updatenotify, Boolean status)
	{
		this.context=context;
		this.updatenotify = updatenotify;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.status = status;
		this.isBindService = false;
	}
	/**
	 * Passing true for isBindService requires context to be a ChatActivity, because onPostExecute
	 * casts it.
	 */
	public UpdateAttachmessage(Context context, IUpdatenotify updatenotify, Boolean status, Boolean isBindService)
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
		// updatenotify only gates the event and is never called itself. Subscribers receive a
		// NewMessageListener tagged "MessageAttachmentUpdate" whose attachList is the list
		// processed in doInBackground. The shared-data callback runs only when no updatenotify was
		// given.
		if(updatenotify!=null)
		{
			NewMessageListener messageObject = new NewMessageListener();
			messageObject.message="MessageAttachmentUpdate";
			messageObject.attachList = list;
			EventBus.getDefault().post(messageObject);
		}
		else if (isharedata!=null)
		{
			isharedata.data(conversationid);
		}

		// Runs after either notification route. A context that is not a ChatActivity throws
		// ClassCastException here.
		if(isBindService)
		{
			((ChatActivity)context).bindUploadImageService();
		}


	}

	@Override
	protected Void doInBackground(ArrayList<UpdateAttachStructure>... params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI+"/message");
		list = new ArrayList<>();
		list.clear();
		// Only the first list passed to execute is used. A null list skips the writes, but
		// onPostExecute still notifies, with a null attachList on the event route.
		list = params[0];
		if(list!=null)
		{
			Log.d("attachment","updating conversation "+new Gson().toJson(list));
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateAttachmentMessage(list.get(i).getConversationid(),list.get(i).getMimeurl(),list.get(i).getMessagestatus());
			}

		}
		else
		{
			Log.d("test","insert list is empty");
		}

		return null;
	}
}
