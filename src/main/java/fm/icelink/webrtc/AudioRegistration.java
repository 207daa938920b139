/*
 * Describes one audio codec by encoding name, clock rate and channels, and builds initialized
 * codecs through a supplied factory callback.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

import app.core.IntegerFormatter;

class AudioRegistration extends Registration
{
	private EmptyFunction<AudioCodec> _createCodecCallback;

	private int _channels;

	public AudioRegistration()
	{
	}

	/**
	 * Gets a new codec from the callback and initializes it with this registration's clock rate
	 * and channels. The codec is returned even if initialize returns false.
	 */
	public AudioCodec createCodec(CodecUsage usage, Conference conference, Link link, String encodingName, Object configuration) throws Exception
	{
		AudioCodec result;
		result = getCreateCodecCallback().invoke();
		result.initialize(usage, conference, link, encodingName, configuration, super.getEncodingName(), super.getClockRate(), getChannels());
		return result;
	}

	public int getChannels()
	{
		return _channels;
	}

	public EmptyFunction<AudioCodec> getCreateCodecCallback()
	{
		return _createCodecCallback;
	}

	/**
	 * Gives the channel count as text only above one channel, e.g. "2"; mono gives null.
	 */
	public String getEncodingParameters()
	{
		if (getChannels() > 1)
		{
			return IntegerFormatter.integerToString(getChannels());
		}
		else
		{
			return null;
		}
	}

	public String getKey()
	{
		return AudioCodec.createKey(super.getEncodingName(), super.getClockRate(), getChannels());
	}

	public void setChannels(int value)
	{
		_channels = value;
	}

	public void setCreateCodecCallback(EmptyFunction<AudioCodec> value)
	{
		_createCodecCallback = value;
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
