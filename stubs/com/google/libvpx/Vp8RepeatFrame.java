// Stand-in for libvpx's Java binding (com.google.libvpx, outside code), its part that reads and
// writes the one kind of VP8 inter frame (RFC 6386) the stand-in's encoder makes: a frame whose
// macroblocks all repeat the last frame (inter-coded from it with zero motion and no residual, loop
// filter off). Key frames are jcodec's.
package com.google.libvpx;

import java.nio.ByteBuffer;

import org.jcodec.codecs.vpx.VPXBooleanDecoder;
import org.jcodec.codecs.vpx.VPXBooleanEncoder;

final class Vp8RepeatFrame {
    /** Probability that a macroblock has residual (mb_skip_coeff 0); all are skipped. */
    private static final int SkipProb = 1;
    /** Probability that a macroblock is intra-coded; all are inter-coded. */
    private static final int IntraProb = 1;
    /** Probability that the reference is the last frame; it always is. */
    private static final int LastProb = 255;
    private static final int GoldenProb = 128;

    /** Probability of ZEROMV by the near-MV count (RFC 6386 vp8_mode_contexts[n][0]). */
    private static final int[] ZeroMvProbs = { 7, 14, 135, 60, 159, 234 };

    /** RFC 6386 section 17.2: probabilities that a motion vector probability is updated. */
    private static final int[][] MvUpdateProbs = {
        { 237, 246, 253, 253, 254, 254, 254, 254, 254, 254, 254, 254, 254, 254, 250, 250, 252, 254, 254 },
        { 231, 243, 245, 253, 254, 254, 254, 254, 254, 254, 254, 254, 254, 254, 251, 251, 254, 254, 254 },
    };

    /** RFC 6386 section 13.4: probabilities that a coefficient probability is updated, [4][8][3][11] in order. */
    static final int[] CoefUpdateProbs = {
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        176,246,255,255,255,255,255,255,255,255,255,223,241,252,255,255,255,255,255,255,255,255,249,253,253,255,255,255,255,255,255,255,255,
        255,244,252,255,255,255,255,255,255,255,255,234,254,254,255,255,255,255,255,255,255,255,253,255,255,255,255,255,255,255,255,255,255,
        255,246,254,255,255,255,255,255,255,255,255,239,253,254,255,255,255,255,255,255,255,255,254,255,254,255,255,255,255,255,255,255,255,
        255,248,254,255,255,255,255,255,255,255,255,251,255,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,253,254,255,255,255,255,255,255,255,255,251,254,254,255,255,255,255,255,255,255,255,254,255,254,255,255,255,255,255,255,255,255,
        255,254,253,255,254,255,255,255,255,255,255,250,255,254,255,254,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        217,255,255,255,255,255,255,255,255,255,255,225,252,241,253,255,255,254,255,255,255,255,234,250,241,250,253,255,253,254,255,255,255,
        255,254,255,255,255,255,255,255,255,255,255,223,254,254,255,255,255,255,255,255,255,255,238,253,254,254,255,255,255,255,255,255,255,
        255,248,254,255,255,255,255,255,255,255,255,249,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,253,255,255,255,255,255,255,255,255,255,247,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,253,254,255,255,255,255,255,255,255,255,252,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,254,254,255,255,255,255,255,255,255,255,253,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,254,253,255,255,255,255,255,255,255,255,250,255,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        186,251,250,255,255,255,255,255,255,255,255,234,251,244,254,255,255,255,255,255,255,255,251,251,243,253,254,255,254,255,255,255,255,
        255,253,254,255,255,255,255,255,255,255,255,236,253,254,255,255,255,255,255,255,255,255,251,253,253,254,254,255,255,255,255,255,255,
        255,254,254,255,255,255,255,255,255,255,255,254,254,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,254,255,255,255,255,255,255,255,255,255,254,254,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        248,255,255,255,255,255,255,255,255,255,255,250,254,252,254,255,255,255,255,255,255,255,248,254,249,253,255,255,255,255,255,255,255,
        255,253,253,255,255,255,255,255,255,255,255,246,253,253,255,255,255,255,255,255,255,255,252,254,251,254,254,255,255,255,255,255,255,
        255,254,252,255,255,255,255,255,255,255,255,248,254,253,255,255,255,255,255,255,255,255,253,255,254,254,255,255,255,255,255,255,255,
        255,251,254,255,255,255,255,255,255,255,255,245,251,254,255,255,255,255,255,255,255,255,253,253,254,255,255,255,255,255,255,255,255,
        255,251,253,255,255,255,255,255,255,255,255,252,253,254,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,
        255,252,255,255,255,255,255,255,255,255,255,249,255,254,255,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,
        255,255,253,255,255,255,255,255,255,255,255,250,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,255,255,255,254,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,
    };

