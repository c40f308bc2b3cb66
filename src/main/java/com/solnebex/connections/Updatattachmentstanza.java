/*
 * Stores stanza ids against local messages on a worker thread. For each UpdateMessage in the first
 * list passed to execute, the row with that conversation id gets the item's stanza id. No callback
 * or event follows, so callers get no signal when the writes finish.
 */
package com.solnebex.connections;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.structure.UpdateMessage;

import java.util.ArrayList;

public  class Updatattachmentstanza extends AsyncTask<ArrayList<UpdateMessage>, Void, Void>
{

	ArrayList<UpdateMessage> list;
	Context context;
	private DatabaseHelper mDatabase;
	public Updatattachmentstanza(Context context)
	{
		this.context=context;
		mDatabase = DatabaseInstance.getDbInstance(context);
	}
	@Override
	protected Void doInBackground(ArrayList<UpdateMessage>... params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI+"/message");
		list = new ArrayList<>();
		list.clear();
		// A null list writes nothing and only logs.
		list = params[0];
		if(list!=null)
		{
			Log.d("test","size of insertlist "+list.size());
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateStanzaId(list.get(i).getConversationid(),list.get(i).getStanzaid());
			}
		}
		else
		{
			Log.d("test","insert list is empty");
		}

		return null;
	}
}
