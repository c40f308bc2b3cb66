/*
 * Writes download results for one-to-one messages to the database on a worker thread, then
 * announces the change on the default EventBus. Each Messageupdate updates its row, found by
 * conversation id, with its download flag, path and image. onPostExecute then posts a
 * NewMessageListener tagged "MessageDownloadUpdate" that carries the same list.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.structure.Messageupdate;
import com.solnebex.structure.NewMessageListener;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Upadatemessagedownload extends AsyncTask<ArrayList<Messageupdate>, Void, Void>
{

	ArrayList<Messageupdate> list = new ArrayList<Messageupdate>();
	Context context;
	private DatabaseHelper mDatabase;
	public Upadatemessagedownload(Context context)
	{
		this.context=context;
		this.mDatabase = DatabaseInstance.getDbInstance(context);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		NewMessageListener messageObject = new NewMessageListener();
		messageObject.message="MessageDownloadUpdate";
		messageObject.messageDownloadUpdateList = list;
		EventBus.getDefault().post(messageObject);

	}



	@Override
	protected Void doInBackground(ArrayList<Messageupdate> ...params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI+"/contact");
		list = new ArrayList<>();
		list.clear();
		// Only the first list given to execute is used. If it is null, nothing is written and the
		// posted event carries a null list.
		list = params[0];
		if(list!=null)
		{
			// Serializes every field of every item with Gson just for the log line, so the cost
			// grows with the size of the list.
			Log.d("test","size of message update "+new Gson().toJson(list));
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateMessage(list.get(i).getConversationid(), list.get(i).getDownload(), list.get(i).getDownloadpath(), list.get(i).getImage());
			}
		}
		else
		{
			Log.d("test","message update list is empty");
		}

		return null;
	}
}
