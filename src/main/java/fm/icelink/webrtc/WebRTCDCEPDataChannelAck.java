package fm.icelink.webrtc;

/**
 * A DCEP acknowledgement, message type 4, which serializes to just its type byte.
 */
class WebRTCDCEPDataChannelAck extends WebRTCDCEPMessage {

    public static byte[] serialize(WebRTCDCEPDataChannelAck ack) {
        byte[] bytes = new byte[1];
        bytes[0] = ack.getMessageType();

        return bytes;
    }

    @Override
    public byte[] getBytes() {
        return WebRTCDCEPDataChannelAck.serialize(this);
    }

    /**
     * The payload's contents are not read; the caller has already matched the type byte.
     */
    public static WebRTCDCEPDataChannelAck fromBytes(byte[] bytes) {
        WebRTCDCEPDataChannelAck ack = new WebRTCDCEPDataChannelAck();
        return ack;
    }

    public WebRTCDCEPDataChannelAck() {
        super.__messageType = 4;
    }

}
