// Stand-in for libvpx's Java binding (com.google.libvpx, outside code): the error its encoder and
// decoder throw.
package com.google.libvpx;

public class LibVpxException extends Exception {
    public LibVpxException(String message) {
        super(message);
    }
}
