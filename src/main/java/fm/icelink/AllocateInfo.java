/*
 * Wraps a STUN Allocate request and, optionally, its response, and exposes their attributes as
 * typed values. Request-side getters and setters read or replace attributes on the wrapped request
 * in place. Response-side getters (lifetime, reservation token, relayed socket address, success)
 * return -1, null or false when either the response or the attribute is absent.
 */
package fm.icelink;

/// <summary>
/// Holds information about an Allocate call.
/// </summary>
public class AllocateInfo
{
    /**
     * Request-side methods dereference this without a null check, so a null request makes them
     * throw NullPointerException.
     */
    private STUNMessage _request;
    public boolean getEvenPort()
    {
        STUNEvenPortAttribute evenPortAttr = _request.getEvenPort();
        // True whenever an EVEN-PORT attribute is present, whatever its reserve flag holds.
        return evenPortAttr == null ? false : true;
    }

    private STUNMessage _response;
    public int getLifetime()
    {
        // -1 stands for both a missing response and a missing LIFETIME attribute, so callers
        // cannot tell the two apart.
        if (_response == null) return -1;

        STUNLifetimeAttribute lifetimeAttr = _response.getLifetime();
        if (lifetimeAttr == null) return -1;

        return lifetimeAttr.getLifetime();
    }

    public String getNonce()
    {
        STUNNonceAttribute nonceAttr = _request.getNonce();
        if (nonceAttr == null) return null;

        return nonceAttr.getValue();
    }

    public String getRealm()
    {
        STUNRealmAttribute realmAttr = _request.getRealm();
        if (realmAttr == null) return null;

        return realmAttr.getValue();
    }

    public byte[] getReservationToken()
    {
        if (_response == null) return null;

        STUNReservationTokenAttribute reservationTokenAttr = _response.getReservationToken();
        if (reservationTokenAttr == null) return null;

        return reservationTokenAttr.getToken();
    }

    public boolean getReserveNextHigher()
    {
        STUNEvenPortAttribute evenPortAttribute = _request.getEvenPort();
        if (evenPortAttribute == null) return false;
        // Reads the flag field directly and is false when no EVEN-PORT exists, so
        // setEvenPort(true) on a request without one adds an attribute whose flag is false.
        return evenPortAttribute._reserveNextHigher;
    }

    public TransportAddress getSocketAddress()
    {
        if (_response == null) return null;

        STUNXorRelayedAddressAttribute xorRelayedAddress = _response.getXorRelayedAddress();
        if (xorRelayedAddress == null) return null;

        // Builds a new TransportAddress on every call from the attribute's IP address and port.
        return new TransportAddress(xorRelayedAddress.getIPAddress(), xorRelayedAddress.getPort());
    }

    public boolean getSuccess()
    {
        if (_response == null) return false;

        STUNMessageType messageType = _response.getMessageType();
        return messageType == null ? messageType == STUNMessageType.SuccessResponse : messageType.equals(STUNMessageType.SuccessResponse);
    }

    public String getUsername()
    {
        STUNUsernameAttribute usernameAttr = _request.getUsername();
        if (usernameAttr == null) return null;

        return usernameAttr.getValue();
    }

    public void setEvenPort(boolean value)
    {
        // When true, rebuilds EVEN-PORT with the current reserve-next-higher flag, so that flag is kept;
        // when false, none is added (STUNMessage cannot remove one already present).
        if (value)
        {
            _request.setEvenPort(new STUNEvenPortAttribute(getReserveNextHigher()));
        }
    }

    public void setNonce(String value)
    {
        _request.setNonce(new STUNNonceAttribute(value));
    }

    public void setRealm(String value)
    {
        _request.setRealm(new STUNRealmAttribute(value));
    }

    public void setReserveNextHigher(boolean value)
    {
        // Replaces EVEN-PORT outright, so getEvenPort returns true afterwards, even after
        // setReserveNextHigher(false).
        _request.setEvenPort(new STUNEvenPortAttribute(value));
    }

    public void setUsername(String value)
    {
        _request.setUsername(new STUNUsernameAttribute(value));
    }

    AllocateInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;
        _response = response;
    }

    AllocateInfo(STUNMessage request)
    {
        // With no response, lifetime is -1, the reservation token and socket address are null, and
        // success is false.
        this(request, null);
    }
}
