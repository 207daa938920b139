/*
 * Socket context that also stores an integer count set through setCount.
 */
package app.core;

public class SocketCounter extends SocketContext {

	private int count;

	public void setCount(int value) {
		this.count = value;
	}

}
