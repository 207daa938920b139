/*
 * Callback that forwards a LocalStartArgs and two strings to
 * Serializer.deserializeLocalStartArgsCallback, silently swallowing any exception raised during
 * deserialization.
 */
package app.core;

import fm.icelink.webrtc.LocalStartArgs;
import fm.icelink.webrtc.Serializer;

/**
 * intercept callback and "invoke it" via serialization
 */
public final class LocalStartArgsDeserializer extends CallbackBase<LocalStartArgs>
{
	@Override
    public void deserialize(final LocalStartArgs p, final String is, final String ie)
	{
        try
        {
            Serializer.deserializeLocalStartArgsCallback(p, is, ie);
        }
        catch (Exception e)
        {
            // do nothing
        }
	}
}
