package fm.icelink.webrtc;

import app.core.AppLog;
import app.core.ArrayUtil;

/**
 * Base for DCEP messages, holding the type byte. parseBytes copies the buffer from offset to the
 * end and dispatches on the first byte: 3 gives an open message, 4 an acknowledgement.
 */
abstract class WebRTCDCEPMessage {

    byte __messageType;

    public byte getMessageType() {
        return this.__messageType;
    }

    public abstract byte[] getBytes();

    public static WebRTCDCEPMessage parseBytes(byte[] buffer, int offset) {
        byte[] payload;
        try {
            // Buffer length 10 with offset 4 gives a 6-byte payload; an offset past the end gives
            // a negative size, which the catch turns into null.
            payload = new byte[ArrayUtil.lengthOf(buffer) - offset];
            for (int i = 0; i < ArrayUtil.lengthOf(payload); i++) {
                payload[i] = buffer[offset + i];
            }
        }
        catch (Exception ex) {
            AppLog.error("WebRTC: could not read DCEP message");
            return null;
        }

        // An offset equal to the buffer length yields an empty payload and is rejected here.
        if (ArrayUtil.lengthOf(payload) == 0) {
            AppLog.error("WebRTC: could not read DCEP message");
            return null;
        }

        if (payload[0] == 3) {
            return WebRTCDCEPDataChannelOpen.parseBytes(payload);
        }
        else if (payload[0] == 4) {
            return WebRTCDCEPDataChannelAck.fromBytes(payload);
        }

        // Any other type byte returns null without logging.
        return null;
    }

    protected WebRTCDCEPMessage() {
    }

}
