/*
 * Socket holder passed to a UDP send's failure callback, carrying the exception together with the
 * buffer, remote address and port of the failed send; only the exception is readable through a
 * getter.
 */
package fm;

import app.core.SocketHolderBase;

public class UdpSendFailureArgs extends SocketHolderBase {

    // Private Members
    private byte[] buffer;
    private Exception error;
    private String remoteAddress;
    private int port;
    
    // Properties
    public Exception getError() {
        return this.error;
    }
    
    // Methods
    public void setBuffer(byte[] value) {
        this.buffer = value;
    }
    
    public void setError(Exception value) {
        this.error = value;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
