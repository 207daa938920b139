package app.core;

import fm.icelink.STUNException;
import fm.icelink.STUNExceptionCreationArgs;
import fm.icelink.STUNExceptionCreationDelegate;

/**
 * Delegate that creates a STUN allocation-quota-reached exception.
 */
public final class AllocationQuotaExceptionDelegate extends STUNExceptionCreationDelegate {
    /**
     * Initializes a new instance of the class.
     */
    public AllocationQuotaExceptionDelegate()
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
            return STUNException.createSTUNAllocationQuotaReachedException(args);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
