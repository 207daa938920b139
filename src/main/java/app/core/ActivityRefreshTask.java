/*
 * Runnable that, when run, makes the held MainActivity start its room sync task.
 */
package app.core;

import com.telsavik.telsavik.MainActivity;

public class ActivityRefreshTask implements Runnable
{
	final MainActivity activity;
	public ActivityRefreshTask(final MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		this.activity.startRoomSyncTask();
	}
}
