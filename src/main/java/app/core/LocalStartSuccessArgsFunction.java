/*
 * Function that returns a new LocalStartSuccessArgs from Serializer.createLocalStartSuccessArgs.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.LocalStartSuccessArgs;
import fm.icelink.webrtc.Serializer;

/**
 * create an empty local callback args
 */
public final class LocalStartSuccessArgsFunction extends EmptyFunction
{
	@Override
    public Object invoke()
	{
        return this.createLocalStartSuccessArgs();
	}

    public LocalStartSuccessArgs createLocalStartSuccessArgs()
    {
        try
        {
            // Any exception during creation is swallowed and null is returned instead, so callers
            // must handle a null result.
            return Serializer.createLocalStartSuccessArgs();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
