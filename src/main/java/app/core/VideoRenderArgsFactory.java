/*
 * Supplies a new VideoRenderInitializeArgs from the webrtc Serializer when invoked as a
 * no-argument function, and yields null if creation throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoRenderInitializeArgs;

final public class VideoRenderArgsFactory extends EmptyFunction {
	@Override
	public Object invoke()
	{
		return createVideoRenderArgs();
	}

	public VideoRenderInitializeArgs createVideoRenderArgs() {
		try
		{
			return Serializer.createVideoRenderInitializeArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
