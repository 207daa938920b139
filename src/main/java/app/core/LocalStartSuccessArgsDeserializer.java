/*
 * Callback that forwards a LocalStartSuccessArgs and two strings to
 * Serializer.deserializeLocalStartSuccessArgsCallback, silently swallowing any exception raised
 * during that deserialization.
 */
package app.core;

import fm.icelink.webrtc.LocalStartSuccessArgs;
import fm.icelink.webrtc.Serializer;

/**
 * intercept callback and "invoke it" via serialization
 */
public final class LocalStartSuccessArgsDeserializer extends CallbackBase<LocalStartSuccessArgs>
{
	@Override
    public void deserialize(final LocalStartSuccessArgs p, final String is, final String ie)
	{
        try
        {
            Serializer.deserializeLocalStartSuccessArgsCallback(p, is, ie);
        }
        catch (Exception ignore)
        {
            // do nothing
        }
	}
}
