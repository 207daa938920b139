/*
 * Abstract base that pairs a TcpSocket with an arbitrary state object; both are mutable and null
 * until set.
 */
package app.core;

import fm.TcpSocket;

public abstract class SocketContext extends StateBase {

	private TcpSocket socket;

	public TcpSocket getSocket() {
		return this.socket;
	}

	private Object state;

	public Object getState() {
		return this.state;
	}

	public void setSocket(TcpSocket value) {
		this.socket = value;
	}

	public void setState(Object value) {
		this.state = value;
	}

}
