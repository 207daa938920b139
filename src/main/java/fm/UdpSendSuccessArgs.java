/*
 * Socket holder passed to a UDP send's success callback, recording the buffer sent and the remote
 * address and port it went to.
 */
package fm;

import app.core.SocketHolderBase;

public class UdpSendSuccessArgs extends SocketHolderBase {
    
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
