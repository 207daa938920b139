/*
 * Audio render provider whose initialize, render and destroy methods are all empty, so any audio
 * buffer passed to it is dropped.
 */
package app.core;

import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.AudioRenderProvider;

public class NullAudioRenderer extends AudioRenderProvider
{
	
	@Override
	public void destroy()
	{
	}
	
	@Override
	public void initialize(AudioRenderInitializeArgs args)
	{
	}
	
	@Override
	public void render(AudioBuffer audioBuffer)
	{
	}

}
