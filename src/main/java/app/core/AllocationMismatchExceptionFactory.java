/*
 * Builds a STUN allocation-mismatch exception from the creation args for the library's delegate
 * hook, and returns null instead of throwing if building fails.
 */
package app.core;

import fm.icelink.STUNException;
import fm.icelink.STUNExceptionCreationArgs;
import fm.icelink.STUNExceptionCreationDelegate;

public final class AllocationMismatchExceptionFactory extends STUNExceptionCreationDelegate
{
	
	@Override
	public STUNException invoke(STUNExceptionCreationArgs args)
	{
		try {
			STUNException stunException = STUNException.createSTUNAllocationMismatchException(args);
			return stunException;
		}
		catch (Exception e) {
			return null;
		}
	}

}
