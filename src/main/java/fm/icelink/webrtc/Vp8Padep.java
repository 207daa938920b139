/*
 * Converts between VP8 frames and RTP packets. depacketize hands each RTP packet to an
 * accumulator, which returns a whole frame once it can be built and null otherwise. A key frame
 * clears the sequence-numbering-violated flag. Any other completed frame first triggers removal of
 * aged partial frames, and the flag is set if any were dropped. packetize splits a frame into VP8
 * packets and wraps each in an RTPPacket, all sharing one timestamp.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.IntegerFormatter;

public class Vp8Padep extends VideoPadep {

    private Vp8Accumulator _accumulator;

    @Override
    public byte[] depacketize(RTPPacket packet) {
        try {
            byte[] buffer = this._accumulator.add(packet);
            // A null buffer means no frame is finished yet; it is returned as null and nothing is
            // cleared.
            if (buffer != null) {
                if (Vp8Padep.isKeyFrame(buffer)) {
                    this.setSequenceNumberingViolated(false);
                    return buffer;
                }

                // Runs only for non-key frames, since the key-frame branch returns first.
                int cleared = this._accumulator.clearAged();
                if (cleared > 0) {
                    String[] args = (String[]) Array.newInstance(Class.forName(Vp8Padep.decodeString(0, 0, 0).intern()), 1);
                    args[0] = IntegerFormatter.integerToString(cleared);
                    AppLog.debugFormat("{0} VP8 packet(s) could not be reassembled and were discarded.", args);
                    // Stays set until the next key frame arrives.
                    this.setSequenceNumberingViolated(true);
                }
            }

            return buffer;
        }
        catch (Throwable thrown) {
            // Passes any throwable, checked ones included, to the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    private boolean _sequenceNumberingViolated;

    public boolean getSequenceNumberingViolated() {
        return this._sequenceNumberingViolated;
    }

    public static boolean isKeyFrame(byte[] buffer) {
        // Bit 0 of the first payload byte is clear on a key frame: a first byte of 0x10 gives
        // true, 0x31 gives false. Null or empty input gives false.
        return buffer != null && ArrayUtil.lengthOf(buffer) > 0 && (((int)buffer[0] & 1) == 0);
    }

    @Override
    public RTPPacket[] packetize(byte[] buffer, int bufferLength) {
        try {
            Vp8Packet[] packets = Vp8Packet.packetize(buffer);
            RTPPacket[] rtpPackets = new RTPPacket[ArrayUtil.lengthOf(packets)];

            // Fetched once per frame, so every packet of the frame carries the same timestamp.
            long t = super.getNextTimestamp(bufferLength);
            for (int i = 0; i < ArrayUtil.lengthOf(packets); i++) {
                Vp8Packet vp8Packet = packets[i];
                RTPPacket rtpPacket = new RTPPacket(vp8Packet.getBytes());
                // Only the final packet gets the marker; a frame that fits in one packet sets it
                // on that packet.
                rtpPacket.setMarker(i == ArrayUtil.lengthOf(packets) - 1);
                rtpPacket.setTimestamp(t);

                rtpPackets[i] = rtpPacket;
            }

            return rtpPackets;
        }
        catch (Exception ex) {
            AppLog.errorWithException("Could not packetize VP8 frame.", ex);
            // Any failure is logged and reported as a null result rather than thrown.
            return null;
        }
    }

    private void setSequenceNumberingViolated(boolean value) {
        this._sequenceNumberingViolated = value;
    }

    public Vp8Padep() {
        this._accumulator = new Vp8Accumulator();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeString(int g, int o, int d) {
        final int tg = 16 - o * 3;
        final byte[] keyData = encodedBytes;
        int ki = 4 - g * 4;
        int key = 106 - d * 2;
        int i = 0;
        byte[] ta = new byte[tg];
        final int tc = tg - 1;
        if (keyData == null) {
            int start = ki;
            ki++;
            key = start + tc + 2;
        }
        while (true) {
            ta[i] = (byte)key;
            if (i++ == tc) {
                return new String(ta, 0);
            }
            byte b = keyData[ki];
            ki++;
            key = key + b + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final byte[] encodedBytes = {33, -125, -62, -39, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3,
            -9};

    private static int decodeSeed = 68;

}
