package fm.icelink.webrtc;

/**
 * A media RTP packet handed out by FecReceiver: unwrapped from a RED packet, or recovered from
 * FEC.
 */
public class FecRawPacket
{
	private byte[] _data;
	private int _length;

	public FecRawPacket(byte[] data, int length)
	{
		_data = data;
		_length = length;
	}

	public byte[] getData()
	{
		return _data;
	}

	public int getLength()
	{
		return _length;
	}
}
