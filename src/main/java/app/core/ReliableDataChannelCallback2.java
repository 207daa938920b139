/*
 * Callback that forwards a ReliableDataChannel and two strings to
 * Serializer.deserializeReliableDataChannelCallback, silently swallowing any exception raised
 * during that deserialization.
 */
package app.core;

import fm.icelink.webrtc.ReliableDataChannel;
import fm.icelink.webrtc.Serializer;

/**
 * intercept callback and "invoke it" via serialization
 */
public final class ReliableDataChannelCallback2 extends CallbackBase<ReliableDataChannel>
{
	@Override
    public void deserialize(final ReliableDataChannel p, final String is, final String ie)
	{
        try
        {
            Serializer.deserializeReliableDataChannelCallback(p, is, ie);
        }
        catch (Exception e)
        {
            // do nothing
        }
	}
}
