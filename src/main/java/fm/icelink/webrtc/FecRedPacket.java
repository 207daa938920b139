package fm.icelink.webrtc;

/**
 * A RED packet (RFC 2198) built by FecProducer: a complete RTP packet whose payload is one RED
 * block carrying either a media payload or an FEC payload.
 */
public class FecRedPacket
{
	private byte[] _data;
	private int _length;

	public FecRedPacket(byte[] data, int length)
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
