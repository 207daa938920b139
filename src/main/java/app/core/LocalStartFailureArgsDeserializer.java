/*
 * Callback that forwards a LocalStartFailureArgs and two strings to
 * Serializer.deserializeLocalStartFailureArgsCallback, silently swallowing any exception raised
 * during deserialization.
 */
package app.core;

import fm.icelink.webrtc.LocalStartFailureArgs;
import fm.icelink.webrtc.Serializer;

/**
 * intercept callback and "invoke it" via serialization
 */
public final class LocalStartFailureArgsDeserializer extends CallbackBase<LocalStartFailureArgs>
{
	@Override
    public void deserialize(final LocalStartFailureArgs p, final String is, final String ie)
	{
        try
        {
            Serializer.deserializeLocalStartFailureArgsCallback(p, is, ie);
        }
        catch (Exception e)
        {
            // do nothing
        }
	}
}
