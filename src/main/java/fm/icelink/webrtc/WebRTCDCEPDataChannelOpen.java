package fm.icelink.webrtc;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.CryptoProvider;

/**
 * DCEP DATA_CHANNEL_OPEN: message type 3, the channel type, a 16-bit priority, a 32-bit
 * reliability parameter, the 16-bit lengths of the label and of the protocol, then both in UTF-8.
 * Priority and reliability parameter are written as 0 and ignored when read.
 */
class WebRTCDCEPDataChannelOpen extends WebRTCDCEPMessage
{
    private byte _channelType;
    private String _label;
    private String _protocol;

    public byte getChannelType()
    {
        return _channelType;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getProtocol()
    {
        return _protocol;
    }

    @Override
    public byte[] getBytes()
    {
        byte[] label = CryptoProvider.getInstance().getBytes(getLabel());
        byte[] protocol = CryptoProvider.getInstance().getBytes(getProtocol());

        ByteCollection bytes = new ByteCollection();
        bytes.add(getMessageType());
        bytes.add(getChannelType());
        bytes.addRange(ByteUtils.intToShortNativeBytes(0));
        bytes.addRange(ByteUtils.longToIntNativeBytes(0));
        bytes.addRange(ByteUtils.intToShortNativeBytes(ArrayUtil.lengthOf(label)));
        bytes.addRange(ByteUtils.intToShortNativeBytes(ArrayUtil.lengthOf(protocol)));
        bytes.addRange(label);
        bytes.addRange(protocol);

        return bytes.toArray();
    }

    /**
     * bytes starts at the message type. Lengths that run past the end yield null.
     */
    public static WebRTCDCEPDataChannelOpen parseBytes(byte[] bytes)
    {
        try
        {
            int labelLength = ByteUtils.nativeBytesToUnsignedShort(bytes, 8);
            int protocolLength = ByteUtils.nativeBytesToUnsignedShort(bytes, 10);

            if (12 + labelLength + protocolLength > ArrayUtil.lengthOf(bytes))
            {
                return null;
            }

            String label = CryptoProvider.getInstance().getString(bytes, 12, labelLength);
            String protocol = CryptoProvider.getInstance().getString(bytes, 12 + labelLength, protocolLength);

            return new WebRTCDCEPDataChannelOpen(bytes[1], label, protocol);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * A null label or protocol is taken as empty.
     */
    public WebRTCDCEPDataChannelOpen(byte channelType, String label, String protocol)
    {
        super.__messageType = 3;

        _channelType = channelType;
        _label = (label == null) ? "" : label;
        _protocol = (protocol == null) ? "" : protocol;
    }
}
