/*
 * Extends ResultBase with a connected flag written through setConnected.
 */
package app.core;

public class ConnectionState extends ResultBase
{
	private boolean connected;
	public void setConnected(boolean value)
	{
		this.connected = value;
	}
}
