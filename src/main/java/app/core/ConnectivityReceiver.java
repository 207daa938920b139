/*
 * Broadcast receiver that starts the main activity's room sync task whenever an intent does not
 * report lost connectivity.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsavik.telsavik.MainActivity;

/**
 * Listens for network changes
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	public ConnectivityReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try {
			// A missing extra counts as connected, so such intents also start a sync; any
			// exception is swallowed.
			boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
			if (!noConnectivity)
			{
				activity.startRoomSyncTask();
			}
		}
		catch (Exception e) {}
	}
}
