/*
 * Function that returns a new LocalStartFailureArgs from Serializer.createLocalStartFailureArgs.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.LocalStartFailureArgs;
import fm.icelink.webrtc.Serializer;

/**
 * create an empty local callback args
 */
public final class LocalStartFailureArgsFunction extends EmptyFunction
{
	@Override
    public Object invoke()
	{
        return this.createLocalStartFailureArgs();
	}

    public LocalStartFailureArgs createLocalStartFailureArgs()
    {
        try
        {
            // Any exception during creation is swallowed and null is returned instead, so callers
            // must handle a null result.
            return Serializer.createLocalStartFailureArgs();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
