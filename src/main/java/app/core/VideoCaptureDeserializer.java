/*
 * Applies one name/value pair to VideoCaptureInitializeArgs through the webrtc Serializer, and
 * drops any exception silently, so failures go unseen.
 */
package app.core;

import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoCaptureInitializeArgs;

final public class VideoCaptureDeserializer extends CallbackBase<VideoCaptureInitializeArgs>{
	@Override
    public void onDeserialized(VideoCaptureInitializeArgs arg, String name, String value) {
		try
		{
			Serializer.deserializeVideoCaptureInitializeArgsCallback(arg, name, value);
		}
		catch (Exception ex)
		{
			return;
		}
    }
}
