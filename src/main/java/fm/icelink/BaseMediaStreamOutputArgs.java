package fm.icelink;

import app.core.StateBase;

/// <summary>
/// Base arguments for media stream output.
/// </summary>
class BaseMediaStreamOutputArgs extends StateBase
{
	// *** Fields ***

	private ICEMediaStream _mediaStream;

	// *** Properties ***

	/// <summary>
	/// Gets the ICE media stream.
	/// </summary>
	public ICEMediaStream getMediaStream()
	{
		return _mediaStream;
	}
	/**
	 * Package-private, so only code in this package can set the stream.
	 */
	void setMediaStream(ICEMediaStream value)
	{
		_mediaStream = value;
	}

	// *** Constructors ***

	public BaseMediaStreamOutputArgs()
	{

	}
}
