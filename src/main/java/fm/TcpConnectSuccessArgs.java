package fm;

import app.core.SocketContext;

/**
 * Connect-success arguments carrying the request's timeout, set through its setter.
 */
public class TcpConnectSuccessArgs extends SocketContext {
    
    // Private Members
    private int timeoutMs;
    
    // Methods
    public void setTimeoutMs(int value) {
        this.timeoutMs = value;
    }
        
}
