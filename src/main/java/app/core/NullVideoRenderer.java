/*
 * Video render provider that accepts every call and does nothing: initialize, render and destroy
 * are empty, and getControl returns null, so no control object is exposed.
 */
package app.core;

import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoRenderInitializeArgs;
import fm.icelink.webrtc.VideoRenderProvider;

public class NullVideoRenderer extends VideoRenderProvider
{
	
	@Override
	public void destroy()
	{
	}
	
	@Override
	public Object getControl()
	{
		return null;
	}
	
	@Override
	public void initialize(VideoRenderInitializeArgs args)
	{
	}
	
	@Override
	public void render(VideoBuffer videoBuffer)
	{
	}

}
