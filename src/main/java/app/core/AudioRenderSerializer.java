/*
 * Writes AudioRenderInitializeArgs into a string map through the webrtc Serializer callback, and
 * drops any exception silently, so callers see no failure.
 */
package app.core;

import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

final public class AudioRenderSerializer extends SerializeCallback<AudioRenderInitializeArgs>{

	@Override
    public void serialize(AudioRenderInitializeArgs arg, HashMap<String, String> hash) {
		try
		{
			Serializer.serializeAudioRenderInitializeArgsCallback(arg, hash);
		}
		catch (Exception ex)
		{
			return;
		}
    }

}
