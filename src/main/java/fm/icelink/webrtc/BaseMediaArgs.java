package fm.icelink.webrtc;

import fm.NullableInteger;

import app.core.StateBase;

/** The BaseMediaArgs contains parameter information common to configuring audio and video capture
	devices. */
public class BaseMediaArgs extends StateBase
{
	private boolean _audio;
	private boolean _video;
	/**
	 * The constructor replaces these with instances built from null, so both device numbers start
	 * without a value.
	 */
	private NullableInteger _audioDeviceNumber = new NullableInteger();
	private NullableInteger _videoDeviceNumber = new NullableInteger();
	/**
	 * Video width, height and frame rate default to 0, and audio and video default to false, until
	 * they are set.
	 */
	private int _videoWidth;
	private int _videoHeight;
	private int _videoFrameRate;

	/** Create a new instance of the BaseMediaArgs class. */
	public BaseMediaArgs()
	{
		super();
		setAudioDeviceNumber(new NullableInteger(null));
		setVideoDeviceNumber(new NullableInteger(null));
	}

	/** Determines whether we want to capture or render audio. */
	public boolean getAudio()
	{
		return _audio;
	}

	/** The desired audio capture device number. */
	public NullableInteger getAudioDeviceNumber()
	{
		return _audioDeviceNumber;
	}

	/** Determines whether we want to capture or render video. */
	public boolean getVideo()
	{
		return _video;
	}

	/** The desired video capture device number. */
	public NullableInteger getVideoDeviceNumber()
	{
		return _videoDeviceNumber;
	}

	/** The desired video capture frame rate. */
	public int getVideoFrameRate()
	{
		return _videoFrameRate;
	}

	/** The desired video capture height. */
	public int getVideoHeight()
	{
		return _videoHeight;
	}

	/** The desired video capture width. */
	public int getVideoWidth()
	{
		return _videoWidth;
	}

	/** Determines whether we want to capture or render audio. */
	public void setAudio(boolean value)
	{
		_audio = value;
	}

	/** The desired audio capture device number. */
	public void setAudioDeviceNumber(NullableInteger value)
	{
		_audioDeviceNumber = value;
	}

	/** Determines whether we want to capture or render video. */
	public void setVideo(boolean value)
	{
		_video = value;
	}

	/** The desired video capture device number. */
	public void setVideoDeviceNumber(NullableInteger value)
	{
		_videoDeviceNumber = value;
	}

	/** The desired video capture frame rate. */
	public void setVideoFrameRate(int value)
	{
		_videoFrameRate = value;
	}

	/** The desired video capture height. */
	public void setVideoHeight(int value)
	{
		_videoHeight = value;
	}

	/** The desired video capture width. */
	public void setVideoWidth(int value)
	{
		_videoWidth = value;
	}
}
