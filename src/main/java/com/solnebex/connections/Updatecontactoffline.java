/*
 * Marks contacts offline in the database through updateContactOffStatus on a worker thread, then
 * calls update(true) on the optional IUpdatenotify.
 */
package com.solnebex.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solnebex.database.DatabaseHelper;
import com.solnebex.database.DatabaseInstance;
import com.solnebex.interfaces.IUpdatenotify;

public class Updatecontactoffline extends AsyncTask<Void, Void, Void>
{
	Context context;
	IUpdatenotify updatenotify;
	private DatabaseHelper mDatabase;
	public Updatecontactoffline(Context context,IUpdatenotify updatenotify)
	{
		this.context=context;
		this.updatenotify = updatenotify;
		mDatabase = DatabaseInstance.getDbInstance(context);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if(updatenotify!=null)
		{
			updatenotify.update(true);
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// Failures are logged and swallowed, so the callback still reports true after an update
		// that threw.
		try
		{
			mDatabase.updateContactOffStatus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("roster", "exception on contact off update");
		}
		
		return null;
	}
}
