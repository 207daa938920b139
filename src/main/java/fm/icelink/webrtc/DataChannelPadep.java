/*
 * Derives RTP timestamps for data-channel packets from the measured time between calls, and
 * subclasses supply packetize.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.core.DateUtils;
import app.core.Packetizer;

public abstract class DataChannelPadep extends Packetizer
{
	protected DataChannelPadep()
	{
	}

	private long _timestamp = 0;
	private long _lastPacketTicks = 0;

	public long getNextTimestamp(int clockRate)
	{
		long timestamp;

		timestamp = _timestamp;

		long nowTicks = DateUtils.toTicks(DateUtils.now());
		long actualFrameRate = 0;

		if (_lastPacketTicks > 0)
		{
			long ticksElapsed = nowTicks - _lastPacketTicks;

			if (ticksElapsed > 0)
			{
				// At 10,000,000 ticks per second, calls 100 ms apart give a rate of 10, so a clock
				// rate of 90000 advances the timestamp by 9000.
				actualFrameRate = 10000000 / ticksElapsed;

				if (actualFrameRate > 0)
				{
					_timestamp += (clockRate / actualFrameRate);
				}
			}
		}

		_lastPacketTicks = nowTicks;

		return timestamp;
	}

	public abstract RTPPacket[] packetize(byte[] data, int length);
}
