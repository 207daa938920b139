/*
 * Shows elapsed call time as minutes:seconds on the activity's status view, then reposts itself
 * with zero delay.
 */
package app.core;

import android.os.SystemClock;

import com.telsavik.telsavik.VideoActivity;

public class ClockTicker implements Runnable {
	
	final VideoActivity activity;
	
	public ClockTicker(VideoActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {
	try {
		float delta = (SystemClock.uptimeMillis() - activity.callStartTime) / 1000f;
		// Example: 125.5 s elapsed gives 2 minutes and 5 seconds, displayed as 2:05.
		int mins = (int)(delta / 60);
		int secs = (int)(delta % 60);	
		activity.callStatusView.setText(mins + ":" + String.format("%02d", secs));
        activity.handler.postDelayed(this, 0);
		}
		catch (Exception ex) {
		}
    }
}
