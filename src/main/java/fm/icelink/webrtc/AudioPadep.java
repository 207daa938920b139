package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.core.AppLog;
import app.core.DateUtils;
import app.core.Packetizer;

public abstract class AudioPadep extends Packetizer
{
	private boolean _disableTimestampReset;
	private long _startTicks = -1;
	private int __timestampResetInterval = 1000;
	private long _timestamp = 0;

	public boolean getDisableTimestampReset()
	{
		return _disableTimestampReset;
	}

	/**
	 * Returns this frame's RTP timestamp and advances the next one by duration. Time values are
	 * 100 ns ticks, 10,000,000 per second.
	 */
	public long getNextTimestamp(int clockRate, int duration)
	{
		long nowTicks = DateUtils.toTicks(DateUtils.now());

		// Set start ticks if this is the first timestamp we're requesting.
		if (_startTicks == -1)
		{
			_startTicks = nowTicks;
		}

		// Calculate timestamp.
		long timestamp = _timestamp;

		// Check for timestamp leap?
		if (getDisableTimestampReset() == false)
		{
			// Calculate media time (as indicated by current timestamp) and wall time.

			long wallTime = (nowTicks - _startTicks);
			// Example: timestamp 96000 at 48000 Hz gives 20,000,000 ticks, which is 2 s.
			long mediaTime = (10000000L * timestamp / clockRate);

			// The interval is in ms and × 10000 turns it into ticks; the default is 1 s. Only wall
			// time running ahead triggers a reset, so the timestamp only jumps forward.
			if (wallTime - mediaTime > (getTimestampResetInterval() * 10000))
			{
				if (AppLog.isInfoEnabled())
				{
					AppLog.info("Audio leap detected. Resetting timestamp using wall clock.");
				}

				// Example: wall time 30,000,000 ticks (3 s) at 48000 Hz gives 144000.
				timestamp = ((clockRate * wallTime) / 10000000L);
			}
		}

		// Calculate new timestamp for next go around.
		_timestamp = timestamp + (duration * clockRate / 1000);

		// Return current timestamp.
		return timestamp;
	}

	public int getTimestampResetInterval()
	{
		return __timestampResetInterval;
	}

	/**
	 * Packetizes encoded audio information bytes.
	 */
	public abstract RTPPacket[] packetize(byte[] buffer, int index, int length);

	public void setDisableTimestampReset(boolean value)
	{
		_disableTimestampReset = value;
	}

	public void setTimestampResetInterval(int value)
	{
		__timestampResetInterval = value;
	}

	protected AudioPadep()
	{
	}
}
