package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the server's RequestReceived and RequestProcessed events. One instance serves the
 * Before and the After event of a request; the server sets the event and protocol type before each
 * raise. A RequestReceived handler cancels a request by setting Cancelled, and the client then gets
 * an error response built from CancelledError.
 */
public class ServerEventArgs extends StateBase
{
    private Server _server;
    private TransportAddress _remoteAddress;
    private EventType _eventType;
    private ProtocolType _protocolType;
    private boolean _cancelled;
    private String _cancelledError;
    private AllocateInfo _allocateInfo;
    private RefreshInfo _refreshInfo;
    private CreatePermissionInfo _createPermissionInfo;
    private SendInfo _sendInfo;
    private ReceiveInfo _receiveInfo;
    private ConnectInfo _connectInfo;
    private ConnectionBindInfo _connectionBindInfo;

    void setEventType(EventType value)
    {
        _eventType = value;
    }

    void setProtocolType(ProtocolType value)
    {
        _protocolType = value;
    }

    public boolean getCancelled()
    {
        return _cancelled;
    }

    public void setCancelled(boolean value)
    {
        _cancelled = value;
    }

    public String getCancelledError()
    {
        return _cancelledError;
    }

    public void setCancelledError(String value)
    {
        _cancelledError = value;
    }

    void setAllocateInfo(AllocateInfo value)
    {
        _allocateInfo = value;
    }

    void setRefreshInfo(RefreshInfo value)
    {
        _refreshInfo = value;
    }

    void setCreatePermissionInfo(CreatePermissionInfo value)
    {
        _createPermissionInfo = value;
    }

    void setSendInfo(SendInfo value)
    {
        _sendInfo = value;
    }

    void setReceiveInfo(ReceiveInfo value)
    {
        _receiveInfo = value;
    }

    void setConnectInfo(ConnectInfo value)
    {
        _connectInfo = value;
    }

    void setConnectionBindInfo(ConnectionBindInfo value)
    {
        _connectionBindInfo = value;
    }

    ServerEventArgs(Server server, TransportAddress remoteAddress)
    {
        _server = server;
        _remoteAddress = remoteAddress;
    }
}
