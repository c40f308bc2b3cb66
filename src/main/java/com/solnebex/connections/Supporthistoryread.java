package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.interfaces.IReadgroups;
import com.solnebex.structure.Grouphistorystructure;

import java.util.ArrayList;

public class Supporthistoryread extends AsyncTask<Void, Void, Void>
{

	ArrayList<Grouphistorystructure> list;
	Context context;
	IReadgroups groups;
	public Supporthistoryread(Context context,IReadgroups groups)
	{
		this.context=context;
		list = new ArrayList<Grouphistorystructure>();
		list.clear();
		this.groups=groups;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// The callback is optional; without it the task only reads.
		if(groups!=null)
		{
			groups.getdata(list);
		}


	}

	@Override
	protected Void doInBackground(Void... params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI + "/systemhistory");
		list.clear();

		Log.d("test", "reading groupmessage table");
		// Passes the selection string "systemchat" with no arguments. A null cursor skips mapping,
		// so the callback gets an empty list.
		Cursor cursor = context.getContentResolver().query(uri, null,"systemchat", null, null);
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					try
					{
						Grouphistorystructure g = new Grouphistorystructure();
						g.contactimage = cursor.getString(cursor.getColumnIndex("contactimage"));
						g.fromjid = cursor.getString(cursor.getColumnIndex("fromjid"));
						g.groupid = cursor.getString(cursor.getColumnIndex("groupid"));
						g.groupname = cursor.getString(cursor.getColumnIndex("groupname"));
						g.lastchat = cursor.getString(cursor.getColumnIndex("lastchat"));
						g.lastchatdate = cursor.getString(cursor.getColumnIndex("lastchatdate"));
						g.unread = cursor.getString(cursor.getColumnIndex("unread"));
						// The column groupmembers is stored in the field spelled groupmemebers.
						g.groupmemebers = cursor.getString(cursor.getColumnIndex("groupmembers"));

						list.add(g);
					}
					catch(Exception e)
					{
						// A row that fails to map is logged and skipped.
						Log.d("test","exception on message reading");
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return null;
	}
}
