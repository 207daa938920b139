package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

import app.core.AppLog;
import app.core.IntegerFormatter;
import app.core.StringUtils;

/**
* <p>
* Base data-channel codec class.
* </p>
* <p>
* Initialize() must be implemented and called for codecs to work with Conference.
* </p>
*/

public abstract class DataChannelCodec extends Codec
{
	/**
	* <p>
	* Creates a codec key given an encoding name and a clock rate.
	* </p>
	* @param encodingName Encoding name.
	* @param clockRate Clock rate.
	* @return The codec key.
	*/

	public static String createKey(String encodingName, int clockRate)
	{
		// The encoding name is upper-cased, so names differing only in case get the same key. For
		// example, "text" at 90000 gives "TEXT:90000".
		return StringUtils.format("{0}:{1}", StringUtils.toUpper(encodingName), IntegerFormatter.integerToString(clockRate));
	}

	/**
	* <p>
	* Initializes a DataChannelCodec instance.
	* </p>
	*/

	protected DataChannelCodec()
		{}

	/**
	* <p>
	* Decodes an RTP data buffer into a data-channel buffer (e.g. plain text or base64 encoded binary data).
	* </p>
	* @param encodedBuffer Encoded RTP data buffer.
	* @param rtpPacket RTP packet.
	* @return Data-channel buffer.
	*/

	public abstract DataChannelBuffer decode(byte[] encodedBuffer, RTPPacket rtpPacket);

	/**
	 * Returns null, without calling decode, once the codec is destroying. A decode exception is
	 * logged and also yields null, never propagated. The decoding flag is cleared even on error.
	 */
	DataChannelBuffer decodeInternal(byte[] encodedBuffer, RTPPacket rtpPacket)
	{
		__decoding = true;
		try
		{
			if (!__destroying)
			{
				try
				{
					return decode(encodedBuffer, rtpPacket);
				}
				catch (Exception ex)
				{
					AppLog.error(StringUtils.format("Could not decode data-channel frame ({0}).", getKey()), ex);
				}
			}
			return null;
		}
		finally
		{
			__decoding = false;
		}
	}

	/**
	* <p>
	* Depacketizes RTP packets into a buffer.
	* </p>
	* @param rtpPacket RTP packet.
	* @return Depacktized data buffer (e.g. raw byte array for JPEG image).
	*/

	public abstract byte[] depacketize(RTPPacket rtpPacket);

	/**
	* <p>
	* Encodes a data-channel buffer (e.g. plain text or base64 encoded binary data) into an RTP data buffer.
	* </p>
	* @param decodedBuffer Decoded data-channel buffer.
	* @return Encoded RTP data buffer.
	*/

	public abstract byte[] encode(DataChannelBuffer decodedBuffer);

	/**
	 * Same contract as decodeInternal: null when destroying or when encode throws, and the
	 * encoding flag is always cleared.
	 */
	byte[] encodeInternal(DataChannelBuffer decodedBuffer)
	{
		__encoding = true;
		try
		{
			if (!__destroying)
			{
				try
				{
					return encode(decodedBuffer);
				}
				catch (Exception ex)
				{
					AppLog.error(StringUtils.format("Could not encode data-channel frame ({0}).", getKey()), ex);
				}
			}
			return null;
		}
		finally
		{
			__encoding = false;
		}
	}

	/**
	* <p>
	* Gets the number of extra bytes required per packet (including headers).
	* </p>
	*/

	public abstract int getExtraByteCount();

	/**
	* <p>
	* The codec key.
	* </p>
	*/

	public String getKey()
	{
		return DataChannelCodec.createKey(super.getEncodingName(), super.getClockRate());
	}

	/**
	* <p>
	* Initializes the codec with the specified parameters.
	* </p>
	* @param usage The usage of the codec (encode and/or decode).
	* @param conference Parent conference.
	* @param link Parent link.
	* @param peerId Peer ID.
	* @param peerState Peer state.
	* @param encodingName Encoding name.
	* @return Returns a boolean indicating whether the codec has been initialized.
	*/

	public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName) throws Exception
	{
		// When no clock rate is given, 90000 is used.
		return initialize(usage, conference, link, peerId, peerState, encodingName, 90000);
	}

	/**
	* <p>
	* Initializes the codec with the specified parameters.
	* </p>
	* @param usage The usage of the codec (encode and/or decode).
	* @param conference Parent conference.
	* @param link Parent link.
	* @param peerId Peer ID.
	* @param peerState Peer state.
	* @param encodingName Encoding name.
	* @param clockRate Clock rate.
	* @return Returns a boolean indicating whether the codec has been initialized.
	*/

	public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception
	{
		return super.initializeBase(usage, conference, link, peerId, peerState, encodingName, clockRate);
	}

	/**
	* <p>
	* Packetizes a data-channel buffer into RTP packets.
	* </p>
	* @param rtpHeader RTP header containing input parameters and output results of packetization.
	* @param decodedBuffer Decoded data-channel buffer.
	* @return RTP packets.
	*/

	public abstract RTPPacket[] packetize(byte[] rtpHeader, DataChannelBuffer decodedBuffer);

	/**
	* <p>
	* Returns a string that represents the current object.
	* </p>
	* @return A string that represents the current object.
	*/

	@Override
	public String toString()
	{
		// For example, "TEXT, 90000Hz". The encoding name keeps its own case here, unlike the key.
		return StringUtils.format("{0}, {1}Hz", super.getEncodingName(), IntegerFormatter.integerToString(super.getClockRate()));
	}

}
