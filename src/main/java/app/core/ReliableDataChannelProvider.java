/*
 * Function that returns a new ReliableDataChannel from Serializer.createReliableDataChannel.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.ReliableDataChannel;
import fm.icelink.webrtc.Serializer;

/**
 * create an empty reliable data channel
 */
public final class ReliableDataChannelProvider extends EmptyFunction
{
	@Override
    public Object invoke()
	{
        return this.createChannel();
	}

    public ReliableDataChannel createChannel()
    {
        try
        {
            // Any exception during creation is swallowed and null is returned, so callers must
            // handle a null channel.
            return Serializer.createReliableDataChannel();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
