/*
 * Carries the settings handed to an audio capture provider when it is initialized: the device and
 * video device numbers, audio clock rate and channels, video size and frame rate, and the local
 * stream. It converts itself to and from JSON through Serializer.
 * AudioCaptureProvider.initializeInternal copies the device number, clock rate and channels from
 * these args before calling initialize.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;

import app.core.SerializableBase;

public class AudioCaptureInitializeArgs extends SerializableBase
{
	/**
	 * Deserializes through the shared Serializer, and the static and instance toJson methods do
	 * the reverse.
	 */
	public static AudioCaptureInitializeArgs fromJson(String json)
	{
		return Serializer.deserializeAudioCaptureInitializeArgs(json);
	}
	
	private NullableInteger _deviceNumber;
	public NullableInteger getDeviceNumber()
	{
		return _deviceNumber;
	}
	public void setDeviceNumber(NullableInteger value)
	{
		_deviceNumber = value;
	}
	
	private int _clockRate;
	public int getClockRate()
	{
		return _clockRate;
	}
	public void setClockRate(int value)
	{
		_clockRate = value;
	}
	
	private int _channels;
	public int getChannels()
	{
		return _channels;
	}
	public void setChannels(int value)
	{
		_channels = value;
	}
	
	private boolean _video;
	public boolean getVideo()
	{
		return _video;
	}
	public void setVideo(boolean value)
	{
		_video = value;
	}
	
	private int _videoWidth;
	public int getVideoWidth()
	{
		return _videoWidth;
	}
	public void setVideoWidth(int value)
	{
		_videoWidth = value;
	}
	
	private int _videoHeight;
	public int getVideoHeight()
	{
		return _videoHeight;
	}
	public void setVideoHeight(int value)
	{
		_videoHeight = value;
	}
	
	private int _videoFrameRate;
	public int getVideoFrameRate()
	{
		return _videoFrameRate;
	}
	public void setVideoFrameRate(int value)
	{
		_videoFrameRate = value;
	}
	
	private NullableInteger _videoDeviceNumber;
	public NullableInteger getVideoDeviceNumber()
	{
		return _videoDeviceNumber;
	}
	public void setVideoDeviceNumber(NullableInteger value)
	{
		_videoDeviceNumber = value;
	}
	
	private int _videoClockRate;
	public int getVideoClockRate()
	{
		return _videoClockRate;
	}
	public void setVideoClockRate(int value)
	{
		_videoClockRate = value;
	}

	private LocalMediaStream _localStream;
	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}
	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}
	
	public static String toJson(AudioCaptureInitializeArgs instance)
	{
		return Serializer.serializeAudioCaptureInitializeArgs(instance);
	}

	/**
	 * Both device numbers start as new NullableInteger objects instead of null, so their getters
	 * return a non-null object even when never set.
	 */
	public AudioCaptureInitializeArgs()
	{
		_deviceNumber = new NullableInteger();
		_videoDeviceNumber = new NullableInteger();
	}
	
	/**
	 * Delegates to the static toJson, which passes this instance to Serializer.
	 */
	public String toJson()
	{
		return toJson(this);
	}
}
