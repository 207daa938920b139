/*
 * Writes video capture initialization args into a string dictionary through the library
 * serializer; any exception is swallowed, so the dictionary may be left partly filled.
 */
package app.core;

import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoCaptureInitializeArgs;

import java.util.HashMap;

public final class VideoCaptureArgsSerializer extends SerializeCallback<VideoCaptureInitializeArgs> { 
	@Override
 	public void serialize(VideoCaptureInitializeArgs captureArgs, HashMap<String, String> dictionary) {
		try {
			Serializer.serializeVideoCaptureInitializeArgsCallback(captureArgs, dictionary);
		}
		catch (Exception ex) {
		}
 	} 	
}
