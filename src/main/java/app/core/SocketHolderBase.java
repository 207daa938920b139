/*
 * State holder carrying a UDP socket and an arbitrary tag object, with plain getters and setters
 * and no checks.
 */
package app.core;

import fm.UdpSocket;

public abstract class SocketHolderBase extends StateBase {

	private UdpSocket socket;
	private Object tag;
	
	public UdpSocket getSocket() { return this.socket; }
	public Object getTag() {
		return this.tag;
	}

	public void setSocket(UdpSocket socket) {
		this.socket = socket;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
