package fm.icelink.webrtc;

/**
 * Arguments for the audio render provider unmuted event.
 */
public class AudioRenderUnmutedArgs
{
	private AudioRenderProvider _renderProvider;

	public AudioRenderProvider getRenderProvider()
	{
		return _renderProvider;
	}

	public void setRenderProvider(AudioRenderProvider value)
	{
		_renderProvider = value;
	}
}
