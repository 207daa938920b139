package fm.icelink.webrtc;

import app.core.SerializableBase;

/** AudioRenderProvider.initialize event arguments. */
public class AudioRenderInitializeArgs extends SerializableBase
{
	/**
	 * Converts JSON into an object.
	 * @param json The JSON.
	 * @return An object.
	 */
	public static AudioRenderInitializeArgs fromJson(String json)
	{
		// Clock rate and channels are read once, by AudioRenderProvider.initializeInternal.
		// Changing them later does not affect a provider that is already initialized.
		return Serializer.deserializeAudioRenderInitializeArgs(json);
	}

	private LocalMediaStream _localStream;
	private MediaStream _remoteStream;
	private int _clockRate;
	private int _channels;

	public int getChannels()
	{
		return _channels;
	}

	public int getClockRate()
	{
		return _clockRate;
	}

	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}

	public MediaStream getRemoteStream()
	{
		return _remoteStream;
	}

	public void setChannels(int value)
	{
		_channels = value;
	}

	public void setClockRate(int value)
	{
		_clockRate = value;
	}

	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}

	public void setRemoteStream(MediaStream value)
	{
		_remoteStream = value;
	}

	/**
	 * Converts this object into JSON.
	 * @return JSON.
	 */
	public String toJson()
	{
		return toJson(this);
	}

	/**
	 * Converts an object into JSON.
	 * @param value An object.
	 * @return JSON.
	 */
	public static String toJson(AudioRenderInitializeArgs value)
	{
		return Serializer.serializeAudioRenderInitializeArgs(value);
	}

	public AudioRenderInitializeArgs()
	{
	}
}
