/*
 * Writes video render initialization args into a string dictionary through the library serializer;
 * any exception is swallowed, so the dictionary may be left partly filled.
 */
package app.core;

import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoRenderInitializeArgs;

import java.util.HashMap;

public final class VideoRenderArgsSerializer extends SerializeCallback<VideoRenderInitializeArgs> { 
	@Override
 	public void serialize(VideoRenderInitializeArgs renderArgs, HashMap<String, String> dictionary) {
		try {
			Serializer.serializeVideoRenderInitializeArgsCallback(renderArgs, dictionary);
		}
		catch (Exception ex) {
		}
 	}
}
