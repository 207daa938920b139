package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/**
 * A message received on a reliable data channel: text in DataString or binary in DataBytes.
 */
public class ReliableDataReceiveArgs extends BaseLinkArgs
{
    private ReliableDataChannel _channel;
    private String _dataString;
    private byte[] _dataBytes;

    /**
     * The channel the message came on.
     */
    public ReliableDataChannel getChannel()
    {
        return _channel;
    }

    public void setChannel(ReliableDataChannel value)
    {
        _channel = value;
    }

    /**
     * The text received, or null for a binary message.
     */
    public String getDataString()
    {
        return _dataString;
    }

    public void setDataString(String value)
    {
        _dataString = value;
    }

    /**
     * The bytes received, or null for a text message.
     */
    public byte[] getDataBytes()
    {
        return _dataBytes;
    }

    public void setDataBytes(byte[] value)
    {
        _dataBytes = value;
    }
}
