package fm.icelink.webrtc;

/**
 * A registered codec: its encoding name, clock rate, static payload type (-1 for a dynamic one)
 * and whether it is offered first.
 */
abstract class Registration
{
	private String _encodingName;
	private int _clockRate;
	private int _staticPayloadType = -1;
	private boolean _preferred;

	public String getEncodingName()
	{
		return _encodingName;
	}

	public void setEncodingName(String value)
	{
		_encodingName = value;
	}

	public int getClockRate()
	{
		return _clockRate;
	}

	public void setClockRate(int value)
	{
		_clockRate = value;
	}

	public int getStaticPayloadType()
	{
		return _staticPayloadType;
	}

	public void setStaticPayloadType(int value)
	{
		_staticPayloadType = value;
	}

	public boolean getPreferred()
	{
		return _preferred;
	}

	public void setPreferred(boolean value)
	{
		_preferred = value;
	}
}
