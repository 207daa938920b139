package app.core;

import fm.icelink.STUNException;
import fm.icelink.STUNExceptionCreationArgs;
import fm.icelink.STUNExceptionCreationDelegate;

/**
 * Delegate that creates a STUN connection-already-exists exception.
 */
public final class ConnectionAlreadyExistsExceptionDelegate extends STUNExceptionCreationDelegate {
    /**
     * Initializes a new instance of the class.
     */
    public ConnectionAlreadyExistsExceptionDelegate()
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
        // Any failure creating the exception returns null instead of propagating, so callers must
        // treat null as a failed creation.
        try {
            return STUNException.createSTUNConnectionAlreadyExistsException(args);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
