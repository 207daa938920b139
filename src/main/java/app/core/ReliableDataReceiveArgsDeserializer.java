/*
 * Forwards each deserialization callback for ReliableDataReceiveArgs to Serializer with the same
 * three arguments; exceptions from Serializer are caught and dropped.
 */
package app.core;

import fm.icelink.webrtc.ReliableDataReceiveArgs;
import fm.icelink.webrtc.Serializer;

public final class ReliableDataReceiveArgsDeserializer extends CallbackBase<ReliableDataReceiveArgs> {

	@Override
	public void onDeserialized(ReliableDataReceiveArgs sender, String callbackName, String responseUuid) {
		try {
			Serializer.deserializeReliableDataReceiveArgsCallback(sender, callbackName, responseUuid);
		} catch (Exception e) {
		}
	}
}
