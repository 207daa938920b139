package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the check server success event.
 * 
 */
public class CheckServerSuccessArgs extends StateBase
{
	/** @cond PRIVATE */
	private String _publicIPAddress;
	/** @endcond */
	/// <summary>
	/// The reported public IP address.
	/// </summary>
	public String getPublicIPAddress()
	{
		// Public address that the checked server reported back. It is separate from the server
		// address below.
		return _publicIPAddress;
	}
	/** @cond PRIVATE */
	void setPublicIPAddress(String value)
	{
		// Setters are package-private, so only fm.icelink fills this result.
		_publicIPAddress = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private int _publicPort;
	/** @endcond */
	/// <summary>
	/// The reported public port.
	/// </summary>
	public int getPublicPort()
	{
		return _publicPort;
	}
	/** @cond PRIVATE */
	void setPublicPort(int value)
	{
		_publicPort = value;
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
		// Address of the server that was asked, not the reported public address.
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
		// Timeout in milliseconds that applied to the check.
		return _timeout;
	}
	/** @cond PRIVATE */
	void setTimeout(int value)
	{
		_timeout = value;
	}
	/** @endcond */
}
