package fm.icelink.webrtc;

/**
 * Arguments for the audio render provider muted event.
 */
public class AudioRenderMutedArgs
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
