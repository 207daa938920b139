/*
 * Holds the inputs of one UDP datagram send: the bytes, the remote address string and port, a
 * caller state object and callbacks typed to the success, failure and completion results. The
 * constructor is the only place inputs are checked, and only for null.
 */
package fm;

import app.core.StateBase;
import app.core.SocketSendArgs;

public class UdpSendArgs extends StateBase {

    // Private Members
    private int port;
    private Object state;
    private byte[] buffer;
    private String remoteAddress;
    private SingleAction<SocketSendArgs> completeAction;
    private SingleAction<UdpSendFailureArgs> failureAction;
    private SingleAction<UdpSendSuccessArgs> successAction;
    
    // Properties
    public byte[] getBuffer() {
        return this.buffer;
    }
    
    public String getRemoteAddress() {
        return this.remoteAddress;
    }
    
    public SingleAction<SocketSendArgs> getCompleteAction() {
        return this.completeAction;
    }
    
    public SingleAction<UdpSendFailureArgs> getFailureAction() {
        return this.failureAction;
    }
    
    public SingleAction<UdpSendSuccessArgs> getSuccessAction() {
        return this.successAction;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public Object getState() {
        return this.state;
    }
    
    // Methods
    public void setBuffer(byte[] value) {
        this.buffer = value;
    }

    public void setRemoteAddress(String value) {
        this.remoteAddress = value;
    }

    public void setFailureAction(SingleAction<UdpSendFailureArgs> value) {
        this.failureAction = value;
    }
    
    public void setSuccessAction(SingleAction<UdpSendSuccessArgs> value) {
        this.successAction = value;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

    public void setState(Object state) {
        this.state = state;
    }

    // Constructors
    public UdpSendArgs(byte[] buffer, String remoteAddress, int port, Object state) throws Exception {

        // A null buffer or address throws a checked Exception, declared on the constructor, before
        // any field is set. The port is stored without a range check.
        if (buffer == null) {
            throw new Exception("buffer cannot be null.");
        }
        
        if (remoteAddress == null) {
            throw new Exception("ipAddress cannot be null.");
        }

        this.setBuffer(buffer);
        this.setRemoteAddress(remoteAddress);
        this.setPort(port);
        this.setState(state);
    }
}
