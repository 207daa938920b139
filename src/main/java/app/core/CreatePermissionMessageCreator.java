package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

/**
 * Builds a STUN create-permission message; any creation failure returns null instead of throwing.
 */
final public class CreatePermissionMessageCreator extends STUNMessageCreationDelegate {
	@Override
	public STUNMessage createMessage(STUNMessageCreationArgs arg) {
		try
		{
			return STUNMessage.createSTUNCreatePermissionMessage(arg);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
