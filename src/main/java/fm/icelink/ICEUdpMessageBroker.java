/*
 * Carries STUN traffic for ICE over one UDP socket, which is either a UdpSocket or a
 * VirtualUdpSocket; the UdpSocket is used whenever both are given. Each outgoing request is kept
 * in a pending-transaction map and guarded by a retransmission timer. The transaction ends with a
 * success or a failure, then a complete event, when a response, a send failure or the attempt
 * limit arrives. A receive loop started by startListening parses each datagram, unwraps STUN
 * indications, matches responses to pending requests and hands other traffic to callbacks. Sends
 * through a TURN relay are wrapped in a send indication addressed to the relay. The five callbacks
 * set through setOnData, setOnRequest, setOnSendData, setOnSendRequest and setOnSendResponse are
 * invoked without null checks, so each must be set before the path that calls it runs.
 */
package fm.icelink;

import fm.Action4;
import fm.BooleanHolder;
import fm.Function3;
import fm.Holder;
import fm.SingleAction;
import fm.SingleFunction;
import fm.TimeoutTimer;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.Base64Codec;
import app.core.StunIndicationMessage;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.RandomUtil;
import app.core.StringUtils;

class ICEUdpMessageBroker extends ICEMessageBroker
{
    /**
     * Key under which each request's TimeoutTimer is stored in that request's dynamic values.
     * sendRequest sets it, and the response and send-failure paths read it and remove it.
     */
    private String _timerKey;

    /**
     * Receives non-STUN payloads along with the sender, whether the packet came inside an
     * indication, and the discarded packet count.
     */
    private Action4<byte[], TransportAddress, Boolean, Integer> _onData;
    /**
     * Receives only binding requests whose transaction ID matches no pending request; other
     * unmatched STUN messages are dropped.
     */
    private Action4<STUNMessage, TransportAddress, Boolean, Integer> _onRequest;
    /**
     * Gate for sendData: a false result makes sendData return -1 without sending anything.
     */
    private Function3<byte[], TransportAddress, TransportAddress, Boolean> _onSendData;
    /**
     * Gate for sendRequest, consulted on every attempt: false ends the request with a stopped
     * failure and a complete event.
     */
    private SingleFunction<ICESendRequestArgs, Boolean> _onSendRequest;
    /**
     * Gate for sendResponse: false drops the response and raises no events.
     */
    private SingleFunction<ICESendResponseArgs, Boolean> _onSendResponse;
    private StreamProtocol _protocol;
    private UdpSocket _socket;
    private VirtualUdpSocket _virtualSocket;

    /**
     * Requests awaiting a response, keyed by the Base64 form of their transaction ID. Entries are
     * added in sendRequest and removed by cleanup, and the map is cleared when the listen loop
     * finds the socket closed. Touch it only while holding _transactionsLock.
     */
    private java.util.HashMap<String, ICESendRequestArgs> _pendingTransactions;
    private Object _transactionsLock;
    /**
     * Set once by startListening so the receive loop is started at most once; nothing here resets
     * it.
     */
    private boolean _listening;
    private Object _listeningLock;

    /**
     * Base retransmission wait; sendRequest multiplies it by a power of two taken from the attempt
     * number.
     */
    private static int _retransmissionTimeout = 100;

    /**
     * Initializes a new instance of the {@link ICEUdpMessageBroker} class.
     */
    public ICEUdpMessageBroker(
        UdpSocket socket,
        VirtualUdpSocket virtualSocket,
        StreamProtocol protocol)
        throws Exception
    {
        this._timerKey = "fm.icelink.iceUdpMessageBroker.timer";
        this._pendingTransactions = new java.util.HashMap<String, ICESendRequestArgs>();
        this._transactionsLock = new Object();
        this._listening = false;
        this._listeningLock = new Object();
        this._listenArgs = null;

        // Either socket may be null, but not both, because every send and receive path falls back
        // to the virtual socket without checking it again.
        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null.");
        }

        this.setProtocol(protocol);

        this.setSocket(socket);
        this.setVirtualSocket(virtualSocket);

        final ICEUdpMessageBroker broker = this;

