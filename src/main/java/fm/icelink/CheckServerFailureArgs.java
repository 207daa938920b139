package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the check server failure event.
 * 
 */
public class CheckServerFailureArgs extends StateBase
{
	/** @cond PRIVATE */
	private Exception _exception;
	/** @endcond */
	/// <summary>
	/// The exception that occurred.
	/// </summary>
	public Exception getException()
	{
		return _exception;
	}
	/** @cond PRIVATE */
	void setException(Exception value)
	{
		// Setters are package-private, so only fm.icelink fills this result and callers can only
		// read it.
		_exception = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private String _serverIPAddress;
	/** @endcond */
	/// <summary>
	/// The IP address of the server that was checked.
	/// </summary>
	public String getServerIPAddress()
	{
		return _serverIPAddress;
	}
	/** @cond PRIVATE */
	void setServerIPAddress(String value)
	{
		_serverIPAddress = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private int _serverPort;
	/** @endcond */
	/// <summary>
	/// The port of the server that was checked.
	/// </summary>
	public int getServerPort()
	{
		return _serverPort;
	}
	/** @cond PRIVATE */
	void setServerPort(int value)
	{
		_serverPort = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private int _timeout;
	/** @endcond */
	/// <summary>
	/// The maximum milliseconds allowed to wait for a response from the server.
	/// </summary>
	public int getTimeout()
	{
		// Timeout in milliseconds that applied to the failed check.
		return _timeout;
	}
	/** @cond PRIVATE */
	void setTimeout(int value)
	{
		_timeout = value;
	}
	/** @endcond */
}
