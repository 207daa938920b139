package app.core;

import fm.TcpAcceptCompleteArgs;
import fm.icelink.VirtualTcpSocket;

/**
 * Reads the listening virtual TCP socket that a VirtualTcpSocket stores in the dynamic properties
 * of its accept args. Args from a real TcpSocket give null.
 */
public class VirtualSocketAccessor {

    public static final String KEY = "virtualTcpSocket";

    public static VirtualTcpSocket getVirtualSocket(TcpAcceptCompleteArgs args) {
        return (VirtualTcpSocket) args.getDynamicValue(KEY);
    }
}
