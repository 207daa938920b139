/*
 * Builds a STUN refresh message from the creation arguments; any exception makes it return null,
 * so callers must expect null.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

public final class RefreshMessageCreator extends STUNMessageCreationDelegate {

	@Override
	public STUNMessage createMessage(STUNMessageCreationArgs en) {
		try {
			return STUNMessage.createSTUNRefreshMessage(en);
		} catch (Exception e) {
			return null;
		}
	}
}
