/*
 * Ticks a chat activity's recording timer. Each run updates the elapsed time and shows it as
 * minutes:seconds. At exactly one minute it stops recording; otherwise it reposts itself.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import com.telsavik.telsavik.ChatActivity;

public class ChatTimerUpdater implements Runnable
{
	final ChatActivity owner;
	public ChatTimerUpdater(ChatActivity chatActivity)
	{
		owner = chatActivity;
	}

	@Override
	public void run() {
		try {
			// The offset is the time since the current segment started; adding the owner's
			// recordTotal gives the accumulated time.
			owner.recordOffset = SystemClock.uptimeMillis() - owner.recordStartTime;

			owner.recordAccum = owner.recordTotal + owner.recordOffset;
			int seconds = (int) (owner.recordAccum / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			// For example, 75000 ms shows as "1:15"; seconds are zero-padded to two digits.
			owner.timerText.setText(""+ minutes + ":" + String.format("%02d", seconds));

			if(minutes == 1 && seconds == 0)
			{
				owner.timerHandler.removeCallbacks(ChatActivity.getTimerTask(owner));

				owner.stopRecording();
				return;
			}
			// Reposting with no delay makes the display refresh as often as the handler's queue
			// runs it.
			owner.timerHandler.postDelayed(this, 0);
		} catch (Exception e) {
			Log.e("ChatTimerUpdater", "Timer update failed", e);
		}
	}
}
