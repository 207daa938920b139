/*
 * Holds a data-channel codec's encoding name and clock rate and builds initialized codec instances
 * from a factory callback.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

class DataChannelRegistration extends Registration
{
	private EmptyFunction<DataChannelCodec> _createCodecCallback;

	/**
	 * The callback has to be set first, since it is invoked without a null check. Each call
	 * creates a new codec initialized with this registration's encoding name and clock rate.
	 */
	public DataChannelCodec createCodec(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception
	{
		DataChannelCodec codec = getCreateCodecCallback().invoke();
		codec.initialize(usage, conference, link, peerId, peerState, super.getEncodingName(), super.getClockRate());

		return codec;
	}

	public DataChannelRegistration()
	{
	}

	public EmptyFunction<DataChannelCodec> getCreateCodecCallback()
	{
		return _createCodecCallback;
	}

	public String getEncodingParameters()
	{
		return null;
	}

	/**
	 * Uses the same key format as DataChannelCodec.getKey, so an encoding name x at 90000 gives
	 * "X:90000" for both.
	 */
	public String getKey()
	{
		return DataChannelCodec.createKey(super.getEncodingName(), super.getClockRate());
	}

	public void setCreateCodecCallback(EmptyFunction<DataChannelCodec> createCodecCallback)
	{
		_createCodecCallback = createCodecCallback;
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
