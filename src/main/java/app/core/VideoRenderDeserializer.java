/*
 * Applies one name/value pair to VideoRenderInitializeArgs through the webrtc Serializer, and
 * drops any exception silently, so failures go unseen.
 */
package app.core;

import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoRenderInitializeArgs;

final public class VideoRenderDeserializer extends CallbackBase<VideoRenderInitializeArgs>{
	@Override
    public void onDeserialized(VideoRenderInitializeArgs arg, String name, String value) {
		try
		{
			Serializer.deserializeVideoRenderInitializeArgsCallback(arg, name, value);
		}
		catch (Exception ex)
		{
			return;
		}
    }
}
