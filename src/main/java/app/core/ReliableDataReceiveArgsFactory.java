/*
 * Supplies ReliableDataReceiveArgs created by Serializer through the no-argument invoke.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.ReliableDataReceiveArgs;
import fm.icelink.webrtc.Serializer;

public final class ReliableDataReceiveArgsFactory extends EmptyFunction {

	@Override
	public Object invoke() {
		return createArgs();
	}

	public ReliableDataReceiveArgs createArgs() {
		try {
			// Any exception yields null instead.
			return Serializer.createReliableDataReceiveArgs();
		} catch (Exception e) {
			return null;
		}
	}
}
