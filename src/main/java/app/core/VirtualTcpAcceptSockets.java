package app.core;

import fm.TcpAcceptSuccessArgs;
import fm.icelink.VirtualTcpSocket;

/**
 * Reads the accepted virtual TCP socket that a listening VirtualTcpSocket stores in the dynamic
 * properties of its accept-success args. Args from a real TcpSocket give null.
 */
public class VirtualTcpAcceptSockets {

    public static final String KEY = "virtualTcpAcceptSocket";

    public static VirtualTcpSocket getVirtualAcceptSocket(TcpAcceptSuccessArgs args) {
        return (VirtualTcpSocket) args.getDynamicValue(KEY);
    }
}
