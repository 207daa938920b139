package fm;

import app.core.UdpSocketContext;

/**
 * UDP send success: the buffer, remote address and port sent, all only written here.
 */
public class UdpSendSuccessArgs extends UdpSocketContext {
    
    // Private Members
    private byte[] buffer;    
    private String remoteAddress;
    private int port;
    
    //Methods
    public void setBuffer(byte[] value) {
        this.buffer = value;
    }

    public void setRemoteAddress(String value) {
        this.remoteAddress = value;
    }

    public void setPort(int value) {
        this.port = value;
    }    
    
}
