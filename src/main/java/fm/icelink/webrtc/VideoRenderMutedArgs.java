package fm.icelink.webrtc;

/**
 * Arguments for the video render provider muted event.
 */
public class VideoRenderMutedArgs
{
	private VideoRenderProvider _renderProvider;

	public VideoRenderProvider getRenderProvider()
	{
		return _renderProvider;
	}

	public void setRenderProvider(VideoRenderProvider value)
	{
		_renderProvider = value;
	}
}
