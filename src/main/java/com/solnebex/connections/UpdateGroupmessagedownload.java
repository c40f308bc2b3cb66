/*
 * Group-chat counterpart of the message download update. Each Messageupdate in the first list
 * passed to execute updates the group message row with its conversation id, using its download
 * flag, path and image. onPostExecute then posts a GroupNewMessagelistener tagged
 * "MessageDownloadUpdate" with the same list on the default EventBus.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.structure.GroupNewMessagelistener;
import com.solnebex.structure.Messageupdate;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UpdateGroupmessagedownload extends AsyncTask<ArrayList<Messageupdate>, Void, Void>
{
	
	ArrayList<Messageupdate> list = new ArrayList<Messageupdate>();
	Context context;
	private DatabaseHelper mDatabase;
	public UpdateGroupmessagedownload(Context context)
	{
		this.context=context;
		this.mDatabase = DatabaseInstance.getDbInstance(context);
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		GroupNewMessagelistener messageObject = new GroupNewMessagelistener();
		messageObject.message="MessageDownloadUpdate";
		messageObject.messageDownloadUpdateList = list;
		EventBus.getDefault().post(messageObject);

	}



	@Override
	protected Void doInBackground(ArrayList<Messageupdate> ...params)
	{
		list = new ArrayList<>();
		list.clear();
		// A null list skips the writes, and the posted event then carries a null list.
		list = params[0];
		if(list!=null)
		{
			// Logs the whole list as Gson JSON, so the cost grows with the number and size of the
			// items.
			Log.d("test","size of groupmessage update "+new Gson().toJson(list));
			for(int i=0;i<list.size();i++) 
			{
				mDatabase.updateGroupMessage(list.get(i).getConversationid(), list.get(i).getDownload(), list.get(i).getDownloadpath(), list.get(i).getImage());
			}
		}
		else
		{
			Log.d("test","groupmessage update list is empty");
		}

		return null;
	}
}
