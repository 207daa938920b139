/*
 * STUN message creation delegate: createMessage builds a connection-attempt STUNMessage from the
 * creation args and returns null instead of throwing when that factory call fails.
 */
package app.core;

import fm.icelink.STUNMessage;
import fm.icelink.STUNMessageCreationArgs;
import fm.icelink.STUNMessageCreationDelegate;

public final class ConnectionAttemptMessageCreator extends STUNMessageCreationDelegate {
    @Override
    public STUNMessage createMessage(STUNMessageCreationArgs args) {
        STUNMessage retVal;
        try {
            retVal = STUNMessage.createSTUNConnectionAttemptMessage(args);
        }
        catch (Exception __er) {
            retVal = null;
        }
        return retVal;
    }
} // ConnectionAttemptMessageCreator
