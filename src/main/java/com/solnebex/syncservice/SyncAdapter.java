/*
 * Runs as an Android sync adapter whose only work on each sync is making sure the ChatConnection
 * service is running. onPerformSync broadcasts SYNC_STARTED, scans the running services by class
 * name, starts ChatConnection if it is absent, then broadcasts SYNC_FINISHED.
 */
package com.solnebex.syncservice;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solnebex.connections.ChatConnection;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{
	ContentResolver mContentResolver;
	/**
	 * Used as broadcast actions, so receivers must register intent filters for these exact
	 * strings.
	 */
	public static final String SYNC_STARTED = "SyncStarted";
	public static final String SYNC_FINISHED = "SyncFinished";
	Context context;
	Handler handler=new Handler();


	/**
	 * Constructor
	 * 
	 * @param context
	 * @param autoInitialize
	 */
	public SyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		this.context=context;
		// Both constructors store the context because onPerformSync needs it for broadcasts, the
		// service lookup and startService.
		mContentResolver = context.getContentResolver();
		Log.i("SyncAdapter", "SyncAdapter");
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param autoInitialize
	 * @param allowParallelSyncs
	 */
	public SyncAdapter(Context context, boolean autoInitialize,boolean allowParallelSyncs)
	{
		super(context, autoInitialize, allowParallelSyncs);
		this.context=context;
		mContentResolver = context.getContentResolver();
	}

	@Override
	public void onPerformSync(Account account, Bundle extras,String authority, ContentProviderClient provider,SyncResult syncResult)
	{
		// The framework calls this on its own worker thread, so the broadcasts and the service
		// check run off the main thread.
		Intent in=new Intent(SYNC_STARTED);
		context.sendBroadcast(in);
		
		// The literal must match ChatConnection's full class name; if that class moves or is
		// renamed, the check always returns false and a start is requested on each sync.
		if(!isMyServiceRunning(context, "com.solnebex.connections.ChatConnection"))
		{
		
		Intent connect=new Intent(context, ChatConnection.class);
		context.startService(connect);
			Log.d("kapchat", "service not running");
		}
		else
		{
			Log.d("kapchat", "service  running");
		}

		Log.i("connection", "onPerformSync");
		// Sent right after the start request rather than after the service connects, since
		// startService returns without waiting.
		Intent inst=new Intent(SYNC_FINISHED);
		context.sendBroadcast(inst);

	}

	public boolean isMyServiceRunning(Context context,String servicename) 
	{
		boolean available = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports; the loop stops at
		// the first matching class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (servicename.equals(service.service.getClassName())) 
			{
				available = true;
				break;
			}
		}

		return available;

	}
}
