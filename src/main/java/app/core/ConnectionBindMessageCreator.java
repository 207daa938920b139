/*
 * Builds a STUN connection-bind message from the creation args through STUNMessage when this
 * delegate is asked, and returns null if that throws.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

final public class ConnectionBindMessageCreator extends STUNMessageCreationDelegate {
	@Override
	public STUNMessage createMessage(STUNMessageCreationArgs arg) {
		try
		{
			return STUNMessage.createSTUNConnectionBindMessage(arg);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
