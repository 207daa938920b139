package fm.icelink;

import fm.Holder;
import fm.SingleAction;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

import app.core.AppLog;
import app.core.StringUtils;

/**
 * TURN UDP allocation: the relay socket bound for one client. Data from the client goes out of the
 * relay socket to peers (sendData); datagrams arriving on the relay socket are handed to the
 * data-received action, and the server forwards them to the client from the listening socket the
 * client's allocate request came in on. Exactly one socket of each pair is set: real sockets, or
 * virtual ones when the server runs on a VirtualAdapter.
 */
class TURNUdpAllocation extends TURNAllocation
{
    // The listening socket, towards the client.
    private UdpSocket _serverSocket;
    private VirtualUdpSocket _virtualServerSocket;
    // The relay socket, towards the peers.
    private UdpSocket _socket;
    private VirtualUdpSocket _virtualSocket;
    private SingleAction<TURNDataReceivedArgs> _onDataReceived;

    private Object _receivingLock = new Object();
    private boolean _receiving = false;
    private UdpReceiveArgs _receiveArgs = null;
    private SingleAction<UdpReceiveSuccessArgs> _receiveSuccessEvent;
    private SingleAction<UdpReceiveFailureArgs> _receiveFailureEvent;
    private SingleAction<UdpReceiveCompleteArgs> _receiveCompleteEvent;

    public UdpSocket getServerSocket()
    {
        return _serverSocket;
    }

    public VirtualUdpSocket getVirtualServerSocket()
    {
        return _virtualServerSocket;
    }

    public UdpSocket getSocket()
    {
        return _socket;
    }

    public VirtualUdpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }

    public boolean getIsClosed()
    {
        return (getSocket() != null && getSocket().isClosed()) || (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
    }

    @Override
    public String getLocalIPAddress()
    {
        return (getSocket() != null) ? getSocket().getLocalAddress() : getVirtualSocket().getLocalIPAddress();
    }

    @Override
    public int getLocalPort()
    {
        return (getSocket() != null) ? getSocket().getLocalPort() : getVirtualSocket().getLocalPort();
    }

    public TURNUdpAllocation(UdpSocket serverSocket, VirtualUdpSocket virtualServerSocket, byte[] transactionId, byte[] reservation, UdpSocket socket, VirtualUdpSocket virtualSocket, TransportAddress clientAddress, String username, String realm, int timeToExpirySeconds, SingleAction<TURNDataReceivedArgs> onDataReceived, SingleAction<TransportAddress> onExpired) throws Exception
    {
        super(transactionId, reservation, clientAddress, username, realm, timeToExpirySeconds, onExpired);

        if (serverSocket == null && virtualServerSocket == null)
        {
            throw new Exception("serverSocket cannot be null");
        }
        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null");
        }
        if (onDataReceived == null)
        {
            throw new Exception("onDataReceived cannot be null");
        }

        _serverSocket = serverSocket;
        _virtualServerSocket = virtualServerSocket;
        _socket = socket;
        _virtualSocket = virtualSocket;
        _onDataReceived = onDataReceived;

        final TURNUdpAllocation allocation = this;
        // Created once and reused for every receive; exceptions are swallowed so none reach the
        // socket's callback.
        _receiveSuccessEvent = new SingleAction<UdpReceiveSuccessArgs>() { public void invoke(UdpReceiveSuccessArgs e)
        {
            try {
                allocation.receiveSuccess(e);
            } catch (Exception ex) {
                // Do nothing.
            }
        }};
        _receiveFailureEvent = new SingleAction<UdpReceiveFailureArgs>() { public void invoke(UdpReceiveFailureArgs e)
        {
        }};
        _receiveCompleteEvent = new SingleAction<UdpReceiveCompleteArgs>() { public void invoke(UdpReceiveCompleteArgs e)
        {
            try {
                allocation.receiveComplete(e);
            } catch (Exception ex) {
                // Do nothing.
            }
        }};
    }

    /**
     * Sends data from the relay socket to a peer. On failure the error is returned in the holder.
     */
    public boolean sendData(byte[] data, TransportAddress peerAddress, Holder<Exception> error)
    {
        try
        {
            if (getSocket() != null)
            {
                getSocket().sendDatagram(data, peerAddress.getIPAddress(), peerAddress.getPort());
            }
            else
            {
                getVirtualSocket().send(data, peerAddress.getIPAddress(), peerAddress.getPort());
            }
            error.setValue(null);
            return true;
        }
        catch (Exception ex)
        {
            error.setValue(ex);
            return false;
        }
    }

    @Override
    public void close()
    {
        super.close();
        try {
            if (getSocket() != null) {
                getSocket().close();
            } else {
                getVirtualSocket().close();
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Receiving starts once; later calls return without starting a second receive loop.
     */
    public void startReceiving()
    {
        synchronized (_receivingLock) {
            if (_receiving) {
                return;
            }
            _receiving = true;
        }
        doReceive();
    }

    private void doReceive()
    {
        if (!getIsClosed()) {
            receive();
        }
    }

    private void receive()
    {
        try {
            if (_receiveArgs == null) {
                UdpReceiveArgs receiveArgs = new UdpReceiveArgs(null);
                receiveArgs.setSuccessAction(_receiveSuccessEvent);
                receiveArgs.setFailureAction(_receiveFailureEvent);
                receiveArgs.setCompleteAction(_receiveCompleteEvent);
                _receiveArgs = receiveArgs;
            }
            // Results arrive through the actions; the next receive is posted from receiveComplete.
            if (getSocket() != null) {
                getSocket().receive(_receiveArgs, new Holder<UdpReceiveSuccessArgs>(null), new Holder<UdpReceiveFailureArgs>(null), new Holder<UdpReceiveCompleteArgs>(null));
            } else {
                getVirtualSocket().receiveAsync(_receiveArgs);
            }
        } catch (Exception e) {
            if (AppLog.isDebugEnabled()) {
                AppLog.debug3(StringUtils.format("Could not receive on allocation socket. {0}", (Object) e.getMessage()));
            }
            // Closing makes getIsClosed true, so no further receives are attempted.
            close();
        }
    }

    private void receiveSuccess(UdpReceiveSuccessArgs e)
    {
        _onDataReceived.invoke(new TURNDataReceivedArgs(this, e.getData(), new TransportAddress(e.getRemoteAddress(), e.getPort())));
    }

    private void receiveComplete(UdpReceiveCompleteArgs e)
    {
        // Each completed receive posts the next, until the socket closes or the allocation
        // expires.
        if (!getIsClosed() && !getIsExpired()) {
            doReceive();
        }
    }
}
