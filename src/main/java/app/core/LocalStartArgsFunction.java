/*
 * Function that returns a new LocalStartArgs from Serializer.createLocalStartArgs.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.LocalStartArgs;
import fm.icelink.webrtc.Serializer;

/**
 * create an empty local start args
 */
public final class LocalStartArgsFunction extends EmptyFunction
{
	@Override
    public Object invoke()
	{
        return this.createLocalStartArgs();
	}

    public LocalStartArgs createLocalStartArgs()
    {
        try
        {
            // If creation throws, the exception is swallowed and callers receive null, so they
            // must check for it.
            return Serializer.createLocalStartArgs();
        }
        catch (Exception e)
        {
            return null;
        }

    }
}
