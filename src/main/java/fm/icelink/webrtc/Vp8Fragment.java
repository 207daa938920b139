package fm.icelink.webrtc;

/**
 * One RTP packet's share of a VP8 frame: its payload bytes, its RTP sequence number, and whether
 * it starts the frame (S bit) or ends it (RTP marker).
 */
public class Vp8Fragment
{
	private boolean _first;
	private boolean _last;
	private long _sequenceNumber;
	private byte[] _data;

	public boolean getFirst()
	{
		return _first;
	}

	public void setFirst(boolean value)
	{
		_first = value;
	}

	public boolean getLast()
	{
		return _last;
	}

	public void setLast(boolean value)
	{
		_last = value;
	}

	public long getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public void setSequenceNumber(long value)
	{
		_sequenceNumber = value;
	}

	public byte[] getData()
	{
		return _data;
	}

	public void setData(byte[] value)
	{
		_data = value;
	}
}
