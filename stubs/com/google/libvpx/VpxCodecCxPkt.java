// Stand-in for libvpx's Java binding (com.google.libvpx, outside code): one packet of encoder
// output, here always one whole VP8 frame.
package com.google.libvpx;

public class VpxCodecCxPkt {
    public byte[] buffer;

    VpxCodecCxPkt(byte[] buffer) {
        this.buffer = buffer;
    }
}
