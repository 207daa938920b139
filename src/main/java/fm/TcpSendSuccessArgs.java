/*
 * Socket context for a TCP send's success callback, holding the sent buffer and the number of
 * bytes sent.
 */
package fm;

import app.core.SocketContext;

public class TcpSendSuccessArgs extends SocketContext {
    
    // Private Members
    private byte[] buffer;
    private int bytesSent;

    //Methods
    public void setBuffer(byte[] value) {
        this.buffer = value;
    }

    public void setBytesSent(int value) {
        this.bytesSent = value;
    }    
    
}