    private Vp8RepeatFrame() {
    }

    /** A repeat frame for a picture of the given size. */
    static byte[] write(int width, int height) {
        int mbCols = (width + 15) >> 4;
        int mbRows = (height + 15) >> 4;
        ByteBuffer first = ByteBuffer.allocate(256 + mbCols * mbRows);
        VPXBooleanEncoder bc = new VPXBooleanEncoder(first);
        literal(bc, 0, 1); // segmentation_enabled
        literal(bc, 0, 1); // filter_type
        literal(bc, 0, 6); // loop_filter_level
        literal(bc, 0, 3); // sharpness_level
        literal(bc, 0, 1); // loop_filter_adj_enable
        literal(bc, 0, 2); // log2_nbr_of_dct_partitions
        literal(bc, 0, 7); // y_ac_qi
        literal(bc, 0, 5); // no quantizer deltas
        literal(bc, 0, 1); // refresh_golden_frame
        literal(bc, 0, 1); // refresh_alternate_frame
        literal(bc, 0, 2); // copy_buffer_to_golden
        literal(bc, 0, 2); // copy_buffer_to_alternate
        literal(bc, 0, 2); // sign_bias_golden, sign_bias_alternate
        literal(bc, 0, 1); // refresh_entropy_probs
        literal(bc, 1, 1); // refresh_last
        for (int p : CoefUpdateProbs) {
            bc.writeBit(p, 0);
        }
        literal(bc, 1, 1); // mb_no_coeff_skip
        literal(bc, SkipProb, 8);
        literal(bc, IntraProb, 8);
        literal(bc, LastProb, 8);
        literal(bc, GoldenProb, 8);
        literal(bc, 0, 1); // intra_16x16_prob_update_flag
        literal(bc, 0, 1); // intra_chroma_prob_update_flag
        for (int[] probs : MvUpdateProbs) {
            for (int p : probs) {
                bc.writeBit(p, 0);
            }
        }
        for (int row = 0; row < mbRows; row++) {
            for (int col = 0; col < mbCols; col++) {
                bc.writeBit(SkipProb, 1);
                bc.writeBit(IntraProb, 1);
                bc.writeBit(LastProb, 0);
                bc.writeBit(ZeroMvProbs[nearCount(row, col)], 0);
            }
        }
        bc.stop();
        int firstSize = bc.position();

        // The token partition holds no tokens, but may not be empty.
        ByteBuffer tokens = ByteBuffer.allocate(16);
        VPXBooleanEncoder tc = new VPXBooleanEncoder(tokens);
        tc.stop();
        int tokensSize = tc.position();

        byte[] frame = new byte[3 + firstSize + tokensSize];
        // Frame tag: inter frame, version 0, shown, then the first partition's size.
        int tag = 1 | (1 << 4) | (firstSize << 5);
        frame[0] = (byte) tag;
        frame[1] = (byte) (tag >> 8);
        frame[2] = (byte) (tag >> 16);
        System.arraycopy(first.array(), 0, frame, 3, firstSize);
        System.arraycopy(tokens.array(), 0, frame, 3 + firstSize, tokensSize);
        return frame;
    }

