// Stand-in for libvpx's Java binding (com.google.libvpx, outside code), its part that readies key
// frames for jcodec's decoder, which reads only frames that carry per-macroblock skip flags. A key
// frame without them (mb_no_coeff_skip 0, as jcodec's own encoder writes) is rewritten with every
// flag 0, which RFC 6386 decodes alike.
package com.google.libvpx;

import java.nio.ByteBuffer;

import org.jcodec.codecs.vpx.VPXBooleanDecoder;
import org.jcodec.codecs.vpx.VPXBooleanEncoder;

final class Vp8SkipFlags {
    /** Key frame y-mode probabilities and the chroma mode probabilities (RFC 6386 11.2). */
    private static final int[] KeyYModeProbs = { 145, 156, 163, 128 };
    private static final int[] KeyUvModeProbs = { 142, 114, 183 };
    /** Probability of mb_skip_coeff 0, which every flag is. */
    private static final int NoSkipProb = 255;

    private final VPXBooleanDecoder in;
    private final VPXBooleanEncoder out;

    private Vp8SkipFlags(VPXBooleanDecoder in, VPXBooleanEncoder out) {
        this.in = in;
        this.out = out;
    }

    /**
     * The key frame with skip flags; the frame itself when it has them, or when it uses what this
     * rewriting does not read (B_PRED macroblocks).
     */
    static byte[] add(byte[] frame, int width, int height) {
        int firstSize = ((frame[0] & 0xFF) | (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF) << 16) >>> 5;
        if (10 + firstSize > frame.length) {
            return frame;
        }
        ByteBuffer rewritten = ByteBuffer.allocate(firstSize * 2 + 64 + ((width + 15) >> 4) * ((height + 15) >> 4));
        Vp8SkipFlags r = new Vp8SkipFlags(new VPXBooleanDecoder(ByteBuffer.wrap(frame, 10, firstSize).slice(), 0),
                new VPXBooleanEncoder(rewritten));
        if (!r.rewrite(((width + 15) >> 4) * ((height + 15) >> 4))) {
            return frame;
        }
        int newSize = rewritten.position();
        byte[] result = new byte[frame.length - firstSize + newSize];
        int tag = (frame[0] & 0x1F) | (newSize << 5);
        result[0] = (byte) tag;
        result[1] = (byte) (tag >> 8);
        result[2] = (byte) (tag >> 16);
        System.arraycopy(frame, 3, result, 3, 7);
        System.arraycopy(rewritten.array(), 0, result, 10, newSize);
        System.arraycopy(frame, 10 + firstSize, result, 10 + newSize, frame.length - 10 - firstSize);
        return result;
    }

    /** Copies the first partition, adding the skip flags; false when it cannot. */
    private boolean rewrite(int macroblocks) {
        copyLiteral(2); // color_space, clamping_type
        boolean segmentMap = false;
        int[] segmentProbs = { 255, 255, 255 };
        if (copyLiteral(1) != 0) { // segmentation_enabled
            segmentMap = copyLiteral(1) != 0;
            if (copyLiteral(1) != 0) { // update_segment_feature_data
                copyLiteral(1);
                for (int i = 0; i < 4; i++) {
                    if (copyLiteral(1) != 0) {
                        copyLiteral(8); // quantizer value and sign
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (copyLiteral(1) != 0) {
                        copyLiteral(7); // loop filter value and sign
                    }
                }
            }
            if (segmentMap) {
                for (int i = 0; i < 3; i++) {
                    if (copyLiteral(1) != 0) {
                        segmentProbs[i] = copyLiteral(8);
                    }
                }
            }
        }
        copyLiteral(10); // filter_type, loop_filter_level, sharpness_level
        if (copyLiteral(1) != 0 && copyLiteral(1) != 0) { // loop filter adjustments and their update
            for (int i = 0; i < 8; i++) {
                if (copyLiteral(1) != 0) {
                    copyLiteral(7);
                }
            }
        }
        copyLiteral(2); // log2_nbr_of_dct_partitions
        copyLiteral(7); // y_ac_qi
        for (int i = 0; i < 5; i++) {
            if (copyLiteral(1) != 0) {
                copyLiteral(5);
            }
        }
        copyLiteral(1); // refresh_entropy_probs
        for (int p : Vp8RepeatFrame.CoefUpdateProbs) {
            if (copy(p) != 0) {
                copyLiteral(8);
            }
        }
        if (in.decodeInt(1) != 0) {
            return false; // the frame has skip flags already
        }
        literal(1, 1);
        literal(NoSkipProb, 8);
        for (int mb = 0; mb < macroblocks; mb++) {
            if (segmentMap && copy(segmentProbs[0]) == 0) {
                copy(segmentProbs[1]);
            } else if (segmentMap) {
                copy(segmentProbs[2]);
            }
            out.writeBit(NoSkipProb, 0);
            if (copy(KeyYModeProbs[0]) == 0) {
                return false; // B_PRED
            }
            copy(copy(KeyYModeProbs[1]) == 0 ? KeyYModeProbs[2] : KeyYModeProbs[3]);
            if (copy(KeyUvModeProbs[0]) != 0 && copy(KeyUvModeProbs[1]) != 0) {
                copy(KeyUvModeProbs[2]);
            }
        }
        out.stop();
        return true;
    }

    private int copy(int prob) {
        int bit = in.readBit(prob);
        out.writeBit(prob, bit);
        return bit;
    }

    private int copyLiteral(int bits) {
        int value = in.decodeInt(bits);
        literal(value, bits);
        return value;
    }

    private void literal(int value, int bits) {
        for (int bit = bits - 1; bit >= 0; bit--) {
            out.writeBit(128, (value >> bit) & 1);
        }
    }
}
