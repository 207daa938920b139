/*
 * RTCP receiver report whose payload is a 4-byte SSRC followed by 24-byte report blocks, with the
 * block count kept in the first byte. deserialize rebuilds the SSRC and blocks from the payload,
 * and serialize writes them back.
 */
package app.core;

import fm.ByteCollection;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;

import java.util.ArrayList;

public class ReceiverReport extends RTCPReportPacket {

    public ReceiverReport(long synchronizationSource) {
        super.setSynchronizationSource(synchronizationSource);
    }

    public ReceiverReport() {
    }

    @Override
    protected void deserialize() {
        long value = ByteUtils.nativeBytesToLongFromInt(super.getPayload(), 0);
        super.setSynchronizationSource(value);
        int offset = 4;
        // The declared count limits the loop, but the byte length can stop it earlier.
        int count = super.getFirstByte();
        int payloadLength = ArrayUtil.lengthOf(super.getPayload());
        if (4 < payloadLength) {
            ArrayList<RTCPReportBlock> reportBlocks = new ArrayList<>();
            // Only whole blocks are read: a 52-byte payload with a count of 3 yields blocks at
            // offsets 4 and 28, and stops at 52 because 52 + 24 exceeds 52.
            for (int i = 0; i < count && offset + 24 <= payloadLength; i++) {
                RTCPReportBlock block = RTCPReportBlock.parseBytes(ByteUtils.copyRange(super.getPayload(), offset, 24));
                // A block that fails to parse is dropped, but the offset still advances past its
                // 24 bytes.
                if (block != null) {
                    reportBlocks.add(block);
                }
                offset += 24;
            }
            super.setReportBlocks(reportBlocks.toArray(new RTCPReportBlock[0]));
        } else {
            // A payload of 4 bytes or fewer carries only the SSRC, so the block list is empty
            // rather than null.
            super.setReportBlocks(new RTCPReportBlock[0]);
        }
    }

    @Override
    protected void serialize() {
        if (super.getReportBlocks() != null) {
            // The count goes into the first byte only when blocks exist; with null blocks the
            // earlier first byte is left as it was.
            super.setFirstByte((byte) ArrayUtil.lengthOf(super.getReportBlocks()));
        }
        ByteCollection payload = new ByteCollection();
        byte[] ssrcBytes = ByteUtils.longToIntNativeBytes(super.getSynchronizationSource());
        payload.addRange(ssrcBytes);
        if (super.getReportBlocks() != null) {
            for (RTCPReportBlock block : super.getReportBlocks()) {
                payload.addRange(block.getBytes());
            }
        }
        super.setPayload(payload.toArray());
    }
}
