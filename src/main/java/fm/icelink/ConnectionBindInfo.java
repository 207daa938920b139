/*
 * Pairs a STUN request with an optional response. Here the connection id is read from and written
 * to the request, and only getSuccess looks at the response.
 */
package fm.icelink;

public class ConnectionBindInfo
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
		// The id is read from the request, so it is known before any reply arrives; a missing
		// attribute gives -1.
		STUNConnectionIdAttribute connectionIdAttribute = _request.getConnectionId();
		
		if (connectionIdAttribute == null)
		{
			return -1;
		}

		return connectionIdAttribute.getConnectionId();
	}

	public boolean getSuccess()
	{
		if (_response == null)
		{
			return false;
		}

		STUNMessageType messageType = _response.getMessageType();

		// Compares without risking a call on null: a null type takes the == branch, and a set type
		// uses equals.
		return (messageType == null ? messageType == STUNMessageType.SuccessResponse : messageType.equals(STUNMessageType.SuccessResponse));
	}

	public void setConnectionId(long value)
	{
		_request.setConnectionId(new STUNConnectionIdAttribute(value));
	}

	//
	// CONSTRUCTORS
	//

	ConnectionBindInfo(STUNMessage request, STUNMessage reponse)
	{
		this._request = request;
		this._response = reponse;
	}

	ConnectionBindInfo(STUNMessage request)
	{
		this(request, null);
	}
}
