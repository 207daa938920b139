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

    public Server getServer()
    {
        return _server;
    }

    public TransportAddress getRemoteAddress()
    {
        return _remoteAddress;
    }

    public EventType getEventType()
    {
        return _eventType;
    }

    void setEventType(EventType value)
    {
        _eventType = value;
    }

    public ProtocolType getProtocolType()
    {
        return _protocolType;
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

    public AllocateInfo getAllocateInfo()
    {
        return _allocateInfo;
    }

    void setAllocateInfo(AllocateInfo value)
    {
        _allocateInfo = value;
    }

    public RefreshInfo getRefreshInfo()
    {
        return _refreshInfo;
    }

    void setRefreshInfo(RefreshInfo value)
    {
        _refreshInfo = value;
    }

    public CreatePermissionInfo getCreatePermissionInfo()
    {
        return _createPermissionInfo;
    }

    void setCreatePermissionInfo(CreatePermissionInfo value)
    {
        _createPermissionInfo = value;
    }

    public SendInfo getSendInfo()
    {
        return _sendInfo;
    }

    void setSendInfo(SendInfo value)
    {
        _sendInfo = value;
    }

    public ReceiveInfo getReceiveInfo()
    {
        return _receiveInfo;
    }

    void setReceiveInfo(ReceiveInfo value)
    {
        _receiveInfo = value;
    }

    public ConnectInfo getConnectInfo()
    {
        return _connectInfo;
    }

    void setConnectInfo(ConnectInfo value)
    {
        _connectInfo = value;
    }

    public ConnectionBindInfo getConnectionBindInfo()
    {
        return _connectionBindInfo;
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
