package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

/**
 * Builds a STUN binding message; any creation failure returns null instead of throwing.
 */
final public class BindingMessageCreator extends STUNMessageCreationDelegate {
	@Override
	public STUNMessage createMessage(STUNMessageCreationArgs arg) {
		try
		{
			return STUNMessage.createSTUNBindingMessage(arg);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
