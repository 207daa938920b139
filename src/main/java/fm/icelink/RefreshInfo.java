package fm.icelink;

/**
 * Represents refresh information.
 */
public class RefreshInfo 
{
	/**
	 * All getters other than getSuccess and getTimeToExpiry, and all setters, go through the
	 * request, so it must not be null.
	 */
	private STUNMessage _request;
    private STUNMessage _response;

    /**
     * Get the lifetime associated with the RefreshInfo object.
     */
    public int getLifetime()
    {
        STUNLifetimeAttribute attribute = _request.getLifetime();
        // -1 means the request carries no lifetime attribute.
        if (attribute == null) return -1;
        return attribute.getLifetime();
    }

    /**
     * Get the nonce associated with the RefreshInfo object.
     */
    public String getNonce()
    {
        STUNNonceAttribute attribute = _request.getNonce();
        if (attribute == null) return null;
        return attribute.getValue();
    }

    /**
     * Get the realm associated with the RefreshInfo object.
     */
    public String getRealm()
    {
        STUNRealmAttribute attribute = _request.getRealm();
        if (attribute == null) return null;
        return attribute.getValue();
    }

    /**
     * Gets a value indicating whether or not the refresh operation succeeded.
     */
    public boolean getSuccess()
    {
        // An instance built from a request alone always reports failure.
        if (_response == null) return false;
        STUNMessageType messageType = _response.getMessageType();
        return messageType == null ? messageType == STUNMessageType.SuccessResponse : messageType.equals(STUNMessageType.SuccessResponse);
    }

    /**
     * Get the time to expiry associated with the RefreshInfo object.
     */
    public int getTimeToExpiry()
    {
        // -1 when there is no response or it has no lifetime. The expiry comes from the response,
        // while getLifetime reads the desired value from the request.
        if (_response == null) return -1;
        STUNLifetimeAttribute attribute = _response.getLifetime();
        if (attribute == null) return -1;
        return attribute.getLifetime();
    }        

    /**
     * Get the username associated with the RefreshInfo object.
     */
    public String getUsername()
    {
        STUNUsernameAttribute attribute = _request.getUsername();
        if (attribute == null) return null;
        return attribute.getValue();
    }

    /**
     * Without a response, getSuccess is false and getTimeToExpiry is -1.
     */
    RefreshInfo(STUNMessage request)
    {
        this(request, null);
    }

    RefreshInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;
        _response = response;
    }

    /**
     * Set the desired refresh lifetime. A negative value removes the lifetime.
     */
    public void setLifetime(int value)
    {
        // Zero is kept as a lifetime attribute. Only negative values remove it.
        if (value >= 0)
        {
            _request.setLifetime(new STUNLifetimeAttribute(value));
        }
        else
        {
            _request.setLifetime(null);
        }
        
    }

    /**
     * Set the desired refresh nonce.
     */
    public void setNonce(String value)
    {
        // Always replaces the attribute with a new one wrapping the value.
        _request.setNonce(new STUNNonceAttribute(value));
    }

    /**
     * Set the desired refresh realm.
     */
    public void setRealm(String value)
    {
        _request.setRealm(new STUNRealmAttribute(value));
    }

    /**
     * Set the desired refresh username.
     */
    public void setUsername(String value)
    {
        _request.setUsername(new STUNUsernameAttribute(value));
    }
}
