/*
 * Wraps a STUN request and, once one exists, its response. The peer address is read from and
 * written to the request, while the connection id and the outcome come from the response. While
 * the response is null, getConnectionId gives -1 and getSuccess gives false.
 */
package fm.icelink;

public class ConnectInfo
{
	//
	// PRIVATE INTERFACE
	//

	private STUNMessage _request;
	private STUNMessage _response;

	//
	// PUBLIC INTERFACE
	//

	public long getConnectionId()
	{
		// With no response there is no connection id to report, so -1 stands for unknown.
		if (_response == null)
		{
			return -1;
		}

		STUNConnectionIdAttribute connectionIdAttribute = _response.getConnectionId();
		// A response can lack the connection id attribute, and that case also yields -1.
		if (connectionIdAttribute == null)
		{
			return -1;
		}

		return connectionIdAttribute.getConnectionId();
	}

	public TransportAddress getPeerAddress()
	{
		STUNXorPeerAddressAttribute xorPeerAddressAttribute = _request.getXorPeerAddress();
		if (xorPeerAddressAttribute == null)
		{
			return null;
		}

		return new TransportAddress(
			xorPeerAddressAttribute.getIPAddress(),
			xorPeerAddressAttribute.getPort());
	}

	public boolean getSuccess()
	{
		if (_response == null)
		{
			return false;
		}

		STUNMessageType messageType = _response.getMessageType();

		return (messageType == null ? messageType == STUNMessageType.SuccessResponse : messageType.equals(STUNMessageType.SuccessResponse));
	}

	public void setPeerAddress(TransportAddress value)
	{
		// The request's transaction id goes into the attribute because the STUN XOR address
		// encoding uses it.
		_request.setXorPeerAddress(new STUNXorPeerAddressAttribute(
			value.getIPAddress(),
			value.getPort(),
			_request.getTransactionId()));
	}

	//
	// CONSTRUCTORS
	//

	ConnectInfo(STUNMessage request, STUNMessage reponse)
	{
		this._request = request;
		this._response = reponse;
	}

	ConnectInfo(STUNMessage request)
	{
		// The request-only form leaves the response null until a reply is paired with the request.
		this(request, null);
	}
}
