package fm;

import app.core.SocketHolderBase;

/**
 * Datagram received over UDP, with the sender's address as text and its port.
 */
public class UdpReceiveSuccessArgs extends SocketHolderBase {

    // Private Members
    private byte[] data;
    private int length;
    private String remoteAddress;
    private int port;
    
    // Properties
    public byte[] getData() {
        return this.data;
    }
    
    public int getLength() {
        return this.length;
    }
    
    public String getRemoteAddress() {
        return this.remoteAddress;
    }
    
    public int getPort() {
        return this.port;
    }
    
    // Methods
    public void setData(byte[] value) {
        // Stored as given; setData does not touch length.
        this.data = value;
    }    

    public void setRemoteAddress(String value) {
        this.remoteAddress = value;
    }
    
    public void setPort(int value) {
        this.port = value;
    }

}