    /**
     * Whether an inter frame repeats the last frame: every macroblock inter-coded from the last
     * frame with zero motion and no residual, and no loop filter. Other inter frames are beyond the
     * stand-in and give false.
     */
    static boolean read(byte[] frame, int width, int height) {
        if (frame.length < 4 || (frame[0] & 1) == 0) {
            return false;
        }
        int firstSize = ((frame[0] & 0xFF) | (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF) << 16) >>> 5;
        if (firstSize == 0 || 3 + firstSize > frame.length) {
            return false;
        }
        VPXBooleanDecoder bd = new VPXBooleanDecoder(ByteBuffer.wrap(frame, 3, firstSize).slice(), 0);
        if (bd.decodeInt(1) != 0) {
            return false; // segmentation
        }
        bd.decodeInt(1); // filter_type
        if (bd.decodeInt(6) != 0) {
            return false; // loop filter on
        }
        bd.decodeInt(3); // sharpness_level
        if (bd.decodeInt(1) != 0 && bd.decodeInt(1) != 0) {
            for (int i = 0; i < 8; i++) {
                if (bd.decodeInt(1) != 0) {
                    bd.decodeInt(7); // loop filter delta, magnitude and sign
                }
            }
        }
        bd.decodeInt(2); // log2_nbr_of_dct_partitions
        bd.decodeInt(7); // y_ac_qi
        for (int i = 0; i < 5; i++) {
            if (bd.decodeInt(1) != 0) {
                bd.decodeInt(5); // quantizer delta, magnitude and sign
            }
        }
        int refreshGolden = bd.decodeInt(1);
        int refreshAlternate = bd.decodeInt(1);
        if (refreshGolden == 0) {
            bd.decodeInt(2);
        }
        if (refreshAlternate == 0) {
            bd.decodeInt(2);
        }
        bd.decodeInt(2); // sign biases
        bd.decodeInt(1); // refresh_entropy_probs
        bd.decodeInt(1); // refresh_last
        for (int p : CoefUpdateProbs) {
            if (bd.readBit(p) != 0) {
                bd.decodeInt(8);
            }
        }
        if (bd.decodeInt(1) == 0) {
            return false; // no skip flags: every macroblock has residual
        }
        int skipProb = bd.decodeInt(8);
        int intraProb = bd.decodeInt(8);
        int lastProb = bd.decodeInt(8);
        bd.decodeInt(8); // prob_gf
        if (bd.decodeInt(1) != 0) {
            bd.decodeInt(32); // intra_16x16_prob
        }
        if (bd.decodeInt(1) != 0) {
            bd.decodeInt(24); // intra_chroma_prob
        }
        for (int[] probs : MvUpdateProbs) {
            for (int p : probs) {
                if (bd.readBit(p) != 0) {
                    bd.decodeInt(7);
                }
            }
        }
        int mbCols = (width + 15) >> 4;
        int mbRows = (height + 15) >> 4;
        for (int row = 0; row < mbRows; row++) {
            for (int col = 0; col < mbCols; col++) {
                if (bd.readBit(skipProb) == 0 || bd.readBit(intraProb) == 0 || bd.readBit(lastProb) != 0
                        || bd.readBit(ZeroMvProbs[nearCount(row, col)]) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The weight of zero-motion inter-coded neighbours (above 2, left 2, above-left 1) that picks
     * the ZEROMV probability, when all macroblocks before this one are such.
     */
    private static int nearCount(int row, int col) {
        return (row > 0 ? 2 : 0) + (col > 0 ? 2 : 0) + (row > 0 && col > 0 ? 1 : 0);
    }

    private static void literal(VPXBooleanEncoder bc, int value, int bits) {
        for (int bit = bits - 1; bit >= 0; bit--) {
            bc.writeBit(128, (value >> bit) & 1);
        }
    }
}
