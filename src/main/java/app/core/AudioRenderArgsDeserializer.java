/*
 * Applies one key/value pair to audio render initialization args through the library serializer,
 * silently ignoring any exception it throws.
 */
package app.core;

import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.Serializer;

public final class AudioRenderArgsDeserializer extends CallbackBase<AudioRenderInitializeArgs> {
	@Override
 	public void onDeserialized(AudioRenderInitializeArgs renderArgs, String key, String value) {
		try {
			Serializer.deserializeAudioRenderInitializeArgsCallback(renderArgs, key, value);
		}
		catch (Exception ex) {
		}
 	}
}
