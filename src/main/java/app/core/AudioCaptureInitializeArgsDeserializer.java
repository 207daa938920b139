/*
 * Passes each deserialization callback for AudioCaptureInitializeArgs straight to the matching
 * Serializer method with the same three arguments.
 */
package app.core;

import fm.icelink.webrtc.AudioCaptureInitializeArgs;
import fm.icelink.webrtc.Serializer;

public final class AudioCaptureInitializeArgsDeserializer extends CallbackBase<AudioCaptureInitializeArgs> {

	@Override
	public void onDeserialized(AudioCaptureInitializeArgs sender, String callbackName, String responseUuid) {
		// Exceptions from Serializer are caught and dropped here.
		try {
			Serializer.deserializeAudioCaptureInitializeArgsCallback(sender, callbackName, responseUuid);
		} catch (Exception e) {
		}
	}
}
