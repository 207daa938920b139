// Stand-in for libvpx's Java binding (com.google.libvpx, outside code): the VP8 encoder. Key frames
// come from jcodec's pure-Java VP8 encoder (org.jcodec:jcodec), which codes pictures whole, with no
// motion; so a key frame is written for the first frame, on VPX_EFLAG_FORCE_KF and whenever the
// picture changes, and a picture equal to the last one becomes an inter frame that repeats the last
// frame (Vp8RepeatFrame).
package com.google.libvpx;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.jcodec.codecs.vpx.VP8Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class LibVpxEnc {
    /** Planar Y, U, V. */
    public static final long FOURCC_I420 = 0x30323449L;
    /** Y, then interleaved V and U (Android's camera format). */
    public static final long FOURCC_NV21 = 0x3132564EL;
    /** Flag of encodeFrame: make this frame a key frame. */
    public static final long VPX_EFLAG_FORCE_KF = 1;

    /** jcodec's fixed quantizer index (0 finest to 127 coarsest). */
    private static final int Quantizer = 12;

    private final int width;
    private final int height;
    private VP8Encoder encoder;
    private Picture picture;
    /** The last key frame's picture; null before the first. */
    private Picture lastPicture;
    private ByteBuffer output;

    public LibVpxEnc(LibVpxEncConfig config) throws LibVpxException {
        width = config.getWidth();
        height = config.getHeight();
        encoder = VP8Encoder.createVP8Encoder(Quantizer);
        picture = Picture.create(width, height, ColorSpace.YUV420J);
        output = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
    }

    /**
     * Encodes one frame of the configured size, laid out as fourcc says (rows packed, no padding).
     */
    public ArrayList<VpxCodecCxPkt> encodeFrame(byte[] frame, long fourcc, long flags) throws LibVpxException {
        if (encoder == null) {
            throw new LibVpxException("The encoder is closed.");
        }
        int chromaWidth = picture.getPlaneWidth(1);
        int chromaSize = chromaWidth * picture.getPlaneHeight(1);
        int lumaSize = width * height;
        if (frame == null || frame.length < lumaSize + 2 * chromaSize) {
            throw new LibVpxException("The frame is smaller than " + width + "x" + height + ".");
        }
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        // jcodec holds samples less 128.
        for (int i = 0; i < lumaSize; i++) {
            y[i] = (byte) ((frame[i] & 0xFF) - 128);
        }
        if (fourcc == FOURCC_I420) {
            for (int i = 0; i < chromaSize; i++) {
                u[i] = (byte) ((frame[lumaSize + i] & 0xFF) - 128);
                v[i] = (byte) ((frame[lumaSize + chromaSize + i] & 0xFF) - 128);
            }
        } else if (fourcc == FOURCC_NV21) {
            for (int i = 0; i < chromaSize; i++) {
                v[i] = (byte) ((frame[lumaSize + 2 * i] & 0xFF) - 128);
                u[i] = (byte) ((frame[lumaSize + 2 * i + 1] & 0xFF) - 128);
            }
        } else {
            throw new LibVpxException("Unsupported fourcc " + Long.toHexString(fourcc) + ".");
        }

        boolean repeat = (flags & VPX_EFLAG_FORCE_KF) == 0 && lastPicture != null
                && Arrays.equals(y, lastPicture.getPlaneData(0))
                && Arrays.equals(u, lastPicture.getPlaneData(1))
                && Arrays.equals(v, lastPicture.getPlaneData(2));
        byte[] encoded;
        if (repeat) {
            encoded = Vp8RepeatFrame.write(width, height);
        } else {
            output.clear();
            ByteBuffer data = encoder.encodeFrame(picture, output).getData();
            encoded = new byte[data.remaining()];
            data.get(encoded);
            Picture swap = lastPicture != null ? lastPicture : Picture.create(width, height, ColorSpace.YUV420J);
            lastPicture = picture;
            picture = swap;
        }
        ArrayList<VpxCodecCxPkt> packets = new ArrayList<VpxCodecCxPkt>();
        packets.add(new VpxCodecCxPkt(encoded));
        return packets;
    }

    public void close() {
        encoder = null;
        picture = null;
        lastPicture = null;
    }
}
