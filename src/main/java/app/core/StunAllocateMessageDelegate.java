/*
 * Delegate that builds a STUN Allocate message from the creation arguments via
 * STUNMessage.createSTUNAllocateMessage.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

/**
 * create a STUN Allocate message
 */
public final class StunAllocateMessageDelegate extends STUNMessageCreationDelegate
{
	@Override
    public STUNMessage createMessage(final STUNMessageCreationArgs args)
	{
        // Any exception is swallowed and null returned, so callers must handle a missing message.
        try
        {
            return STUNMessage.createSTUNAllocateMessage(args);
        }
        catch (Exception e)
        {
            return null;
        }
	}
}
