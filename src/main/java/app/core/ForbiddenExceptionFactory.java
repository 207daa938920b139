/*
 * Builds a STUN forbidden exception from the creation args for the library's delegate hook, and
 * returns null instead of throwing if building fails.
 */
package app.core;

import fm.icelink.STUNException;
import fm.icelink.STUNExceptionCreationArgs;
import fm.icelink.STUNExceptionCreationDelegate;

public final class ForbiddenExceptionFactory extends STUNExceptionCreationDelegate
{
	
	@Override
	public STUNException invoke(STUNExceptionCreationArgs args)
	{
		try {
			STUNException stunException = STUNException.createSTUNForbiddenException(args);
			return stunException;
		}
		catch (Exception e) {
			return null;
		}
	}

}
