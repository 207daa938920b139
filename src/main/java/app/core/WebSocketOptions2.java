/*
 * Socket and connection settings with fixed defaults and a copy constructor. The no-argument
 * constructor sets the defaults, and the copy constructor copies all nine fields from another
 * instance, so a null source throws NullPointerException.
 */
package app.core;

public class WebSocketOptions2
{
	
	public boolean isTcpNoDelay()
	{
		return tcpNoDelay;
	}
	
	public int getReceiveBufferSize()
	{
		return receiveBufferSize;
	}
	
	public int getSendBufferSize()
	{
		return sendBufferSize;
	}
	
	public boolean isReuseAddress()
	{
		return this.reuseAddress;
	}
	
	public boolean isAutoReconnect()
	{
		return this.autoReconnect;
	}
	
	public int getRetryCount()
	{
		return this.retryCount;
	}
	
	public WebSocketOptions2(WebSocketOptions2 source)
	{
		super();
		receiveBufferSize = source.receiveBufferSize;
		sendBufferSize = source.sendBufferSize;
		tcpNoDelay = source.tcpNoDelay;
		keepAlive = source.keepAlive;
		pollInterval = source.pollInterval;
		timeoutMillis = source.timeoutMillis;
		this.reuseAddress = source.reuseAddress;
		this.autoReconnect = source.autoReconnect;
		this.retryCount = source.retryCount;
	}
	
	private int receiveBufferSize;
	private int sendBufferSize;
	private boolean tcpNoDelay;
	private boolean keepAlive;
	private int pollInterval;
	private int timeoutMillis;
	private boolean reuseAddress;
	private boolean autoReconnect;
	private int retryCount;
	
	public WebSocketOptions2()
	{
		super();
		// Defaults: 131072-byte send and receive buffers, 200 for the poll interval, a 6000 ms
		// timeout, keep-alive, reuse-address and auto-reconnect on, no-delay off, and zero
		// retries.
		receiveBufferSize = 131072;
		sendBufferSize = 131072;
		tcpNoDelay = false;
		keepAlive = true;
		pollInterval = 200;
		timeoutMillis = 6000;
		reuseAddress = true;
		autoReconnect = true;
		retryCount = 0;
	}

}
