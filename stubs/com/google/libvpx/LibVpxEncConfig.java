// Stand-in for libvpx's Java binding (com.google.libvpx, outside code): the VP8 encoder's
// configuration, of which the stand-in uses the frame size.
package com.google.libvpx;

public class LibVpxEncConfig {
    private final int width;
    private final int height;

    public LibVpxEncConfig(int width, int height) throws LibVpxException {
        if (width <= 0 || height <= 0 || width > 16383 || height > 16383) {
            throw new LibVpxException("Invalid frame size " + width + "x" + height + ".");
        }
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
