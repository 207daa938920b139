package app.core;

import fm.icelink.VirtualUdpSocket;

/**
 * Reads the virtual UDP socket that a VirtualUdpSocket stores in the dynamic properties of the
 * args it raises. Args from a real UdpSocket give null.
 */
public class VirtualUdpSocketAccessor {

    public static final String KEY = "virtualUdpSocket";

    public static VirtualUdpSocket getVirtualUdpSocket(SocketHolderBase args) {
        return (VirtualUdpSocket) args.getDynamicValue(KEY);
    }
}
