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
    private int discardedPacketCount;
    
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

    /**
     * How many datagrams the socket dropped, because too many waited to be handled, since the one
     * before this.
     */
    public int getDiscardedPacketCount() {
        return this.discardedPacketCount;
    }
    
    // Methods
    public void setData(byte[] value) {
        // Stored as given; length follows the size of the array.
        this.data = value;
        this.length = (value == null) ? 0 : value.length;
    }    

    public void setRemoteAddress(String value) {
        this.remoteAddress = value;
    }
    
    public void setPort(int value) {
        this.port = value;
    }

    public void setDiscardedPacketCount(int value) {
        this.discardedPacketCount = value;
    }

}
