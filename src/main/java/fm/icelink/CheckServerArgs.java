package fm.icelink;

import fm.SingleAction;

import app.core.StringUtils;
import app.core.StateBase;

/**
 * Arguments for a check server request.
 * 
 */
public class CheckServerArgs extends StateBase
{
	/** @cond PRIVATE */
	private SingleAction<CheckServerFailureArgs> _onFailure;
	/** @endcond */
	/// <summary>
	/// The action to invoke when an exception occurs.
	/// </summary>
	public SingleAction<CheckServerFailureArgs> getOnFailure()
	{
		return _onFailure;
	}
	/** @cond PRIVATE */
	public void setOnFailure(SingleAction<CheckServerFailureArgs> value)
	{
		_onFailure = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private SingleAction<CheckServerSuccessArgs> _onSuccess;
	/** @endcond */
	/// <summary>
	/// The action to invoke when the server responds successfully.
	/// </summary>
	public SingleAction<CheckServerSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}
	/** @cond PRIVATE */
	public void setOnSuccess(SingleAction<CheckServerSuccessArgs> value)
	{
		_onSuccess = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private String _serverIPAddress;
	/** @endcond */
	/// <summary>
	/// The IP address of the server to check.
	/// </summary>
	public String getServerIPAddress()
	{
		return _serverIPAddress;
	}
	/** @cond PRIVATE */
	public void setServerIPAddress(String value)
	{
		_serverIPAddress = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private int _serverPort;
	/** @endcond */
	/// <summary>
	/// The port of the server to check.
	/// </summary>
	public int getServerPort()
	{
		return _serverPort;
	}
	/** @cond PRIVATE */
	public void setServerPort(int value)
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
		return _timeout;
	}
	/** @cond PRIVATE */
	public void setTimeout(int value)
	{
		// The value is in milliseconds and is stored as given, with no range check.
		_timeout = value;
	}
	/** @endcond */
	
	/**
	 * Indicates whether the server is IPv6 or not.
	 */
	public boolean getIpv6()
	{
		// An empty or null address counts as not IPv6, so LocalNetwork.getAddressType is never
		// called with it.
		String ipAddress = getServerIPAddress();
		
		if (StringUtils.isNullOrEmpty(ipAddress))
		{
			return false;
		}
		
		AddressType addressType = LocalNetwork.getAddressType(ipAddress);
		
		// A null type is compared by reference rather than through equals, so an address whose
		// type cannot be determined gives false instead of throwing.
		return (addressType == null ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6));
	}
	
	/**
	 * Creates a new set of check server arguments.
	 *
	 * @param serverIPAddress The IP address of the server to check.
	 * @param serverPort The port of the server to check.
	 */
	public CheckServerArgs(String serverIPAddress, int serverPort)
	{
		setServerIPAddress(serverIPAddress);
		setServerPort(serverPort);
		// Default wait is 5000 ms (5 seconds). Change it with setTimeout after construction.
		setTimeout(5000);
	}
}
