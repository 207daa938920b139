/*
 * Socket holder passed to a UDP receive's failure callback, carrying the exception that ended the
 * receive.
 */
package fm;

import app.core.SocketHolderBase;

public class UdpReceiveFailureArgs extends SocketHolderBase {

    // Private Members
    private Exception error;
    
    // Properties
    public Exception getError() {
        return error;
    }
    
    // Methods
    public void setError(Exception value) {
        this.error = value;
    }
    
}
