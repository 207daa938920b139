/*
 * Forwards each deserialization callback for a ReliableDataChannel to Serializer with the same
 * arguments; exceptions from Serializer are caught and dropped.
 */
package app.core;

import fm.icelink.webrtc.ReliableDataChannel;
import fm.icelink.webrtc.Serializer;

public final class ReliableDataChannelDeserializer extends CallbackBase<ReliableDataChannel> {

	@Override
	public void onDeserialized(ReliableDataChannel sender, String callbackName, String responseUuid) {
		try {
			Serializer.deserializeReliableDataChannelCallback(sender, callbackName, responseUuid);
		} catch (Exception e) {
		}
	}
}
