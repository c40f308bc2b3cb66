/*
 * Updates the delivery status of group messages on a worker thread, writing each item's message
 * status to the row with its conversation id. It then calls updatenotify.update(true) on the main
 * thread.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.messagelist;

import java.util.ArrayList;

public class UpdateGroupMessageHistory extends AsyncTask<ArrayList<messagelist>, Void, Void>
{
	IUpdatenotify updatenotify;
	ArrayList<messagelist> list;
	Context context;
	private DatabaseHelper mDatabase;
	public UpdateGroupMessageHistory(Context context, IUpdatenotify updatenotify)
	{
		this.context=context;
		this.updatenotify = updatenotify;
		mDatabase = DatabaseInstance.getDbInstance(context);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Called every time the task finishes, even when the list was null, so the constructor's
		// updatenotify must not be null.
		updatenotify.update(true);

	}

	@Override
	protected Void doInBackground(ArrayList<messagelist>... params)
	{
		list = new ArrayList<>();
		list.clear();
		// Only the first list given to execute is read.
		list = params[0];
		if(list!=null)
		{
			Log.d("test","size of gorupinsertlist "+list.size());
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateGroupMessageStatus(list.get(i).getConversationid(), list.get(i).getMessagestatus());
			}
		}
		else
		{
			Log.d("test","insert grouplist is empty");
		}
		return null;
	}
}
