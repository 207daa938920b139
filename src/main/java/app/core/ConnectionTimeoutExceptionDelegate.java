package app.core;

import fm.icelink.STUNException;
import fm.icelink.STUNExceptionCreationArgs;
import fm.icelink.STUNExceptionCreationDelegate;

/**
 * Delegate that creates a STUN connection-timeout-or-failure exception.
 */
public final class ConnectionTimeoutExceptionDelegate extends STUNExceptionCreationDelegate {
    /**
     * Initializes a new instance of the class.
     */
    public ConnectionTimeoutExceptionDelegate()
    {
        super();
    }
    /**
     * Invokes the delegate.
     * @param args The exception creation arguments.
     * @return The exception object, or null if it could not be created.
     */
    @Override
    public STUNException invoke(STUNExceptionCreationArgs args)
    {
        try {
            // Any failure creating the exception returns null instead of propagating, so callers
            // must treat null as a failed creation.
            return STUNException.createSTUNConnectionTimeoutOrFailureException(args);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
