/*
 * Runs one accepted TCP connection of a TURN server: it reads STUN messages from the stream,
 * answers them, and tracks what role the connection has taken. A connection starts as Unknown. An
 * allocate request turns it into a Control connection, and a connection-bind request turns it into
 * a ClientData connection. On a Control connection, a connect request opens a TCP link to a peer
 * through the allocation, returns a random connection ID, and starts a 30-second timer. A later
 * ClientData connection presents that ID in its bind request, which finds the Control connection
 * through the server and cancels the timer. Receiving loops through doReceive, receive and the
 * receive-complete event until the socket is closed.
 */
package fm.icelink;

import fm.ByteCollection;
import fm.Holder;
import fm.IntegerHolder;
import fm.SingleAction;
import fm.TcpConnectArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSocket;
import fm.TimeoutTimer;

import app.core.AppLog;
import app.core.ByteUtils;
import app.core.RandomUtils;
import app.core.StunResponseMessage;
import app.core.ConnectionBindResponse;
import app.core.StateBase;
import app.core.StringUtils;

/**
 * Either the real socket or the virtual socket carries the traffic. Whenever _socket is non-null
 * it is preferred for receive, send and close, and the virtual socket is used otherwise.
 */
class TURNTcpConnection extends StateBase
{
    /**
     * Set once by startListening under _listeningLock, so a second call cannot start a second
     * receive loop.
     */
    private boolean _listening = false;
    private Object _listeningLock = new Object();
    
    // Connection properties.
    private TcpSocket _socket;
    /**
     * Used only when _socket is null, for example when the constructor was given a null TcpSocket.
     */
    private VirtualTcpSocket _virtualSocket;
    /**
     * Unknown at construction. It moves to Control on allocate or to ClientData on
     * connection-bind. Both moves happen only from Unknown, so the role can be set once.
     */
    private TURNTcpConnectionType _type;
    private Server _server;
    private TransportAddress _clientAddress;
    private TransportAddress _serverAddress;
    /**
     * -1 means no pending or active peer connection. A connect request sets a random value, and a
     * failed connect or a bind timeout resets it to -1.
     */
    private long _connectionId;
    private TransportAddress _peerAddress;
    /**
     * Set only on ClientData connections. When it is set, each received chunk goes to it unparsed
     * instead of to the STUN parser.
     */
    private SingleAction<byte[]> _clientDataCallback;
    /**
     * Captured from a successful allocate only when the server returns a TCP allocation.
     * processConnectRequest rejects connect requests while this is null.
     */
    private TURNTcpAllocation _allocation;
    /**
     * The data connection bound to this Control connection by updateWithClientDataConnection.
     */
    private TURNTcpConnection _clientDataConnection;
    
    // Connection receive member variables.
    private TcpReceiveArgs _tcpReceiveArgs = null;
    /**
     * Holds received bytes until they form a whole STUN message. TCP can split or merge messages,
     * so a chunk may hold half a message or several.
     */
    private ByteCollection _receiveBuffer = new ByteCollection();
    /**
     * Non-null from a successful connect until the bind arrives or the timer fires.
     * updateWithClientDataConnection only accepts a bind while this timer exists and can be
     * cancelled.
     */
    private TimeoutTimer _receiveConnectionBindTimer = null;

