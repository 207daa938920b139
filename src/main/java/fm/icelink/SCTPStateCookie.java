package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.HmacHelper;
import app.core.ProtocolUtil;

/**
 * The state cookie that an endpoint answering an INIT puts in its INIT ACK, so it can stay in the
 * CLOSED state until the peer echoes the cookie back. It holds both verification tags, the
 * peer's receive window, the TSN before the peer's initial TSN, the outbound channel count and
 * the time it was made, followed by an HMAC-SHA1 of those 26 bytes.
 */
class SCTPStateCookie
{
	private long _myVerificationTag;
	private long _peerVerificationTag;
	private long _peerARWND;
	private long _greatestCumulativeTSNReceived;
	private int _outboundChannelCount;
	private long _timestamp;

	public long getMyVerificationTag()
	{
		return _myVerificationTag;
	}

	public long getPeerVerificationTag()
	{
		return _peerVerificationTag;
	}

	public long getPeerARWND()
	{
		return _peerARWND;
	}

	public long getGreatestCumulativeTSNReceived()
	{
		return _greatestCumulativeTSNReceived;
	}

	public int getOutboundChannelCount()
	{
		return _outboundChannelCount;
	}

	/**
	 * When the cookie was made, in the milliseconds of ProtocolUtil.currentTimestamp.
	 */
	public long getTimestamp()
	{
		return _timestamp;
	}

	public byte[] getBytes()
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.longToIntNativeBytes(getMyVerificationTag()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(getPeerVerificationTag()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(getPeerARWND()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(getGreatestCumulativeTSNReceived()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(getOutboundChannelCount()));
		byteCollection.addRange(ByteUtils.longToNativeBytes(getTimestamp()));

		byteCollection.addRange(HmacHelper.computeHmac(ProtocolUtil.mountainKey(), byteCollection.toArray()));

		return byteCollection.toArray();
	}

	/**
	 * Null for null input, a wrong size, or a signature that does not match the content.
	 */
	public static SCTPStateCookie parseBytes(byte[] bytes)
	{
		try
		{
			if (bytes == null || ArrayUtil.lengthOf(bytes) != 26 + 20)
			{
				return null;
			}

			byte[] signature = HmacHelper.computeHmac(ProtocolUtil.mountainKey(), ByteUtils.copyRange(bytes, 0, 26));
			if (!ByteUtils.equalArraysScan(signature, ByteUtils.copyRange(bytes, 26, 20)))
			{
				return null;
			}

			return new SCTPStateCookie(
				ByteUtils.nativeBytesToLongFromInt(bytes, 0),
				ByteUtils.nativeBytesToLongFromInt(bytes, 4),
				ByteUtils.nativeBytesToLongFromInt(bytes, 8),
				ByteUtils.nativeBytesToLongFromInt(bytes, 12),
				ByteUtils.nativeBytesToUnsignedShort(bytes, 16),
				ByteUtils.nativeBytesToLong(bytes, 18));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPStateCookie(long myVerificationTag, long peerVerificationTag, long peerARWND, long greatestCumulativeTSNReceived, int outboundChannelCount, long timestamp)
	{
		_myVerificationTag = myVerificationTag;
		_peerVerificationTag = peerVerificationTag;
		_peerARWND = peerARWND;
		_greatestCumulativeTSNReceived = greatestCumulativeTSNReceived;
		_outboundChannelCount = outboundChannelCount;
		_timestamp = timestamp;
	}
}
