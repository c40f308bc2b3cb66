/*
 * Refreshes the last-chat summary of groups. Each GroupLastchatStructure updates its group row,
 * found by group id, with the last chat text and read count. When the writes finish, a new
 * Groupchats object is posted on the default EventBus for subscribers registered to that type. An
 * optional IUpdatenotify then receives update(true).
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.fragments.Groupchats;
import com.solnebex.interfaces.IUpdatenotify;
import com.solnebex.structure.GroupLastchatStructure;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UpdateGrouphistorylastchat extends AsyncTask<ArrayList<GroupLastchatStructure>, Void, Void>
{
	ArrayList<GroupLastchatStructure> list;
	Context context;
	IUpdatenotify notify;
	private DatabaseHelper mDatabase;
	public UpdateGrouphistorylastchat(Context context)
	{
		this.context=context;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.notify = null;
	}
	public UpdateGrouphistorylastchat(Context context, IUpdatenotify notify)
	{
		this.context=context;
		mDatabase = DatabaseInstance.getDbInstance(context);
		this.notify = notify;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// The posted object carries no data from this task and serves only as a signal. It is
		// posted before notify is called.
		EventBus.getDefault().post(new Groupchats());
		if(notify!=null)
		{
			notify.update(true);
		}

	}

	@Override
	protected Void doInBackground(ArrayList<GroupLastchatStructure>... params)
	{
		list = new ArrayList<>();
		list.clear();
		// Only the first list is used. A null list writes nothing, but both signals still fire.
		list = params[0];
		if(list!=null)
		{
			Log.d("test","size of gorupinsertlist "+list.size());
			for(int i=0;i<list.size();i++)
			{
				mDatabase.updateGroupLastChat(list.get(i).getGroupid(), list.get(i).getLastchat(), list.get(i).getReadcount());
			}
		}
		else
		{
			Log.d("test","insert grouplist is empty");
		}

		return null;
	}
}
