// Stand-in for libvpx's Java binding (com.google.libvpx, outside code): the VP8 decoder. Key frames
// go to jcodec's pure-Java VP8 decoder (org.jcodec:jcodec); of inter frames it reads those that
// repeat the last frame (Vp8RepeatFrame, what the stand-in's encoder makes) and rejects the rest.
package com.google.libvpx;

import java.nio.ByteBuffer;

import org.jcodec.codecs.vpx.VP8Decoder;
import org.jcodec.common.model.Picture;

public class LibVpxDec {
    private VP8Decoder decoder;
    private byte[] frame;
    private int width;
    private int height;

    public LibVpxDec() {
        decoder = new VP8Decoder();
    }

    /**
     * Decodes one VP8 frame and returns the picture as I420 (Y, U, V planes, rows packed).
     */
    public byte[] decodeFrameToBuffer(byte[] data) throws LibVpxException {
        if (decoder == null) {
            throw new LibVpxException("The decoder is closed.");
        }
        if (data == null || data.length < 3) {
            throw new LibVpxException("Truncated VP8 frame.");
        }
        if ((data[0] & 1) == 0) {
            decodeKeyFrame(data);
        } else if (frame == null) {
            throw new LibVpxException("An inter frame came before any key frame.");
        } else if (!Vp8RepeatFrame.read(data, width, height)) {
            throw new LibVpxException("Unsupported VP8 inter frame.");
        }
        return frame.clone();
    }

    private void decodeKeyFrame(byte[] data) throws LibVpxException {
        if (data.length < 10 || (data[3] & 0xFF) != 0x9D || (data[4] & 0xFF) != 0x01 || (data[5] & 0xFF) != 0x2A) {
            throw new LibVpxException("Invalid VP8 key frame.");
        }
        int w = ((data[6] & 0xFF) | (data[7] & 0xFF) << 8) & 0x3FFF;
        int h = ((data[8] & 0xFF) | (data[9] & 0xFF) << 8) & 0x3FFF;
        data = Vp8SkipFlags.add(data, w, h);
        int alignedWidth = (w + 15) & ~15;
        int alignedHeight = (h + 15) & ~15;
        byte[][] planes = new byte[][] {
            new byte[alignedWidth * alignedHeight],
            new byte[alignedWidth * alignedHeight / 4],
            new byte[alignedWidth * alignedHeight / 4],
        };
        Picture picture;
        try {
            picture = decoder.decodeFrame(ByteBuffer.wrap(data), planes);
        } catch (RuntimeException e) {
            throw new LibVpxException("Could not decode VP8 key frame: " + e);
        }
        if (picture == null) {
            throw new LibVpxException("Could not decode VP8 key frame.");
        }
        int chromaWidth = (w + 1) / 2;
        int chromaHeight = (h + 1) / 2;
        byte[] out = new byte[w * h + 2 * chromaWidth * chromaHeight];
        int offset = copyPlane(picture, 0, w, h, out, 0);
        offset = copyPlane(picture, 1, chromaWidth, chromaHeight, out, offset);
        copyPlane(picture, 2, chromaWidth, chromaHeight, out, offset);
        frame = out;
        width = w;
        height = h;
    }

    /** Copies a plane's visible part, adding back the 128 that jcodec takes off each sample. */
    private static int copyPlane(Picture picture, int plane, int w, int h, byte[] out, int offset) {
        byte[] source = picture.getPlaneData(plane);
        int stride = picture.getPlaneWidth(plane);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                out[offset++] = (byte) (source[row * stride + col] + 128);
            }
        }
        return offset;
    }

    /** Width of the last decoded frame. */
    public int getWidth() {
        return width;
    }

    /** Height of the last decoded frame. */
    public int getHeight() {
        return height;
    }

    public void close() {
        decoder = null;
        frame = null;
    }
}
