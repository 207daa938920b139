package fm.icelink.webrtc;

/**
 * FEC settings of a FecProducer: how many frames one FEC group spans, and how the group's media
 * packets are spread over its FEC packets.
 */
public class FecProtectionParameters
{
	private int _maxFecFrames = 1;
	private FecMaskType _fecMaskType = FecMaskType.Random;

	public int getMaxFecFrames()
	{
		return _maxFecFrames;
	}

	public void setMaxFecFrames(int value)
	{
		_maxFecFrames = value;
	}

	public FecMaskType getFecMaskType()
	{
		return _fecMaskType;
	}

	public void setFecMaskType(FecMaskType value)
	{
		_fecMaskType = value;
	}
}
