/*
 * Supplies an AcceptArgs from the library Serializer when invoked as a no-argument function, and
 * yields null if creation throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.AcceptArgs;
import fm.icelink.Serializer;

final public class AcceptArgsFactory extends EmptyFunction {
	@Override
	public Object invoke()
	{
		return createAcceptArgs();
	}

	public AcceptArgs createAcceptArgs() {
		try
		{
			return Serializer.acceptAcceptArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
