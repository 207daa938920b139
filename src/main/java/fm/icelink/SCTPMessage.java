package fm.icelink;

/**
 * A message sent or received on an SCTP channel: the payload, its payload protocol identifier
 * (an unsigned 32-bit value) and whether it may be delivered out of order.
 */
public class SCTPMessage
{
	private byte[] _payload;
	private long _payloadType;
	private boolean _unordered;

	public byte[] getPayload()
	{
		return _payload;
	}

	public long getPayloadType()
	{
		return _payloadType;
	}

	public void setPayloadType(long value)
	{
		_payloadType = value;
	}

	public boolean getUnordered()
	{
		return _unordered;
	}

	public void setUnordered(boolean value)
	{
		_unordered = value;
	}

	/**
	 * An ordered message with payload protocol identifier 0.
	 */
	public SCTPMessage(byte[] payload)
	{
		_payload = payload;
	}
}
