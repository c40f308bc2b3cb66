package com.solnebex.connections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.solnebex.interfaces.IGetMessagelist;
import com.solnebex.structure.Constants;
import com.solnebex.structure.messagelist;

import java.io.File;
import java.util.ArrayList;

public class Readoldmessagehelper extends AsyncTask<Void, Void, Void>
{
	Context context;
	ArrayList<messagelist> list;
	IGetMessagelist messagelist;
	String tojid="";
	String limit = "0";
	/**
	 * Leaves tojid null, so doInBackground runs the query with no selection arguments and no sort
	 * order.
	 */
	public Readoldmessagehelper(Context context,IGetMessagelist messagelist)
	{
		this.context=context;
		list = new ArrayList<>();
		this.messagelist = messagelist;
		tojid = null;
	}
	/**
	 * Narrows the read to one partner; see the argument array built in doInBackground.
	 */
	public Readoldmessagehelper(Context context,IGetMessagelist messagelist,String tojid)
	{
		this.context=context;
		list = new ArrayList<>();
		this.messagelist = messagelist;
		this.tojid = tojid;
		Log.d("connection","starting asynctask");
	}
	/**
	 * Runs on the main thread after doInBackground finishes and gives the callback the same list
	 * instance that doInBackground filled.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		messagelist.getmessagelist(list);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		Uri CONTENT_URI = Uri.parse("content://com.solnebex").buildUpon().appendPath("ContentPath").build();
		Uri uri = Uri.parse(CONTENT_URI + "/message");
		list.clear();
		Cursor cursor = null;
		if(tojid!=null)
		{
			// The peer id and the user's own id appear in both orders, and the provider decides
			// how they bind to the selection. The own id is the stored username plus
			// Constants.mServiceName, so a missing username leaves only the service suffix.
			String[] where_args = new String[]{
					tojid,
					context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName,
					context.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("username", "") + Constants.mServiceName,
					tojid
			};
			cursor = context.getContentResolver().query(uri, null,"message", where_args, limit);
		}
		else
		{
			cursor = context.getContentResolver().query(uri, null,"message" , null, null);
		}

		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				do
				{

					// A row whose mapping throws is logged and left out of the list, and the loop
					// goes on with the next row.
					try
					{
						messagelist m = new messagelist();
						m.conversationid = cursor.getString(cursor.getColumnIndex("conversationid"));

						m.body = cursor.getString(cursor.getColumnIndex("body"));
						m.fromjid = cursor.getString(cursor.getColumnIndex("fromjid"));
						m.tojid = cursor.getString(cursor.getColumnIndex("tojid"));
						m.senddate = cursor.getString(cursor.getColumnIndex("senddate"));
						m.type = cursor.getString(cursor.getColumnIndex("type"));
						m.messagestatus = cursor.getString(cursor.getColumnIndex("messagestatus"));
						m.mime = cursor.getString(cursor.getColumnIndex("mime"));
						m.mimeurl = cursor.getString(cursor.getColumnIndex("mimeurl"));
						m.download = cursor.getString(cursor.getColumnIndex("download"));

						m.downloadpath = cursor.getString(cursor.getColumnIndex("downloadpath"));
						// keep the stored image only when the downloaded file is missing
						if(!m.downloadpath.equalsIgnoreCase("0"))
						{
							// A path that starts with the external storage root is checked as it
							// is. Any other value is treated as relative and gets the root
							// prefixed, so "/Chat/a.jpg" becomes <root>/Chat/a.jpg. A path equal
							// to "0", in any letter case, skips both checks and leaves blob unset.
							if(m.downloadpath.startsWith(Environment.getExternalStorageDirectory().toString()))
							{

									if(!new File(m.downloadpath).exists())
									{
										byte bytearray []= cursor.getBlob(cursor.getColumnIndex("image"));
										m.blob = bytearray;
									}

							}
							else
							{

								if(!new File(Environment.getExternalStorageDirectory()+m.downloadpath).exists())
								{
									byte bytearray []= cursor.getBlob(cursor.getColumnIndex("image"));
									m.blob = bytearray;
								}

							}
						}

						m.stanzaid = cursor.getString(cursor.getColumnIndex("stanzaid"));

						list.add(m);
					}
					catch(Exception e)
					{
						Log.d("message","exception on message reading");
						e.printStackTrace();
					}
				}while(cursor.moveToNext());
			}
			// A null cursor skips mapping, and the callback then receives an empty list.
			cursor.close();
		}
		return null;
	}
}
