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
public final class ReliableDataChannelFactory extends EmptyFunction
{
	@Override
    public Object invoke()
	{
        return this.createReliableDataChannel();
	}

    public ReliableDataChannel createReliableDataChannel()
    {
        try
        {
            // Any exception during creation is swallowed and null is returned, so callers must be
            // ready for a null channel.
            return Serializer.createReliableDataChannel();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