    // Connection receive events.
    private SingleAction<TcpReceiveSuccessArgs> _receiveSuccessEvent;
    /**
     * Target of the receive-success event. The received bytes go to processBuffer.
     */
    private void receiveSuccess(TcpReceiveSuccessArgs e) // EventTarget
    {
        try
        {
            // Exceptions from parsing or processing are swallowed here, so one bad chunk does not
            // stop the receive loop, which goes on through receiveComplete.
            processBuffer(e.getData());
        }
        catch (final Exception ex)
        {
            // catch everything to prevent app from crashing.
        }
    }
    /**
     * Routes incoming bytes by role. ClientData connections hand raw bytes to the callback. Every
     * other role parses the buffered stream into STUN messages and processes each one in order.
     */
    private void processBuffer(byte[] data) // EventCallback
    {
        // A null type is treated as not ClientData. With a null type the left branch evaluates
        // ClientData == null, which is false, so the bytes are buffered and parsed.
        if (((getType() == null) ? TURNTcpConnectionType.ClientData == getType() : getType().equals(TURNTcpConnectionType.ClientData)))
        {
            // Before a bind completes, no callback is installed, so a ClientData connection's
            // bytes are dropped here.
            if (_clientDataCallback != null)
            {
                _clientDataCallback.invoke(data);
            }
        }
        else
        {
            // Appends to any partial message left over from earlier chunks, so a message split
            // across two reads is parsed once its second half arrives.
            _receiveBuffer.addRange(data);

            // Parse the buffer.
            IntegerHolder bytesRead = new IntegerHolder(0);
            // bytesRead reports how many bytes the parsed message used. A null result ends the
            // loop, and the unparsed bytes stay buffered for the next receive.
            STUNMessage message = STUNMessage.parseBytes(_receiveBuffer.toArray(), bytesRead);
            // For example, a 20-byte message followed by 8 bytes of the next one parses the first
            // message, removes 20 bytes, and leaves 8 bytes buffered when the next parse yields
            // null.
            while (message != null)
            {
                // Remove parsed bytes from buffer.
                _receiveBuffer.removeRange(0, bytesRead.getValue());

                // Process message.
                process(message, new SingleAction<STUNMessage>()
                    {
                        // Runs once the response is ready. For connect requests this happens
                        // later, from the asynchronous connect outcome, rather than inside
                        // process.
                        public void invoke(final STUNMessage response)
                        {
                            try
                            {
                                // A null response, which comes from an indication that failed or
                                // from a message type not handled in process, sends nothing.
                                processBufferCallback(response);
                            }
                            catch (final Exception ex)
                            {
                                // catch everything to prevent app from crashing.
                            }
                        }
                    });

                // Parse the next buffered message, unless this is now a client data connection.
                bytesRead = new IntegerHolder(0);
                // A connection-bind just processed switches the type to ClientData. Parsing stops
                // there, because any later bytes are client data for the peer and not STUN.
                message = TURNTcpConnectionType.ClientData.equals(getType()) ? null : STUNMessage.parseBytes(_receiveBuffer.toArray(), bytesRead);
            }
        }
    }

    /**
     * Writes each non-null response back to the same client socket.
     */
    private void processBufferCallback(STUNMessage response) // EventCallback
    {
        if (response != null)
        {
            sendResponse(response);
        }
    }

    /**
     * Receive failures get no handling here. The loop is re-armed only in receiveComplete.
     */
    private SingleAction<TcpReceiveFailureArgs> _receiveFailureEvent;
    private void receiveFailure(TcpReceiveFailureArgs e) // EventTarget
    {
    }
    
    private SingleAction<TcpReceiveCompleteArgs> _receiveCompleteEvent;
    /**
     * Runs after each receive attempt and starts the next one, which makes receiving continuous
     * until the socket reports closed.
     */
    private void receiveComplete(TcpReceiveCompleteArgs e) // EventTarget
    {
        if (!getIsClosed())
        {
            doReceive();
        }
    }
    
    /**
     * Fires 30 seconds after a successful connect if no connection-bind has cancelled the timer.
     * It clears the pending peer so the client may issue a new connect.
     */
    private void receiveConnectionBindTimeout(Object state) // EventCallback
        throws ClassNotFoundException
    {
        if (AppLog.isErrorEnabled())
        {
            AppLog.errorFormat("Peer data connection from {0} to {1} has timed out and is being removed.", new String[] { getClientAddress().toString(), getPeerAddress().toString() });
        }
        // Clearing the peer address and ID makes a late bind fail: updateWithClientDataConnection
        // sees a null timer and returns false.
        setPeerAddress(null);
        setConnectionId(-1L);
        _receiveConnectionBindTimer = null;
    }
    
    // Public methods.
    
    public void startListening()
    {
        // The check-and-set is atomic, so concurrent callers cannot both pass and start two
        // receive loops.
        synchronized (_listeningLock)
        {
            if (_listening)
            {
                return;
            }
            // Receiving starts outside the lock, so the lock is held only for the flag.
            _listening = true;
        }

        // Receive continuously.
        doReceive();
    }
    