        this._listenReceiveSuccessEvent = new SingleAction<UdpReceiveSuccessArgs>()
        {
            @Override
            public void invoke(UdpReceiveSuccessArgs e)
            {
                // Exceptions from the handler are caught and dropped here. listen invokes these
                // same wrappers for receives that finish at once, so an error in a callback never
                // reaches listen's catch block and so never closes the socket.
                try
                {
                    broker.listenReceiveSuccess(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        this._listenReceiveFailureEvent = new SingleAction<UdpReceiveFailureArgs>()
        {
            @Override
            public void invoke(UdpReceiveFailureArgs e)
            {
                try
                {
                    broker.listenReceiveFailure(e);
                }
                catch (Exception ex)
                {
                }
            }
        };

        // The complete handler re-enters doListen; this is how the receive loop resumes after a
        // receive that finished asynchronously.
        this._listenReceiveCompleteEvent = new SingleAction<UdpReceiveCompleteArgs>()
        {
            @Override
            public void invoke(UdpReceiveCompleteArgs e)
            {
                try
                {
                    broker.listenReceiveComplete(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }

    /**
     * Forgets a request's pending entry once the request has succeeded or failed, so later packets
     * carrying its transaction ID no longer match as responses. A key that is already gone is
     * ignored.
     */
    private void cleanup(STUNMessage msg)
    {
        // Java byte arrays compare by identity, so the transaction ID is Base64 encoded to get a
        // map key that compares by value.
        String key = Base64Codec.encode(msg.getTransactionId());

        synchronized (this._transactionsLock)
        {
            if (this._pendingTransactions.containsKey(key))
            {
                MapUtil.remove(this._pendingTransactions, key);
            }
        }
    }

    /**
     * Calls listen repeatedly on the current thread until it reports false. It is entered from
     * startListening, and again from listenReceiveComplete each time an asynchronous receive
     * finishes.
     */
    private void doListen()
    {
        while (!this.getIsClosed())
        {
            if (!this.listen())
            {
                break;
            }
        }

        // Checked again after the loop because listen also returns false for a receive that is
        // merely pending. The map is emptied only when the socket is actually closed, and no
        // events are raised here for the dropped entries.
        if (this.getIsClosed())
        {
            synchronized (this._transactionsLock)
            {
                this._pendingTransactions.clear();
            }
        }
    }

    /**
     * Gets the closed state of the underlying socket.
     */
    public boolean getIsClosed()
    {
        // Either socket being closed counts. With both set, a closed virtual socket therefore
        // stops the loop even while the UdpSocket is still open.
        return (this.getSocket() != null && this.getSocket().isClosed()) || (this.getVirtualSocket() != null && this.getVirtualSocket().getIsClosed());
    }

    Action4<byte[], TransportAddress, Boolean, Integer> getOnData()
    {
        return this._onData;
    }

    Action4<STUNMessage, TransportAddress, Boolean, Integer> getOnRequest()
    {
        return this._onRequest;
    }

    Function3<byte[], TransportAddress, TransportAddress, Boolean> getOnSendData()
    {
        return this._onSendData;
    }

    SingleFunction<ICESendRequestArgs, Boolean> getOnSendRequest()
    {
        return this._onSendRequest;
    }

    SingleFunction<ICESendResponseArgs, Boolean> getOnSendResponse()
    {
        return this._onSendResponse;
    }

    StreamProtocol getProtocol()
    {
        return this._protocol;
    }

    /**
     * Gets the underlying socket.
     */
    public UdpSocket getSocket()
    {
        return this._socket;
    }

    /**
     * Gets the underlying virtual socket.
     */
    public VirtualUdpSocket getVirtualSocket()
    {
        return this._virtualSocket;
    }

    private UdpReceiveArgs _listenArgs;
    private SingleAction<UdpReceiveSuccessArgs> _listenReceiveSuccessEvent;
    private SingleAction<UdpReceiveFailureArgs> _listenReceiveFailureEvent;
    private SingleAction<UdpReceiveCompleteArgs> _listenReceiveCompleteEvent;

    /**
     * Starts one receive. Returns true only when the UdpSocket finished the receive at once and
     * its result was dispatched here, which tells doListen to loop. Returns false when the receive
     * is still pending, whenever the virtual socket is used, or on an exception, which also closes
     * the socket.
     */
    private boolean listen()
    {
        try
        {
            // The receive args and their three handlers are built once and reused for every
            // receive.
            if (this._listenArgs == null)
            {
                UdpReceiveArgs receiveArgs = new UdpReceiveArgs(null);
                receiveArgs.setSuccessAction(this._listenReceiveSuccessEvent);
                receiveArgs.setFailureAction(this._listenReceiveFailureEvent);
                receiveArgs.setCompleteAction(this._listenReceiveCompleteEvent);

                this._listenArgs = receiveArgs;
            }

            UdpReceiveSuccessArgs successArgs = null;
            UdpReceiveFailureArgs failureArgs = null;
            UdpReceiveCompleteArgs completeArgs = null;

            if (this.getSocket() != null)
            {
                // The holders act as out parameters for the result of a receive that completes
                // synchronously.
                final Holder<UdpReceiveSuccessArgs> successArgsHolder = new Holder<UdpReceiveSuccessArgs>(successArgs);
                final Holder<UdpReceiveFailureArgs> failureArgsHolder = new Holder<UdpReceiveFailureArgs>(failureArgs);
                final Holder<UdpReceiveCompleteArgs> completeArgsHolder = new Holder<UdpReceiveCompleteArgs>(completeArgs);
                boolean isCompleted = this.getSocket().receive(this._listenArgs,
                            successArgsHolder, failureArgsHolder, completeArgsHolder);

                successArgs = successArgsHolder.getValue();
                failureArgs = failureArgsHolder.getValue();
                completeArgs = completeArgsHolder.getValue();

                // Pending: the result will arrive through the actions on _listenArgs, and their
                // complete action restarts doListen.
                if (!isCompleted)
                {
                    return false;
                }

                // A finished receive carries either success or failure args. This code raises only
                // that one handler and leaves the next receive to doListen's loop.
                if (successArgs != null)
                {
                    this._listenReceiveSuccessEvent.invoke(successArgs);
                }
                else
                {
                    this._listenReceiveFailureEvent.invoke(failureArgs);
                }

                return true;
            }
            else
            {
                // The virtual socket delivers results only through the actions, so the loop exits
                // here and resumes from listenReceiveComplete.
                this.getVirtualSocket().receiveAsync(this._listenArgs);
                return false;
            }
        }
        catch (Exception ex)
        {
            if (AppLog.isDebugEnabled())
            {
                AppLog.debug(StringUtils.format("Could not receive on socket. {0}", ex.getMessage()));
            }

            // Any receive error closes the socket, which makes getIsClosed true and ends the loop
            // for good.
            if (this.getSocket() != null)
            {
                this.getSocket().close();
            }
            else
            {
                this.getVirtualSocket().close();
            }

            return false;
        }
    }

    private void listenReceiveComplete(UdpReceiveCompleteArgs e)
    {
        this.doListen();
    }

    private void listenReceiveFailure(UdpReceiveFailureArgs e)
    {

    }

    /**
     * Routes one received datagram. If postProcess returns no STUN message, the payload goes to
     * the data callback. A STUN message whose transaction ID is pending is treated as a response.
     * Any other STUN message is passed on only when it is a binding request.
     */
    private void listenReceiveSuccess(UdpReceiveSuccessArgs e)
    {
        // Extract pertinent data from incoming packet.
        byte[] packetData = e.getData();
        // This is the datagram's source address, which for relayed traffic is the relay until
        // postProcess replaces it with the peer address.
        TransportAddress packetRemoteAddress = new TransportAddress(e.getRemoteAddress(), e.getPort());

        // Post-process packet data.
        final Holder<byte[]> packetDataHolder = new Holder<byte[]>(packetData);
        // The holders let postProcess replace both the payload and the sender when the packet was
        // an indication, so callbacks see the inner data and the peer.
        final Holder<TransportAddress> packetRemoteAddressHolder = new Holder<TransportAddress>(packetRemoteAddress);
        final BooleanHolder packetIsSendIndicationHolder = new BooleanHolder(false);
        STUNMessage request = this.postProcess(packetData, packetRemoteAddress, packetDataHolder, packetRemoteAddressHolder, packetIsSendIndicationHolder);
        packetData = packetDataHolder.getValue();
        packetRemoteAddress = packetRemoteAddressHolder.getValue();
        boolean packetIsSendIndication = packetIsSendIndicationHolder.getValue();

        if (request == null)
        {
            // Data callback.

            this.getOnData().invoke(packetData, packetRemoteAddress, packetIsSendIndication, e.getDiscardedPacketCount());
        }
        else
        {
            // Request/response callback.

            String transactionIdStr = Base64Codec.encode(request.getTransactionId());

            // Only the lookup is locked; every callback below runs after the lock is released.
            ICESendRequestArgs sendRequestArgs;
            synchronized (this._transactionsLock)
            {
                Holder<ICESendRequestArgs> transaction = new Holder<ICESendRequestArgs>(null);
                if (!MapUtil.tryGetValue(this._pendingTransactions, transactionIdStr, transaction))
                {
                    sendRequestArgs = null;
                }
                else
                {
                    sendRequestArgs = transaction.getValue();
                }
            }

            // A STUN message with an unknown transaction ID that is not a binding request is
            // dropped without any callback.
            if (sendRequestArgs == null)
            {
                // Request callback.

                if (request instanceof STUNBindingRequest)
                {
                    this.getOnRequest().invoke(request, packetRemoteAddress, packetIsSendIndication, e.getDiscardedPacketCount());
                }
            }
            else
            {
                // Response to a pending request; only the caller that stops the timer reports it.
                TimeoutTimer timer = (TimeoutTimer) sendRequestArgs.getDynamicValue(this._timerKey);
                // The timer is removed before the check, so a duplicate response with the same
                // transaction ID finds no timer and is ignored. Success and complete are raised
                // only when timer.cancel() returns true, and then once each.
                sendRequestArgs.unsetDynamicValue(this._timerKey);
                if (timer != null && timer.cancel())
                {
                    // Validation inside raiseSendRequestSuccess may still turn this into a
                    // failure; the complete event follows in either case.
                    this.raiseSendRequestSuccess(sendRequestArgs, request, packetRemoteAddress, e.getDiscardedPacketCount());
                    this.raiseSendRequestComplete(sendRequestArgs);
                }
            }
        }
    }

    /**
     * Parses a datagram as STUN and returns the message, or null when parsing throws; the outputs
     * are then the raw data, the source address and false. For an indication, the outputs become
     * the carried data and the XOR peer address with the flag set to true. The returned message is
     * then the inner payload parsed as STUN.
     */
    private STUNMessage postProcess(byte[] data, TransportAddress remoteAddress, Holder<byte[]> msgOutData, Holder<TransportAddress> msgRemoteAddressOut, BooleanHolder isSendIndicationOut)
    {
        STUNMessage msg = null;

        try
        {
            msg = STUNMessage.parseBytes(data);

            // Unwrap the data carried in an indication.
            if (msg instanceof StunIndicationMessage)
            {
                STUNDataAttribute msgData = msg.getData();
                STUNXorPeerAddressAttribute msgRemoteAddress = msg.getXorPeerAddress();

                msgOutData.setValue(msgData.getData());
                msgRemoteAddressOut.setValue(new TransportAddress(msgRemoteAddress.getIPAddress(), msgRemoteAddress.getPort()));
                isSendIndicationOut.setValue(true);

                return STUNMessage.parseBytes(msgOutData.getValue());
            }
        }
        catch (Exception ex)
        {
        }

        // Reached when the packet is not an indication, or when any step above threw. That
        // includes a missing data or peer attribute and a failed inner parse. The outputs are
        // reset to the raw packet, so a partial unwrap never leaks out, and whatever msg held is
        // returned.
        msgOutData.setValue(data);
        msgRemoteAddressOut.setValue(remoteAddress);
        isSendIndicationOut.setValue(false);

        return msg;
    }

    /**
     * Prepares an outgoing payload. With a relay, the payload is wrapped in a send indication and
     * the datagram goes to the relay. The real destination travels as an XOR peer address built
     * with the indication's own transaction ID. Without a relay, data and address pass through
     * unchanged.
     */
    private void preProcess(byte[] data, TransportAddress remoteAddress, TransportAddress turnRelay, Holder<byte[]> msgOutData, Holder<TransportAddress> msgRemoteAddressOut)
    {
        if (turnRelay != null)
        {
            // Wrap the data in a send indication.
            STUNSendIndication send = new STUNSendIndication();
            send.setXorPeerAddress(new STUNXorPeerAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort(), send.getTransactionId()));
            send.setData(new STUNDataAttribute(data));

            msgOutData.setValue(send.getBytes());
            msgRemoteAddressOut.setValue(turnRelay);
        }
        else
        {
            msgOutData.setValue(data);
            msgRemoteAddressOut.setValue(remoteAddress);
        }
    }

    /**
     * Lets the before-send handler veto the send. A false result makes sendRequest return with no
     * failure, no complete event and no timer for that attempt. Without a handler, the send always
     * proceeds.
     */
    private boolean raiseSendRequestBeforeSend(ICESendRequestArgs sendRequestArgs)
    {
        if (sendRequestArgs.getOnBeforeSend() != null)
        {
            ICESendRequestBeforeSendArgs sendRequestBeforeSendArgs = new ICESendRequestBeforeSendArgs();
            sendRequestBeforeSendArgs.setMessageBroker(this);
            sendRequestBeforeSendArgs.setRequest(sendRequestArgs.getRequest());
            sendRequestBeforeSendArgs.setAddress(sendRequestArgs.getAddress());
            sendRequestBeforeSendArgs.setAttempt(sendRequestArgs.getAttempt());
            sendRequestBeforeSendArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            sendRequestBeforeSendArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
            // Cancel starts false, so a handler that leaves it alone lets the send go ahead.
            sendRequestBeforeSendArgs.setCancel(false);

            sendRequestArgs.getOnBeforeSend().invoke(sendRequestBeforeSendArgs);

            return (!sendRequestBeforeSendArgs.getCancel());
        }

        return true;
    }

    /**
     * Raised after each success or failure raised for a request in this class, so handlers can
     * treat it as the last event of that attempt's outcome. It does not touch the pending map.
     */
    private void raiseSendRequestComplete(ICESendRequestArgs sendRequestArgs)
    {
        if (sendRequestArgs.getOnComplete() != null)
        {
            ICESendRequestCompleteArgs sendRequestCompleteArgs = new ICESendRequestCompleteArgs();
            sendRequestCompleteArgs.setMessageBroker(this);
            sendRequestCompleteArgs.setRequest(sendRequestArgs.getRequest());
            sendRequestCompleteArgs.setAddress(sendRequestArgs.getAddress());
            sendRequestCompleteArgs.setAttempt(sendRequestArgs.getAttempt());
            sendRequestCompleteArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
            sendRequestCompleteArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            sendRequestCompleteArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());

            sendRequestArgs.getOnComplete().invoke(sendRequestCompleteArgs);
        }
    }

    /**
     * Removes the pending entry first, so no later response matches it. stopped is true only when
     * the onSendRequest gate refused the send; timeouts, send errors and invalid responses pass
     * false.
     */
    private void raiseSendRequestFailure(ICESendRequestArgs sendRequestArgs, Exception error, boolean stopped)
    {
        this.cleanup(sendRequestArgs.getRequest());

        if (sendRequestArgs.getOnFailure() != null)
        {
            ICESendRequestFailureArgs sendRequestFailureArgs = new ICESendRequestFailureArgs();
            sendRequestFailureArgs.setMessageBroker(this);
            sendRequestFailureArgs.setRequest(sendRequestArgs.getRequest());
            sendRequestFailureArgs.setAddress(sendRequestArgs.getAddress());
            sendRequestFailureArgs.setAttempt(sendRequestArgs.getAttempt());
            sendRequestFailureArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
            sendRequestFailureArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
            sendRequestFailureArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
            sendRequestFailureArgs.setException(error);
            sendRequestFailureArgs.setStopped(stopped);

            sendRequestArgs.getOnFailure().invoke(sendRequestFailureArgs);
        }
    }

    /**
     * Checks the response against its request before reporting it. The parameter named length
     * receives the discarded packet count from listenReceiveSuccess and is passed on as that
     * count.
     */
    private void raiseSendRequestSuccess(ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress, int length)
    {
        Exception responseError = this.validateResponse(sendRequestArgs, response, remoteAddress);
        if (responseError == null)
        {
            this.cleanup(sendRequestArgs.getRequest());

            if (sendRequestArgs.getOnSuccess() != null)
            {
                ICESendRequestSuccessArgs sendRequestSuccessArgs = new ICESendRequestSuccessArgs();
                sendRequestSuccessArgs.setMessageBroker(this);
                sendRequestSuccessArgs.setRequest(sendRequestArgs.getRequest());
                sendRequestSuccessArgs.setAddress(sendRequestArgs.getAddress());
                sendRequestSuccessArgs.setAttempt(sendRequestArgs.getAttempt());
                sendRequestSuccessArgs.setMaxAttempts(sendRequestArgs.getMaxAttempts());
                sendRequestSuccessArgs.setTurnRelay(sendRequestArgs.getTurnRelay());
                sendRequestSuccessArgs.setDynamicProperties(sendRequestArgs.getDynamicProperties());
                sendRequestSuccessArgs.setResponse(response);
                sendRequestSuccessArgs.setRemoteAddress(remoteAddress);
                sendRequestSuccessArgs.setDiscardedPacketCount(length);

                sendRequestArgs.getOnSuccess().invoke(sendRequestSuccessArgs);
            }
        }
        else
        {
            // A rejected response becomes a failure with stopped false, and the caller still
            // raises complete afterwards.
            this.raiseSendRequestFailure(sendRequestArgs, responseError, false);
        }
    }

    /**
     * Unlike the request event args, the response event args here carry no message broker.
     */
    private void raiseSendResponseComplete(ICESendResponseArgs sendResponseArgs)
    {
        if (sendResponseArgs.getOnComplete() != null)
        {
            ICESendResponseCompleteArgs sendResponseCompleteArgs = new ICESendResponseCompleteArgs();
            sendResponseCompleteArgs.setResponse(sendResponseArgs.getResponse());
            sendResponseCompleteArgs.setAddress(sendResponseArgs.getAddress());
            sendResponseCompleteArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            sendResponseCompleteArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());

            sendResponseArgs.getOnComplete().invoke(sendResponseCompleteArgs);
        }
    }

    private void raiseSendResponseFailure(ICESendResponseArgs sendResponseArgs, Exception error)
    {
        if (sendResponseArgs.getOnFailure() != null)
        {
            ICESendResponseFailureArgs sendResponseFailureArgs = new ICESendResponseFailureArgs();
            sendResponseFailureArgs.setResponse(sendResponseArgs.getResponse());
            sendResponseFailureArgs.setAddress(sendResponseArgs.getAddress());
            sendResponseFailureArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            sendResponseFailureArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());
            sendResponseFailureArgs.setException(error);

            sendResponseArgs.getOnFailure().invoke(sendResponseFailureArgs);
        }
    }

    private void raiseSendResponseSuccess(ICESendResponseArgs sendResponseArgs)
    {
        if (sendResponseArgs.getOnSuccess() != null)
        {
            ICESendResponseSuccessArgs sendResponseSuccessArgs = new ICESendResponseSuccessArgs();
            sendResponseSuccessArgs.setResponse(sendResponseArgs.getResponse());
            sendResponseSuccessArgs.setAddress(sendResponseArgs.getAddress());
            sendResponseSuccessArgs.setTurnRelay(sendResponseArgs.getTurnRelay());
            sendResponseSuccessArgs.setDynamicProperties(sendResponseArgs.getDynamicProperties());

            sendResponseArgs.getOnSuccess().invoke(sendResponseSuccessArgs);
        }
    }

    /**
     * Sends data to the specified address.
     */
    public int sendData(byte[] data, TransportAddress remoteAddress, TransportAddress turnRelay)
        throws Exception
    {
        // Sends raw data once, with no tracking and no retry. Returns -1 when the onSendData gate
        // refuses, when the socket is closed, or when the send throws; a thrown send also closes
        // the socket. Otherwise it returns the socket's result for the buffer actually sent. With
        // a relay, that buffer is the wrapped indication, not the caller's bytes.
        if (data == null)
        {
            throw new Exception("buffer cannot be null.");
        }

        if (remoteAddress == null)
        {
            throw new Exception("address cannot be null.");
        }

        // The gate runs before the closed check, so it sees every attempted send, including those
        // that then fail on a closed socket.
        if (!this.getOnSendData().invoke(data, remoteAddress, turnRelay))
        {
            return -1;
        }
        else if (this.getIsClosed())
        {
            return -1;
        }

        try
        {
            final Holder<byte[]> msgOutDataHolder = new Holder<byte[]>(data);
            final Holder<TransportAddress> msgRemoteAddressOutHolder = new Holder<TransportAddress>(remoteAddress);
            this.preProcess(data, remoteAddress, turnRelay, msgOutDataHolder, msgRemoteAddressOutHolder);
            data = msgOutDataHolder.getValue();
            remoteAddress = msgRemoteAddressOutHolder.getValue();

            if (this.getSocket() != null)
            {
                int numBytesSent = this.getSocket().sendDatagram(data, remoteAddress.getIPAddress(), remoteAddress.getPort());
                return numBytesSent;
            }
            else
            {
                return this.getVirtualSocket().send(data, remoteAddress.getIPAddress(), remoteAddress.getPort());
            }
        }
        catch (Exception ex)
        {
            // Closing on a send error makes getIsClosed true, which ends the receive loop and
            // makes later sends return -1.
            if (AppLog.isDebugEnabled())
            {
                AppLog.debug("Could not send on socket.", ex);
            }

            if (this.getSocket() != null)
            {
                this.getSocket().close();
            }
            else
            {
                this.getVirtualSocket().close();
            }
        }

        return -1;
    }

    /**
     * Sends a request to the specified address.
     */
    public void sendRequest(ICESendRequestArgs sendRequestArgs)
        throws Exception
    {
        // Sends one attempt of a request and arms its retransmission timer. Callers use it for the
        // first attempt, and sendRequestTimeoutCallback uses it for every retry, so the
        // before-send handler and the onSendRequest gate run again on each attempt.
        if (sendRequestArgs == null)
        {
            throw new Exception("sendRequestArgs cannot be null.");
        }

        if (!this.raiseSendRequestBeforeSend(sendRequestArgs))
        {
            return;
        }
        else if (!this.getOnSendRequest().invoke(sendRequestArgs))
        {
            // A refused send still ends the transaction. stopped is true, so handlers can tell
            // this apart from a timeout.
            this.raiseSendRequestFailure(sendRequestArgs, new Exception("Request stopped before sending."), true);
            this.raiseSendRequestComplete(sendRequestArgs);
            return;
        }

        // Start a timer to send the request again if no response arrives within an RTO.
        int rto = _retransmissionTimeout * (int) RandomUtil.pow(2d, RandomUtil.clamp(sendRequestArgs.getAttempt(), 16));

        final ICEUdpMessageBroker broker = this;

        // The wait computed above grows with the attempt. Assuming clamp leaves small attempts
        // unchanged and pow returns 2 to that power, attempts 0, 1, 2 and 3 wait 100, 200, 400 and
        // 800. The timer carries sendRequestArgs as its state, and exceptions from its callback
        // are dropped.
        TimeoutTimer sendRequestTimeoutTimer = new TimeoutTimer(new SingleAction<Object>()
        {
            @Override
            public void invoke(Object sendRequestTimeoutState)
            {
                try
                {
                    broker.sendRequestTimeoutCallback(sendRequestTimeoutState);
                }
                catch (Exception ex)
                {
                }
            }
        }, sendRequestArgs);

        // The timer starts before the socket send, so a send that never reports back still ends in
        // a retry or a timeout.
        sendRequestTimeoutTimer.start(rto);

        // Stored on the args so the response path and sendRequestFailure can find and cancel this
        // attempt's timer. A retry overwrites it with the new attempt's timer.
        sendRequestArgs.setDynamicValue(this._timerKey, sendRequestTimeoutTimer);

        try
        {
            // Throwing here sends a closed socket through the catch below, which reports it only
            // if it wins the timer.
            if (this.getIsClosed())
            {
                throw new Exception("Socket closed.");
            }

            String transactionIdStr = Base64Codec.encode(sendRequestArgs.getRequest().getTransactionId());

            // A retry registers the same args again under its request's key; put replaces any
            // entry already stored under that key.
            synchronized (this._transactionsLock)
            {
                MapUtil.ensureMap(this._pendingTransactions).put(transactionIdStr, sendRequestArgs);
            }

            byte[] data = sendRequestArgs.getRequest().getBytes();
            TransportAddress remoteAddress = sendRequestArgs.getAddress();

            // Pre-process packet data.
            final Holder<byte[]> msgOutDataHolder = new Holder<byte[]>(data);
            final Holder<TransportAddress> msgRemoteAddressOutHolder = new Holder<TransportAddress>(remoteAddress);
            this.preProcess(data, remoteAddress, sendRequestArgs.getTurnRelay(), msgOutDataHolder, msgRemoteAddressOutHolder);
            data = msgOutDataHolder.getValue();
            remoteAddress = msgRemoteAddressOutHolder.getValue();

            if (this.getSocket() != null)
            {
                // The args travel as the send's tag so sendRequestFailure can recover them. Only a
                // failure action is set, because a request succeeds only when a response arrives,
                // not when the send completes.
                UdpSendArgs sendArgs = new UdpSendArgs(data, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendRequestArgs);
                sendArgs.setFailureAction(new SingleAction<UdpSendFailureArgs>()
                {
                    @Override
                    public void invoke(UdpSendFailureArgs e)
                    {
                        try
                        {
                            broker.sendRequestFailure(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });

                this.getSocket().send(sendArgs);
            }
            else
            {
                // Same wiring as above, for the virtual socket's asynchronous send.
                UdpSendArgs sendArgs = new UdpSendArgs(data, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendRequestArgs);
                sendArgs.setFailureAction(new SingleAction<UdpSendFailureArgs>()
                {
                    @Override
                    public void invoke(UdpSendFailureArgs e)
                    {
                        try
                        {
                            broker.sendRequestFailure(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });

                this.getVirtualSocket().sendAsync(sendArgs);
            }
        }
        catch (Exception ex)
        {
            // Catch any exceptions from socket send.
            // NOT reached via sendTo asynchronous callback.
            if (sendRequestTimeoutTimer.cancel()) // terminate the retransmission timer and only if successful dispatch error event.
            {
                // If cancel returned false, the timer already fired and its callback owns the next
                // step, so this error is not reported a second time.
                this.raiseSendRequestFailure(sendRequestArgs,
                        new Exception(StringUtils.format("Could not send request. {0}",
                                ex.getMessage()), ex), false);
                this.raiseSendRequestComplete(sendRequestArgs);
            }
        }
    }

    /**
     * Handles an asynchronous send failure for a request. Like the response path, it takes the
     * timer off the args first and reports only if cancel succeeds. A send failure and a timeout
     * or response for the same attempt therefore give a single outcome.
     */
    private void sendRequestFailure(UdpSendFailureArgs e)
    {
        // Could not send request.
        ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)(e.getTag());

        // Try to stop the timeout and see if we won the race.
        TimeoutTimer timer = (TimeoutTimer) sendRequestArgs.getDynamicValue(this._timerKey);
        sendRequestArgs.unsetDynamicValue(this._timerKey);
        if (timer != null && timer.cancel()) // terminate the retransmission timer and only if successful dispatch error event.
        {
            Exception error = e.getError();

            // A closed socket replaces the socket's own error in the reported message.
            if (this.getIsClosed())
            {
                error = new Exception("Socket closed.");
            }

            this.raiseSendRequestFailure(sendRequestArgs,
                    new Exception(StringUtils.format("Could not send request. {0}",
                            error.getMessage()), error), false);
            this.raiseSendRequestComplete(sendRequestArgs);
        }
    }

    /**
     * Runs when an attempt's timer fires without being cancelled. The attempt is bumped either
     * way, so failure args show one more than the last attempt sent. A maxAttempts of 0 or less
     * means no limit. Example with a first attempt of 0 and maxAttempts 3: timeouts at 0, 1 and 2
     * resend as 1, 2 and 3. The timeout at 3 meets 3 >= 3, sets the attempt to 4 and reports
     * "Request timed out."; four datagrams were sent.
     */
    private void sendRequestTimeoutCallback(Object state)
        throws Exception
    {
        ICESendRequestArgs sendRequestArgs = (ICESendRequestArgs)state;

        int curAttempt = sendRequestArgs.getAttempt();
        int nextAttempt = curAttempt + 1;
        if (sendRequestArgs.getMaxAttempts() > 0 && sendRequestArgs.getAttempt() >= sendRequestArgs.getMaxAttempts())
        {
            // Exhausted retransmissions.
            sendRequestArgs.setAttempt(nextAttempt);
            this.raiseSendRequestFailure(sendRequestArgs, new Exception("Request timed out."), false);
            this.raiseSendRequestComplete(sendRequestArgs);
        }
        else
        {
            // Try again.
            sendRequestArgs.setAttempt(nextAttempt);
            // Exceptions from the resend propagate to the timer's wrapper, which drops them.
            this.sendRequest(sendRequestArgs); 
        }
    }

    /**
     * Sends a response to the specified address.
     */
    public void sendResponse(ICESendResponseArgs sendResponseArgs)
        throws Exception
    {
        // Sends a response once, with no timer, retry or pending entry. A false onSendResponse
        // result drops it silently. Otherwise a success or a failure is raised, each followed by
        // complete.
        if (sendResponseArgs == null)
        {
            throw new Exception("sendResponseArgs cannot be null.");
        }

        if (!this.getOnSendResponse().invoke(sendResponseArgs))
        {
            return;
        }

        try
        {
            // A closed socket is reported through the catch below as a failure followed by
            // complete.
            if (this.getIsClosed())
            {
                throw new Exception("Socket closed.");
            }

            byte[] data = sendResponseArgs.getResponse().getBytes();
            TransportAddress remoteAddress = sendResponseArgs.getAddress();

            // Pre-process packet data.
            final Holder<byte[]> msgOutDataHolder = new Holder<byte[]>(data);
            final Holder<TransportAddress> msgRemoteAddressOutHolder = new Holder<TransportAddress>(remoteAddress);
            this.preProcess(data, remoteAddress, sendResponseArgs.getTurnRelay(), msgOutDataHolder, msgRemoteAddressOutHolder);
            data = msgOutDataHolder.getValue();
            remoteAddress = msgRemoteAddressOutHolder.getValue();

            final ICEUdpMessageBroker broker = this;

            if (this.getSocket() != null)
            {
                // The response args travel as the tag so the success and failure handlers can
                // report against them.
                UdpSendArgs sendArgs = new UdpSendArgs(data, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendResponseArgs);
                sendArgs.setSuccessAction(new SingleAction<UdpSendSuccessArgs>()
                {
                    @Override
                    public void invoke(UdpSendSuccessArgs e)
                    {
                        try
                        {
                            broker.sendResponseSuccess(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });
                sendArgs.setFailureAction(new SingleAction<UdpSendFailureArgs>()
                {
                    @Override
                    public void invoke(UdpSendFailureArgs e)
                    {
                        try
                        {
                            broker.sendResponseFailure(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });

                this.getSocket().send(sendArgs);
            }
            else
            {
                // Same wiring as above, for the virtual socket's asynchronous send.
                UdpSendArgs sendArgs = new UdpSendArgs(data, remoteAddress.getIPAddress(), remoteAddress.getPort(), sendResponseArgs);
                sendArgs.setSuccessAction(new SingleAction<UdpSendSuccessArgs>()
                {
                    @Override
                    public void invoke(UdpSendSuccessArgs e)
                    {
                        try
                        {
                            broker.sendResponseSuccess(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });
                sendArgs.setFailureAction(new SingleAction<UdpSendFailureArgs>()
                {
                    @Override
                    public void invoke(UdpSendFailureArgs e)
                    {
                        try
                        {
                            broker.sendResponseFailure(e);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });

                this.getVirtualSocket().sendAsync(sendArgs);
            }
        }
        catch (Exception ex)
        {
            this.raiseSendResponseFailure(sendResponseArgs,
                    new Exception(StringUtils.format("Could not send response. {0}",
                            ex.getMessage()), ex));
            this.raiseSendResponseComplete(sendResponseArgs);
        }
    }

    private void sendResponseFailure(UdpSendFailureArgs e)
    {
        // Could not end sending response.
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)(e.getTag());

        Exception error = e.getError();

        // A closed socket takes priority over the socket's own error in the message.
        if (this.getIsClosed())
        {
            error = new Exception("Socket closed.");
        }

        this.raiseSendResponseFailure(sendResponseArgs,
                new Exception(StringUtils.format("Could not end sending response. {0}",
                        error.getMessage()), error));
        this.raiseSendResponseComplete(sendResponseArgs);
    }

    private void sendResponseSuccess(UdpSendSuccessArgs e)
    {
        // Sent response.
        ICESendResponseArgs sendResponseArgs = (ICESendResponseArgs)(e.getTag());

        this.raiseSendResponseSuccess(sendResponseArgs);
        this.raiseSendResponseComplete(sendResponseArgs);
    }

    void setOnData(Action4<byte[], TransportAddress, Boolean, Integer> value)
    {
        this._onData = value;
    }

    void setOnRequest(Action4<STUNMessage, TransportAddress, Boolean, Integer> value)
    {
        this._onRequest = value;
    }

    void setOnSendData(Function3<byte[], TransportAddress, TransportAddress, Boolean> value)
    {
        this._onSendData = value;
    }

    void setOnSendRequest(SingleFunction<ICESendRequestArgs, Boolean> value)
    {
        this._onSendRequest = value;
    }

    void setOnSendResponse(SingleFunction<ICESendResponseArgs, Boolean> value)
    {
        this._onSendResponse = value;
    }

    private void setProtocol(StreamProtocol value)
    {
        this._protocol = value;
    }

    private void setSocket(UdpSocket value)
    {
        this._socket = value;
    }

    private void setVirtualSocket(VirtualUdpSocket value)
    {
        this._virtualSocket = value;
    }

    /**
     * Starts listening to the underlying socket.
     */
    public void startListening()
    {
        // Starts the receive loop at most once; later calls return immediately. doListen runs on
        // the caller's thread, so this call returns only once listen returns false. With the
        // virtual socket that happens after the first receive is posted.
        synchronized (this._listeningLock)
        {
            if (this._listening)
            {
                return;
            }

            // The flag is set inside the lock but doListen runs outside it, so the lock is never
            // held during receives or callbacks.
            this._listening = true;
        }

        this.doListen();
    }

    /**
     * Returns null when the response is acceptable, otherwise the exception to report. Checks run
     * in order. A binding request needs a binding response; other request types skip this check.
     * The transaction ID must match byte for byte over the request's ID length. An error response
     * must carry an error code.
     */
    private Exception validateResponse(ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress)
    {
        if (sendRequestArgs.getRequest() instanceof STUNBindingRequest && !(response instanceof STUNBindingResponse))
        {
            return (Exception)(new STUNInvalidResponseTypeException("Response type is invalid."));
        }

        for (int i = 0; i < ArrayUtil.lengthOf(sendRequestArgs.getRequest().getTransactionId()); i++)
        {
            if (sendRequestArgs.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
            {
                return (Exception)(new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID."));
            }
        }

        // An error response that passed the checks above is turned into a failure here, so
        // raiseSendRequestSuccess reports it through the failure handler.
        if (STUNMessageType.ErrorResponse.equals(response.getMessageType()))
        {
            STUNErrorCodeAttribute errorCodeAttr = (STUNErrorCodeAttribute)response.getErrorCode();

            if (errorCodeAttr == null)
            {
                return (Exception)(new STUNInvalidErrorCodeException("Error response received, but no error code was supplied."));
            }
            else
            {
                // Known error codes.
                Exception error = STUNException.createException(errorCodeAttr.getCode(), response);

                // createException returns null for codes it does not know; those are reported as
                // STUNUnknownErrorCodeException, with the code in both the message and the
                // exception.
                if (error != null)
                {
                    return error;
                }
                else
                {
                    return (Exception)(new STUNUnknownErrorCodeException(
                        StringUtils.format("Server responded with an unknown error code ({0}).",
                            IntegerFormatter.integerToString(errorCodeAttr.getCode())), errorCodeAttr.getCode()));
                }
            }
        }

        return null;
    }
}
