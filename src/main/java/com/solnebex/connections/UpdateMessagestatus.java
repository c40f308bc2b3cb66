/*
 * Applies message status changes to stored messages on a worker thread, then tells an optional
 * Iupdatemessagestatus callback through messageupdae(). Rows are matched by stanza id rather than
 * conversation id, so each UpdateMessage must carry the stanza id stored for its message.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.Iupdatemessagestatus;
import com.solnebex.structure.UpdateMessage;

import java.util.ArrayList;

public class UpdateMessagestatus extends AsyncTask<ArrayList<UpdateMessage>, Void, Void>
{
	Iupdatemessagestatus notify;
	ArrayList<UpdateMessage> list;
	Context context;
	private DatabaseHelper mDatabase;
	public UpdateMessagestatus(Context context,Iupdatemessagestatus notify)
	{
		this.context=context;
		this.notify = notify;
		mDatabase = DatabaseInstance.getDbInstance(context);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if(notify!=null)
		{
			notify.messageupdae();
		}
		

	}

	@Override
	protected Void doInBackground(ArrayList<UpdateMessage>... params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI+"/message");
		list = new ArrayList<>();
		list.clear();
		// Only the first list passed to execute is read. A null list writes nothing, yet the
		// callback still fires.
		list = params[0];
		if(list!=null)
		{
			for(int i=0;i<list.size();i++) 
			{
				mDatabase.updateMessageStatus(list.get(i).getStanzaid(),list.get(i).getStatus());
			}
		}
		else
		{
			Log.d("test","insert list is empty");
		}

		return null;
	}
}
