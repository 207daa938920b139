/*
 * Wraps a STUN permission request and an optional response. Getters and setters move the nonce,
 * realm, username and XOR peer address between callers and the request's attributes. Each of these
 * getters returns null when its attribute is missing. Only getSuccess reads the response, and it
 * reports true just when a response exists and its type is SuccessResponse.
 */
package fm.icelink;

public class CreatePermissionInfo
{
	//
	// PRIVATE INTERFACE
	//

	private STUNMessage _request;
	private STUNMessage _response;

	//
	// PUBLIC INTERFACE
	//

	public String getNonce()
	{
		STUNNonceAttribute nonceAttribute = _request.getNonce();
		if (nonceAttribute == null)
		{
			return null;
		}

		return nonceAttribute.getValue();
	}

	public TransportAddress getPeerAddress()
	{
		// The peer's address and port are copied into a new TransportAddress.
		STUNXorPeerAddressAttribute xorPeerAddressAttribute = _request.getXorPeerAddress();
		if (xorPeerAddressAttribute == null)
		{
			return null;
		}

		return new TransportAddress(
			xorPeerAddressAttribute.getIPAddress(),
			xorPeerAddressAttribute.getPort());
	}

	public String getRealm()
	{
		STUNRealmAttribute realmAttribute = _request.getRealm();
		if (realmAttribute == null)
		{
			return null;
		}

		return realmAttribute.getValue();
	}

	public boolean getSuccess()
	{
		if (_response == null)
		{
			return false;
		}

		STUNMessageType messageType = _response.getMessageType();

		// A null message type takes the == branch, so equals is never called on null.
		return (messageType == null ? messageType == STUNMessageType.SuccessResponse : messageType.equals(STUNMessageType.SuccessResponse));
	}

	public String getUsername()
	{
		STUNUsernameAttribute usernameAttribute = _request.getUsername();

		if (usernameAttribute == null)
		{
			return null;
		}

		return usernameAttribute.getValue();
	}

	/**
	 * Each setter wraps the given string in a new attribute and hands it to the request.
	 */
	public void setNonce(String value)
	{
		_request.setNonce(new STUNNonceAttribute(value));
	}

	public void setRealm(String value)
	{
		_request.setRealm(new STUNRealmAttribute(value));
	}

	public void setUsername(String value)
	{
		_request.setUsername(new STUNUsernameAttribute(value));
	}

	//
	// CONSTRUCTORS
	//

	CreatePermissionInfo(STUNMessage request, STUNMessage reponse)
	{
		this._request = request;
		this._response = reponse;
	}

	CreatePermissionInfo(STUNMessage request)
	{
		// With no response, getSuccess reports false, while the request's attributes can still be
		// read and set.
		this(request, null);
	}
}
