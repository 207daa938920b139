/*
 * Send arguments that add a payload, address and port to the socket holder; each is set without
 * checks.
 */
package app.core;

public class SocketSendArgs extends SocketHolderBase {
	
	private byte[] payload;
	private String address;
	private int port;

	
	public void setPayload(byte[] value) {
		this.payload = value;
	}

	
	public void setAddress(String value) {
		this.address = value;
	}

	
	public void setPort(int value) {
		this.port = value;
	}
}
