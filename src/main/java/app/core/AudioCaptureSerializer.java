/*
 * Writes AudioCaptureInitializeArgs into a string map through the webrtc Serializer callback, and
 * drops any exception silently, so callers see no failure.
 */
package app.core;

import fm.icelink.webrtc.AudioCaptureInitializeArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

final public class AudioCaptureSerializer extends SerializeCallback<AudioCaptureInitializeArgs>{

	@Override
    public void serialize(AudioCaptureInitializeArgs arg, HashMap<String, String> hash) {
		try
		{
			Serializer.serializeAudioCaptureInitializeArgsCallback(arg, hash);
		}
		catch (Exception ex)
		{
			return;
		}
    }

}
