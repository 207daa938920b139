package fm.icelink;

import fm.ManagedThread;
import fm.SingleAction;

/**
 * Base of the control chunks (every chunk but DATA). The send queue takes one control chunk per
 * packet; it shares the packet with DATA and SACK chunks only when it allows it. A chunk that
 * must be re-sent until answered (INIT, COOKIE ECHO) carries the loop that re-sends it.
 */
public abstract class SCTPControlChunk extends SCTPChunk
{
	private boolean _canBundleWithDataAndSACKChunks;
	private SingleAction<ManagedThread> _timeoutTimerThread;

	public boolean getCanBundleWithDataAndSACKChunks()
	{
		return _canBundleWithDataAndSACKChunks;
	}

	public void setCanBundleWithDataAndSACKChunks(boolean value)
	{
		_canBundleWithDataAndSACKChunks = value;
	}

	/**
	 * Null unless the chunk must be re-sent until answered.
	 */
	public SingleAction<ManagedThread> getTimeoutTimerThread()
	{
		return _timeoutTimerThread;
	}

	public void setTimeoutTimerThread(SingleAction<ManagedThread> value)
	{
		_timeoutTimerThread = value;
	}
}
