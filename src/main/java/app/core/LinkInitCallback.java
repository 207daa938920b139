/*
 * Fills LinkInitArgs from two strings through Serializer, swallowing any exception that call
 * throws.
 */
package app.core;

import fm.icelink.LinkInitArgs;
import fm.icelink.Serializer;

public final class LinkInitCallback extends CallbackBase<LinkInitArgs> {
	@Override
	public void deserialize(final LinkInitArgs e, final String s, final String s2) {
		try {
			Serializer.deserializeLinkInitArgsCallback(e, s, s2);
		} catch (Exception e2) {

		}
	}
}