    /// <summary>
    /// Updates the connection as a data connection with a 
    /// callback for receiving client data from this connection.
    /// </summary>
    /// <param name="clientDataCallback">The client data callback.</param>
    public void updateWithClientDataCallback(SingleAction<byte[]> clientDataCallback)
        throws Exception
    {
        // A null type is rejected here as well: the null branch compares ClientData != null, which
        // is true, so the exception is thrown.
        if (((getType() == null) ? TURNTcpConnectionType.ClientData != getType() : !getType().equals(TURNTcpConnectionType.ClientData)))
        {
            throw new Exception("Only client data connections can be updated with a client data callback.");
        }
        // Replaces any earlier callback. processBuffer reads it for every chunk received from then
        // on.
        _clientDataCallback = clientDataCallback;
    }
    
    /// <summary>
    /// Updates the connection as a control connection with
    /// a reference to a data connection for relaying received
    /// TCP packets from a peer to the control connection's client.
    /// </summary>
    /// <param name="clientDataConnection">The client data connection.</param>
    public boolean updateWithClientDataConnection(TURNTcpConnection clientDataConnection)
        throws Exception
    {
        // Called on the Control connection that a bind request named by its connection ID.
        if (((getType() == null) ? TURNTcpConnectionType.Control != getType() : !getType().equals(TURNTcpConnectionType.Control)))
        {
            throw new Exception("Only control connections can be updated with a client data connection.");
        }
        
        // A bind is accepted only while the bind timer is pending and cancel() returns true. If
        // the timer is null or cancel() returns false, the method returns false and the caller
        // answers with a bad-request error.
        if ((_receiveConnectionBindTimer == null) || !_receiveConnectionBindTimer.cancel())
        {
            return false;
        }
        // The data connection is stored only after the timer was cancelled, so a bind that loses
        // the race with the timeout leaves no reference behind.
        _clientDataConnection = clientDataConnection;
        // From here on, every chunk the client sends on the data connection is handed to this
        // Control connection's relayBufferToPeer.
        _clientDataConnection.updateWithClientDataCallback(new SingleAction<byte[]>()
        {
            public void invoke(final byte[] clientBuffer)
            {
                try
                {
                    relayBufferToPeer(clientBuffer);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        });
        // True tells processConnectionBindRequest that the bind succeeded.
        return true;
    }
    
    // Only validates the connection type; no data is forwarded.
    private void relayBufferToPeer(byte[] clientBuffer) // EventCallback
        throws Exception
    {
        // Checks the role of this Control connection, not of the data connection that delivered
        // the bytes.
        if (!((getType() == null) ? TURNTcpConnectionType.Control == getType() : getType().equals(TURNTcpConnectionType.Control)))
        {
            throw new Exception("Only control connections can relay data to a peer connection.");
        }
    }
    
    // Private methods.
    
    // Creates and processes, and sends/completes the 
    // appropriate STUN response.
    private void process(STUNMessage m, final SingleAction<STUNMessage> completed)
    {
        // Stays null for message types not handled below. completed then receives null and nothing
        // is sent.
        STUNMessage response = null;

        // Any exception from the role checks or server processing becomes an error response in the
        // catch block, unless the message is an indication.
        try
        {
            // Raise before events for later use in "after" events.
            ServerEventArgs e = new ServerEventArgs(getServer(), getClientAddress());

            // Generate message integrity.
            byte[] messageIntegrity = null;

            // Each request branch below has the same shape. It checks the role, raises the before
            // event, and either processes the request and raises the after event, or builds an
            // error from the cancelled error when a before handler declines.
            if (m instanceof STUNAllocateRequest)
            {
                // Log.
                if (AppLog.isDebugEnabled())
                {
                    AppLog.debugFormat("Processing TCP allocate request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Check multiple allocate.
                if (!((getType() == null) ? TURNTcpConnectionType.Unknown == getType() : getType().equals(TURNTcpConnectionType.Unknown)))
                {
                    // A second allocate, or an allocate on a connection that already bound as
                    // ClientData, gets a bad-request error.
                    throw new STUNBadRequestException();
                }
                // The role is set before the before event and before processing. A cancelled or
                // failed allocate still leaves the connection as Control.
                setType(TURNTcpConnectionType.Control);

                // BeforeAllocate.
                e.setAllocateInfo(new AllocateInfo(m));
                // A false result means a handler cancelled the operation. The else branch then
                // answers with the error that handler supplied.
                if (getServer().raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> messageIntegrityHolder = new Holder<byte[]>(null);
                    Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
                    // The two null arguments are passed as they stand. The holders return the
                    // integrity key and the allocation.
                    response = getServer().processAllocateRequest((STUNAllocateRequest)m, ProtocolType.Tcp, getServerAddress(), null, null, getClientAddress(), messageIntegrityHolder, allocationHolder);
                    messageIntegrity = messageIntegrityHolder.getValue();
                    TURNAllocation allocation = allocationHolder.getValue();
                    // Only a TCP allocation is kept. Any other kind leaves _allocation null, so
                    // later connect requests fail with an allocation mismatch.
                    if (allocation instanceof TURNTcpAllocation)
                    {
                        _allocation = (TURNTcpAllocation)allocation;
                    }

                    // AfterAllocate.
                    e.setAllocateInfo(new AllocateInfo(m, response));
                    getServer().raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Tcp, e);

                    // Log.
                    if (AppLog.isDebugEnabled())
                    {
                        AppLog.debugFormat("Processed TCP allocate request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(m, getClientAddress(), e.getCancelledError());
                }
            }
            else if (m instanceof STUNRefreshRequest)
            {
                // Log.
                if (AppLog.isDebugEnabled())
                {
                    AppLog.debugFormat("Processing TCP refresh request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Check multiple refresh.
                if (!((getType() == null) ? TURNTcpConnectionType.Control == getType() : getType().equals(TURNTcpConnectionType.Control)))
                {
                    // Refresh is allowed only on a Control connection, that is, after an allocate.
                    throw new STUNBadRequestException();
                }

                // BeforeRefresh.
                e.setRefreshInfo(new RefreshInfo(m));
                if (getServer().raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> messageIntegrityHolder = new Holder<byte[]>(null);
                    // The server's refresh handling works from the client address. This connection
                    // only supplies the address and collects the integrity key.
                    response = getServer().processRefreshRequest((STUNRefreshRequest)m, getClientAddress(), messageIntegrityHolder);
                    messageIntegrity = messageIntegrityHolder.getValue();

                    // AfterRefresh.
                    e.setRefreshInfo(new RefreshInfo(m, response));
                    getServer().raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Tcp, e);

                    // Log.
                    if (AppLog.isDebugEnabled())
                    {
                        AppLog.debugFormat("Processed TCP refresh request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(m, getClientAddress(), e.getCancelledError());
                }
            }
            else if (m instanceof STUNCreatePermissionRequest)
            {
                // Log.
                if (AppLog.isDebugEnabled())
                {
                    AppLog.debugFormat("Processing TCP create-permission request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Check multiple refresh/state.
                if (!((getType() == null) ? TURNTcpConnectionType.Control == getType() : getType().equals(TURNTcpConnectionType.Control)))
                {
                    // Permissions can only be created on a Control connection.
                    throw new STUNBadRequestException();
                }

                // BeforeCreatePermission.
                e.setCreatePermissionInfo(new CreatePermissionInfo(m));
                if (getServer().raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> messageIntegrityHolder = new Holder<byte[]>(null);
                    response = getServer().processCreatePermissionRequest((STUNCreatePermissionRequest)m, getClientAddress(), messageIntegrityHolder);
                    messageIntegrity = messageIntegrityHolder.getValue();

                    // AfterCreatePermission.
                    e.setCreatePermissionInfo(new CreatePermissionInfo(m, response));
                    getServer().raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Tcp, e);

                    // Log.
                    if (AppLog.isDebugEnabled())
                    {
                        AppLog.debugFormat("Processed TCP create-permission request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(m, getClientAddress(), e.getCancelledError());
                }
            }
            else if (m instanceof STUNConnectRequest)
            {
                // Log.
                if (AppLog.isDebugEnabled())
                {
                    AppLog.debugFormat("Processing TCP connect request from {0}.", new String[] { getClientAddress().toString() });
                }
        
                // Check multiple connect.
                if (!((getType() == null) ? TURNTcpConnectionType.Control == getType() : getType().equals(TURNTcpConnectionType.Control)))
                {
                    // Connect is allowed only on a Control connection, and processConnectRequest
                    // further requires a TCP allocation.
                    throw new STUNBadRequestException();
                }

                // BeforeConnect.
                e.setConnectInfo(new ConnectInfo(m));
                if (getServer().raiseBeforeEvent(EventType.BeforeConnect, ProtocolType.Tcp, e))
                {
                    // Process connect request asynchronously.
                    TURNTcpConnectState state = new TURNTcpConnectState();
                    // The state object travels through TcpConnectArgs to the connect callbacks.
                    // There it gets the response and the completion callback.
                    state.setRequest((STUNConnectRequest)m);
                    state.setResponse(null);
                    state.setServerArgs(e);
                    state.setCallback(completed);

                    Holder<byte[]> messageIntegrityHolder = new Holder<byte[]>(null);
                    // Credential, allocation and peer checks throw here synchronously and reach
                    // the catch below. The outcome of the TCP connect itself comes later, through
                    // onConnectSuccess or onConnectFailure.
                    processConnectRequest(state, messageIntegrityHolder);
                    messageIntegrity = messageIntegrityHolder.getValue();
                    // Returns without calling completed, because processConnectRequestCallback
                    // calls it once the connect succeeds or fails.
                    return;
                }
                else
                {
                    response = getServer().createErrorResponse(m, getClientAddress(), e.getCancelledError());
                }
            }
            else if (m instanceof STUNConnectionBindRequest)
            {
                // Log.
                if (AppLog.isDebugEnabled())
                {
                    AppLog.debugFormat("Processing TCP connection-bind request from {0}.", new String[] { getClientAddress().toString() });
                }

                // Check multiple connect.
                if (!((getType() == null) ? TURNTcpConnectionType.Unknown == getType() : getType().equals(TURNTcpConnectionType.Unknown)))
                {
                    // Only a fresh connection can bind, so a Control connection, or a connection
                    // already bound, cannot become a data connection.
                    throw new STUNBadRequestException();
                }
                // Set before processing, so processBuffer stops parsing STUN after this message
                // even if the bind is cancelled or fails.
                setType(TURNTcpConnectionType.ClientData);

                // BeforeConnectionBind.
                e.setConnectionBindInfo(new ConnectionBindInfo(m));
                if (getServer().raiseBeforeEvent(EventType.BeforeConnectionBind, ProtocolType.Tcp, e))
                {
                    Holder<byte[]> messageIntegrityHolder = new Holder<byte[]>(null);
                    // The lookup and the check on the pending timer happen inside, and each
                    // failure throws a bad-request error.
                    response = processConnectionBindRequest((STUNConnectionBindRequest)m, messageIntegrityHolder);
                    messageIntegrity = messageIntegrityHolder.getValue();

                    // AfterConnectionBind.
                    e.setConnectionBindInfo(new ConnectionBindInfo(m, response));
                    getServer().raiseAfterEvent(EventType.AfterConnectionBind, ProtocolType.Tcp, e);

                    // Log.
                    if (AppLog.isDebugEnabled())
                    {
                        AppLog.debugFormat("Processed TCP connection-bind request from {0}.", new String[] { getClientAddress().toString() });
                    }
                }
                else
                {
                    response = getServer().createErrorResponse(m, getClientAddress(), e.getCancelledError());
                }
            }

            // Message integrity and fingerprint.
            if (messageIntegrity != null)
            {
                // Integrity and fingerprint are added only when authentication produced a key.
                // Error responses from the cancelled branches do not get them.
                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(messageIntegrity)); 
                response.setFingerprint(new STUNFingerprintAttribute());
            }
        }
        catch (final Exception ex)
        {
            // Indications get no response, so response stays null and nothing is sent. Any other
            // failed request gets an exception response built by the server.
            if (!((m.getMessageType() == null) ? STUNMessageType.Indication == m.getMessageType() : m.getMessageType().equals(STUNMessageType.Indication)))
            {
                response = getServer().createExceptionResponse(m, getClientAddress(), ex);
            }
        }
        // This call is reached for every message type except a connect request that passed its
        // before event.
        completed.invoke(response);
    }
    
    // Processes connect requests and creates an appropriate
    // STUN response.
    private void processConnectRequest(TURNTcpConnectState state, Holder<byte[]> messageIntegrity)
        throws STUNAllocationMismatchException, STUNBadRequestException, 
               STUNConnectionAlreadyExistsException, STUNStaleNonceException, 
               STUNUnauthorizedException, ClassNotFoundException
    {
        // Check credentials.
        STUNConnectRequest request = state.getRequest();
        // Uses the Allocate operation for both the nonce and the authentication check on connect
        // requests.
        getServer().checkNonce(request, getClientAddress(), RelayOperation.Allocate);
        // On success the holder receives the key that process uses for integrity. That is only if
        // process reads it back, which it does before returning.
        getServer().authenticate(request, getClientAddress(), RelayOperation.Allocate, messageIntegrity);

        // Validate allocation.
        if (_allocation == null)
        {
            // A connect needs the TCP allocation captured by an earlier successful allocate on
            // this connection.
            throw new STUNAllocationMismatchException();
        }

        // Read the peer address.
        STUNXorPeerAddressAttribute xorPeerAddress = request.getXorPeerAddress();
        if (xorPeerAddress == null)
        {
            // A connect request without an XOR-PEER-ADDRESS is rejected.
            throw new STUNBadRequestException();
        }
        // Builds the peer address from the IP address and port that the attribute yields.
        TransportAddress peerAddress = new TransportAddress(xorPeerAddress.getIPAddress(), xorPeerAddress.getPort());

        // Check that a connection does not already exist.
        if (getPeerAddress() != null)
        {
            if (AppLog.isErrorEnabled())
                AppLog.errorFormat("Could not process TCP connect request for {0} to {1} - connection already exists to {2}.", 
                    new String[] {
                        getClientAddress().toString(), 
                        peerAddress.toString(), 
                        getPeerAddress().toString() });

            throw new STUNConnectionAlreadyExistsException();
        }

        // Write to cache.
        setPeerAddress(peerAddress);
        // The ID comes from four random bytes converted to a long. Clients quote this value in a
        // connection-bind to find this connection.
        setConnectionId(ByteUtils.nativeBytesToLongFromInt(RandomUtils.nextBytes(4), 0));

        // Connect asynchronously.
        TcpConnectArgs args = new TcpConnectArgs(getPeerAddress().getIPAddress(), getPeerAddress().getPort(), state);
        // The peer connect attempt gets 30000 ms, that is 30 seconds, before onConnectFailure runs
        // with a timeout.
        args.setTimeoutMs(30000);
        args.setSuccessAction(new SingleAction<TcpConnectSuccessArgs>()
        {
            public void invoke(final TcpConnectSuccessArgs ee)
            {
                try
                {
                    onConnectSuccess(ee);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        });
        args.setFailureAction(new SingleAction<TcpConnectFailureArgs>()
        {
            public void invoke(final TcpConnectFailureArgs ee)
            {
                try
                {
                    onConnectFailure(ee);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        });
        // The allocation opens the TCP link to the peer. The result arrives through the success or
        // failure action, each carrying the state object.
        _allocation.connect(args);
    }
    
    private void onConnectSuccess(TcpConnectSuccessArgs e) // EventCallback
        throws ClassNotFoundException
    {
        // The state passed in TcpConnectArgs comes back here and holds the original request and
        // the completion callback.
        TURNTcpConnectState state = (TURNTcpConnectState)e.getState();
        STUNConnectRequest request = state.getRequest();

        // Log.
        if (AppLog.isDebugEnabled())
        {
            AppLog.debugFormat("Processed TCP connect request from {0} to {1}.", 
                new String[] {
                    getClientAddress().toString(), 
                    getPeerAddress().toString() });
        }

        // Generate success response.
        StunResponseMessage response = new StunResponseMessage(request.getTransactionId(), true);
        // The success response carries the connection ID the client must send on its new data
        // connection.
        response.setConnectionId(new STUNConnectionIdAttribute(getConnectionId()));
        state.setResponse(response);

        // Set a timer to verify that the client connection bind will
        // be called within this period of time.
        _receiveConnectionBindTimer = new TimeoutTimer(new SingleAction<Object>() {
            // This timer callback runs receiveConnectionBindTimeout and swallows any exception.
            public void invoke(Object timeoutState) {
                try {
                    receiveConnectionBindTimeout(timeoutState);
                }
                catch (Exception ex) {
                    // catch everything to prevent app from crashing.
                }
            }
        }, null);
        // The client has 30000 ms, that is 30 seconds, to bind a data connection before the peer
        // entry is discarded.
        _receiveConnectionBindTimer.start(30000);

        // Complete the operation.
        processConnectRequestCallback(state);
    }
    
    private void onConnectFailure(TcpConnectFailureArgs e) // EventCallback
        throws ClassNotFoundException
    {
        // Same state object as in the success path, so completion goes back to the callback that
        // process supplied.
        TURNTcpConnectState state = (TURNTcpConnectState)e.getState();
        STUNConnectRequest request = state.getRequest();

        // Log.
        if (e.isTimedOut())
        {
            // These error logs are written without the isErrorEnabled check used elsewhere.
            AppLog.errorFormat(
                "Could not process TCP connect request for {0} to {1} - connection timed out.", 
                new String[] {
                    getClientAddress().toString(), 
                    getPeerAddress().toString() });
        }
        else
        {
            AppLog.errorFormat(
                "Could not process TCP connect request for {0} to {1} - connection failed ({2}).", 
                new String[] {
                    getClientAddress().toString(), 
                    getPeerAddress().toString(), 
                    e.getError().getMessage() });
        }

        // Remove the connection.
        setPeerAddress(null);
        // Resetting the peer address and ID allows the client to retry a connect on this Control
        // connection.
        setConnectionId(-1);

        // Generate timeout/failure response.
        state.setResponse(getServer().createExceptionResponse(request, getClientAddress(), new STUNConnectionTimeoutOrFailureException()));

        // Complete the operation.
        processConnectRequestCallback(state);
    }
    
    /**
     * Shared by the success and failure paths. It raises AfterConnect with the final response and
     * then sends that response through the callback.
     */
    private void processConnectRequestCallback(TURNTcpConnectState state) // EventCallback
        throws ClassNotFoundException
    {
        // AfterConnect.
        state.getServerArgs().setConnectInfo(new ConnectInfo(state.getRequest(), state.getResponse()));
        // Reuses the ServerEventArgs created in process, so the after handlers see the same event
        // object as BeforeConnect.
        getServer().raiseAfterEvent(EventType.AfterConnect, ProtocolType.Tcp, state.getServerArgs());

        // Log.
        if (AppLog.isDebugEnabled())
        {
            AppLog.debugFormat("Processed TCP connect request from {0}.", new String[] { getClientAddress().toString() });
        }

        // State complete.
        state.getCallback().invoke(state.getResponse());
    }
    
    /**
     * Runs on the new data connection. It authenticates the bind, finds the Control connection by
     * the connection ID, and links the two.
     */
    private STUNMessage processConnectionBindRequest(STUNConnectionBindRequest m, Holder<byte[]> messageIntegrity)
        throws Exception
    {
        // Check credentials.
        getServer().checkNonce(m, getClientAddress(), RelayOperation.Allocate);
        getServer().authenticate(m, getClientAddress(), RelayOperation.Allocate, messageIntegrity);

        // Match the connection.
        STUNConnectionIdAttribute connectionId = m.getConnectionId();
        // A bind without a CONNECTION-ID attribute is rejected.
        if (connectionId == null)
        {
            throw new STUNBadRequestException();
        }

        Holder<TURNTcpConnection> controlConnection = new Holder<TURNTcpConnection>(null);
        // An unknown ID fails here. An ID whose timer already fired or was cancelled fails in the
        // next check.
        if (!getServer().tryGetTcpConnection(connectionId.getConnectionId(), controlConnection))
        {
            throw new STUNBadRequestException();
        }

        // Update the control connection with a reference to this data connection.
        if (!controlConnection.getValue().updateWithClientDataConnection(this))
        {
            // A false result means the Control connection had no cancellable bind timer, for
            // example because the 30-second window had passed.
            throw new STUNBadRequestException();
        }

        // The success response needs only the transaction ID. The link between the connections is
        // already in place.
        return new ConnectionBindResponse(m.getTransactionId(), true);
    }
    
    /**
     * Issues one asynchronous receive. The next one is started by receiveComplete, not by a loop
     * in this method.
     */
    private void receive() // called in a loop
    {
        try
        {
            // The receive args are built once and reused, so every receive goes through the same
            // three event targets.
            if (_tcpReceiveArgs == null)
            {
                TcpReceiveArgs receiveArgs = new TcpReceiveArgs(null);
                receiveArgs.setSuccessAction(_receiveSuccessEvent);
                receiveArgs.setFailureAction(_receiveFailureEvent);
                receiveArgs.setCompleteAction(_receiveCompleteEvent);
                _tcpReceiveArgs = receiveArgs;
            }

            // Prefers the real socket and falls back to the virtual socket. The constructor sets
            // at least one of them.
            if (getSocket() != null)
            {
                getSocket().receiveAsync(_tcpReceiveArgs);
            }
            else
            {
                // The virtual socket takes the same shared args as the real socket.
                getVirtualSocket().receiveAsync(_tcpReceiveArgs);
            }
        }
        catch (final Exception ex)
        {
            // Log.
            if (AppLog.isDebugEnabled())
            {
                AppLog.debug(StringUtils.format("Could not receive on server TCP socket. {0}", ex.getMessage()));
            }

            // The server will not be listening on this interface.
            if (getSocket() != null)
            {
                // If starting a receive throws, the socket is closed. getIsClosed then turns true
                // and doReceive stops re-arming.
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }
        }
    }
    
    /**
     * Stops the receive loop once either socket reports closed.
     */
    private void doReceive()
    {
        if (!getIsClosed())
        {
            receive();
        }
    }
    
    /**
     * Serializes the message and writes it to whichever socket this connection uses, in the same
     * order of preference as receive.
     */
    private void sendResponse(STUNMessage m)
    {
        if (getSocket() != null)
        {
            getSocket().send(m.getBytes());
        }
        else
        {
            getVirtualSocket().send(m.getBytes());
        }
    }
    
    // Public properties.
    public TcpSocket getSocket()
    {
        return _socket;
    }
    private void setSocket(TcpSocket value)
    {
        _socket = value;
    }
    
    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }
    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }
    
    public TURNTcpConnectionType getType()
    {
        return _type;
    }
    private void setType(TURNTcpConnectionType value)
    {
        _type = value;
    }
    
    public Server getServer()
    {
        return _server;
    }
    private void setServer(Server value)
    {
        _server = value;
    }
    
    public TransportAddress getClientAddress()
    {
        return _clientAddress;
    }
    private void setClientAddress(TransportAddress value)
    {
        _clientAddress = value;
    }
    
    public TransportAddress getServerAddress()
    {
        return _serverAddress;
    }
    private void setServerAddress(TransportAddress value)
    {
        _serverAddress = value;
    }
    
    public long getConnectionId()
    {
        return _connectionId;
    }
    private void setConnectionId(long value)
    {
        _connectionId = value;
    }
    
    public TransportAddress getPeerAddress()
    {
        return _peerAddress;
    }
    private void setPeerAddress(TransportAddress value)
    {
        _peerAddress = value;
    }
    
    public boolean getIsClosed()
    {
        // Closed when the socket in use reports closed. If both are null, the result is false.
        return ((getSocket() != null) && getSocket().isClosed()) || 
               ((getVirtualSocket() != null) && getVirtualSocket().getIsClosed());
    }
    
    // Public constructor.

    public TURNTcpConnection(Server server, TcpSocket socket, VirtualTcpSocket virtualSocket)
    {
        // Set properties.
        setServer(server);
        // The virtual socket and the real socket are both stored. Later methods pick the real one
        // whenever it is non-null.
        setSocket(socket);
        setVirtualSocket(virtualSocket);
        // Every connection starts as Unknown, so the first allocate or connection-bind decides its
        // role.
        setType(TURNTcpConnectionType.Unknown);
        // -1 marks that no connect has assigned an ID yet.
        setConnectionId(-1L);
        // The client address is the remote end of whichever socket was given, with the real socket
        // taking priority.
        setClientAddress((socket != null) ? new TransportAddress(socket.getRemoteIPAddress(), socket.getRemotePort()) : new TransportAddress(virtualSocket.getRemoteIPAddress(), virtualSocket.getRemotePort()));
        // The server address is the local end of the socket. It is passed to the server when
        // processing allocate requests.
        setServerAddress((socket != null) ? new TransportAddress(socket.getLocalAddress(), socket.getLocalPort()) : new TransportAddress(virtualSocket.getLocalIPAddress(), virtualSocket.getLocalPort()));
        setPeerAddress(null);

        // Init events.
        _receiveSuccessEvent = new SingleAction<TcpReceiveSuccessArgs>()
        {
            public void invoke(final TcpReceiveSuccessArgs ee)
            {
                try
                {
                    receiveSuccess(ee);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        };
        _receiveFailureEvent = new SingleAction<TcpReceiveFailureArgs>()
        {
            public void invoke(final TcpReceiveFailureArgs ee)
            {
                try
                {
                    receiveFailure(ee);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        };
        _receiveCompleteEvent = new SingleAction<TcpReceiveCompleteArgs>()
        {
            public void invoke(final TcpReceiveCompleteArgs ee)
            {
                try
                {
                    receiveComplete(ee);
                }
                catch (final Exception ex)
                {
                    // catch everything to prevent app from crashing.
                }
            }
        };
    }
}
