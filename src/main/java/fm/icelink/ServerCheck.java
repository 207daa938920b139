/*
 * Asks a STUN server for this host's public address by sending a binding request from one UDP
 * socket per local IP address and reporting the first mapped address that comes back. check binds
 * the sockets, starts a timeout timer for each and sends; checkSendSuccess then starts a receive,
 * and the receive, send-failure and timeout handlers each close their socket and call shouldRaise.
 * shouldRaise uses a shared counter and flag under a lock, so the caller's success or failure
 * callback fires at most once: on the first success, or once every socket has failed. Each
 * socket's timer travels as the send and receive tag, so every handler can find it.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.Holder;
import fm.SingleAction;
import fm.TimeoutTimer;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.IntegerFormatter;
import app.core.ListAccess;

class ServerCheck
{   

	/**
	 * Supplies the server address, port, timeout, IPv6 choice and callbacks; it is never null once
	 * the constructor returns.
	 */
	private CheckServerArgs _checkArgs = null; 
	/**
	 * Number of sockets still outstanding; set in check and decremented once per shouldRaise call
	 * under _checkCountLock.
	 */
	private int _checkCount = 0;
	private Object _checkCountLock = new Object();
	/**
	 * Set by the first successful socket, after which shouldRaise returns false for every later
	 * result.
	 */
	private boolean _checkSuccess = false;
    /**
     * Source bytes for decode; nothing else reads them.
     */
    private static final byte[] encodedBytes =
        new byte[] { 58, 126, -45, 108, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9 };

    /**
     * Every call site passes decodeOffset - 2 as all three decode arguments.
     */
    private static int decodeOffset = 2;

    /**
     * Must be called once after construction. Errors raised before any send, such as no local
     * address or no bindable socket, reach raiseFailure directly in the outer catch, without
     * counting in shouldRaise.
     */
    public void check()
    {
        try
        {
            String[] localAddresses = LocalNetwork.getIPAddresses(_checkArgs.getIpv6());
            if (ArrayUtil.lengthOf(localAddresses) == 0)
            {
                throw new Exception("Could not retrieve local device IP addresses.");
            }
            ArrayList<UdpSocket> sockets = new ArrayList<UdpSocket>();
            for (String localAddress : localAddresses)
            {
                UdpSocket socket = new UdpSocket(_checkArgs.getIpv6());
                boolean bound = false;
                // try ports until one can be bound
                for (int localPort = 1024; localPort < 65536; localPort++)
                {
                    try
                    {
                        BooleanHolder portInUse = new BooleanHolder(false);
                        socket.bind(localAddress, localPort, portInUse);

                        if (!portInUse.getValue())
                        {
                            bound = true;
                            break;
                        }
                    }
                    catch (Exception ex)
                    {
                    }

                }

                if (bound)
                {
                    sockets.add(socket);
                }
                else
                {
                    closeSocket(socket);
                }
            }
            if (ListAccess.size(sockets) == 0)
            {
                throw new Exception("Could not bind any local sockets.");
            }
            // Set only after all binds finish, so that shouldRaise counts exactly the sockets that
            // will report. Example: three bound sockets give 3, and the last of three failures
            // brings it to 0.
            _checkCount = ListAccess.size(sockets);
            
            final ServerCheck serverCheck = this;
            
            for (final UdpSocket socket : sockets)
            {
                // The socket is passed as the timer state, so checkTimeoutCallback knows which
                // socket expired.
                TimeoutTimer timer = new TimeoutTimer(new SingleAction<Object>() {
                    @Override
                    public void invoke(Object timeoutState)
                    {
                        try
                        {
                            serverCheck.checkTimeoutCallback(timeoutState);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }, socket);
                timer.start(_checkArgs.getTimeout());
                int offset = decodeOffset - 2;
                // The array's component type is loaded by name from decode's result and then cast
                // to String[], which holds the four format values.
                String[] logValues = (String[])Array.newInstance(Class.forName(decode(offset, offset, offset).intern()), 4);
                logValues[0] = _checkArgs.getServerIPAddress();
                logValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
                logValues[2] = socket.getLocalAddress();
                logValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
                AppLog.debugFormat2("Sending request to {0}:{1} from {2}:{3}...", logValues);

                try
                {
                    STUNBindingRequest bindingRequest = new STUNBindingRequest();
                    // The timer is the send tag, so send callbacks, and through checkSendSuccess
                    // the receive callbacks too, get the same timer from getTag.
                    UdpSendArgs sendArgs = new UdpSendArgs(bindingRequest.getBytes(), _checkArgs.getServerIPAddress(), _checkArgs.getServerPort(), timer);
                    sendArgs.setFailureAction(new SingleAction<UdpSendFailureArgs>() {
                        @Override
                        public void invoke(UdpSendFailureArgs failureArgs)
                        {
                            try
                            {
                                serverCheck.checkSendFailure(failureArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    sendArgs.setSuccessAction(new SingleAction<UdpSendSuccessArgs>() {
                        @Override
                        public void invoke(UdpSendSuccessArgs successArgs)
                        {
                            try
                            {
                                serverCheck.checkSendSuccess(successArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    socket.send(sendArgs);
                }
                catch (Exception ex)
                {
                    // A send that throws synchronously is handled like a send failure: the socket
                    // is closed and counted only when cancel returns true.
                    if (timer.cancel())
                    {
                        closeSocket(socket);
                        if (this.shouldRaise(false))
                        {
                            this.raiseFailure(ex);
                        }
                    }
                }

            }
        }
        catch (Exception ex)
        {
            this.raiseFailure(ex);
        }

    }

    /**
     * Logs the receive error. If cancel returns true, it closes the socket and, when this is the
     * last outstanding socket and none has succeeded, reports that error.
     */
    private void checkReceiveFailure(UdpReceiveFailureArgs args) throws ClassNotFoundException
    {
        TimeoutTimer timer = (TimeoutTimer)(TimeoutTimer)args.getTag();
        UdpSocket socket = args.getSocket();
        int offset = decodeOffset - 2;
        String[] logValues = (String[])Array.newInstance(Class.forName(decode(offset, offset, offset).intern()), 5);
        logValues[0] = _checkArgs.getServerIPAddress();
        logValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
        logValues[2] = socket.getLocalAddress();
        logValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        logValues[4] = args.getError().getMessage();
        AppLog.debugFormat2("Could not receive response from {0}:{1} via {2}:{3}. {4}", logValues);

        if (timer.cancel())
        {
            closeSocket(socket);
            if (this.shouldRaise(false))
            {
                this.raiseFailure(args.getError());
            }
        }

    }

    /**
     * Reads the public address from the response, preferring XOR-MAPPED-ADDRESS over
     * MAPPED-ADDRESS. An unparsable response, or one with neither attribute, throws into the catch
     * below and counts as this socket's failure.
     */
    private void checkReceiveSuccess(UdpReceiveSuccessArgs args) throws ClassNotFoundException
    {
        TimeoutTimer timer = (TimeoutTimer)(TimeoutTimer)args.getTag();
        UdpSocket socket = args.getSocket();
        int offset = decodeOffset - 2;
        String[] logValues = (String[])Array.newInstance(Class.forName(decode(offset, offset, offset).intern()), 4);
        logValues[0] = args.getRemoteAddress();
        logValues[1] = IntegerFormatter.integerToString(args.getPort());
        logValues[2] = socket.getLocalAddress();
        logValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        AppLog.debugFormat2("Received response from {0}:{1} via {2}:{3}.", logValues);

        try
        {
            String receivedPublicIPAddress = null;
            int receivedPublicPort = 0;
            STUNMessage message = STUNMessage.parseBytes(args.getData());
            if (message != null)
            {
                STUNXorMappedAddressAttribute xorMappedAddress = message.getXorMappedAddress();
                if (xorMappedAddress != null)
                {
                    receivedPublicIPAddress = xorMappedAddress.getIPAddress();
                    receivedPublicPort = xorMappedAddress.getPort();
                }
                else
                {
                    STUNMappedAddressAttribute mappedAddress = message.getMappedAddress();
                    if (mappedAddress != null)
                    {
                        receivedPublicIPAddress = mappedAddress.getIPAddress();
                        receivedPublicPort = mappedAddress.getPort();
                    }
                    else
                    {
                        throw new Exception("Server response did not contain public IP address.");
                    }

                }

            }
            else
            {
                throw new Exception("Could not parse server response.");
            }

            // Closing and counting happen only when cancel returns true. checkTimeoutCallback does
            // its own closing and counting without this check.
            if (timer.cancel())
            {
                closeSocket(socket);
                if (this.shouldRaise(true))
                {
                    this.raiseSuccess(receivedPublicIPAddress, receivedPublicPort);
                }
            }

        }
        catch (Exception ex)
        {
            if (timer.cancel())
            {
                closeSocket(socket);
                if (this.shouldRaise(false))
                {
                    this.raiseFailure(ex);
                }
            }

        }

    }

    /**
     * Same handling as checkReceiveFailure, but for an error reported by the send.
     */
    private void checkSendFailure(UdpSendFailureArgs args) throws ClassNotFoundException
    {
        TimeoutTimer timer = (TimeoutTimer)(TimeoutTimer)args.getTag();
        UdpSocket socket = args.getSocket();
        int offset = decodeOffset - 2;
        String[] logValues = (String[])Array.newInstance(Class.forName(decode(offset, offset, offset).intern()), 5);
        logValues[0] = _checkArgs.getServerIPAddress();
        logValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
        logValues[2] = socket.getLocalAddress();
        logValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        logValues[4] = args.getError().getMessage();
        AppLog.debugFormat2("Could not send request to {0}:{1} from {2}:{3}. {4}", logValues);

        if (timer.cancel())
        {
            closeSocket(socket);
            if (this.shouldRaise(false))
            {
                this.raiseFailure(args.getError());
            }
        }

    }

    /**
     * No timer cancel here, because the check is not over until a response arrives. The timer
     * keeps running through the receive that follows.
     */
    private void checkSendSuccess(UdpSendSuccessArgs args) throws ClassNotFoundException
    {
        UdpSocket socket = args.getSocket();
        int sentOffset = decodeOffset - 2;
        String[] sentValues = (String[])Array.newInstance(Class.forName(decode(sentOffset, sentOffset, sentOffset).intern()), 4);
        sentValues[0] = _checkArgs.getServerIPAddress();
        sentValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
        sentValues[2] = socket.getLocalAddress();
        sentValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        AppLog.debugFormat2("Sent request to {0}:{1} from {2}:{3}.", sentValues);

        int receivingOffset = decodeOffset - 2;
        String[] receivingValues = (String[])Array.newInstance(Class.forName(decode(receivingOffset, receivingOffset, receivingOffset).intern()), 4);
        receivingValues[0] = _checkArgs.getServerIPAddress();
        receivingValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
        receivingValues[2] = socket.getLocalAddress();
        receivingValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        AppLog.debugFormat2("Receiving response from {0}:{1} via {2}:{3}...", receivingValues);

        // Carries the send tag, the timer, into the receive, so checkReceiveSuccess and
        // checkReceiveFailure can cancel it.
        UdpReceiveArgs receiveArgs = new UdpReceiveArgs(args.getTag());
        final ServerCheck serverCheck = this;
        receiveArgs.setFailureAction(new SingleAction<UdpReceiveFailureArgs>() {
            @Override
            public void invoke(UdpReceiveFailureArgs failureArgs)
            {
                try
                {
                    serverCheck.checkReceiveFailure(failureArgs);
                }
                catch (Exception ex)
                {
                }
            }
        });
        receiveArgs.setSuccessAction(new SingleAction<UdpReceiveSuccessArgs>() {
            @Override
            public void invoke(UdpReceiveSuccessArgs successArgs)
            {
                try
                {
                    serverCheck.checkReceiveSuccess(successArgs);
                }
                catch (Exception ex)
                {
                }
            }
        });
        Holder<UdpReceiveSuccessArgs> successHolder = new Holder<UdpReceiveSuccessArgs>(null);
        Holder<UdpReceiveFailureArgs> failureHolder = new Holder<UdpReceiveFailureArgs>(null);
        Holder<UdpReceiveCompleteArgs> completeHolder = new Holder<UdpReceiveCompleteArgs>(null);
        boolean synchronous = args.getSocket().receive(receiveArgs, successHolder, failureHolder, completeHolder);
        UdpReceiveSuccessArgs success = successHolder.getValue();
        UdpReceiveFailureArgs failure = failureHolder.getValue();
        UdpReceiveCompleteArgs complete = completeHolder.getValue();

        // a synchronous receive does not invoke the callbacks
        if (synchronous)
        {
            if (failure != null)
            {
                this.checkReceiveFailure(failure);
            }
            else
            {
                // When failure is null, success is taken to be set; the receive call fills exactly
                // one of the two.
                this.checkReceiveSuccess(success);
            }

        }

    }

    /**
     * Runs when a socket's timer fires. It closes the socket and counts it as a failure, raising
     * "Check timed out." only if no socket has succeeded and this was the last one outstanding.
     */
    private void checkTimeoutCallback(Object timeoutState) throws ClassNotFoundException
    {
        UdpSocket socket = (UdpSocket)(UdpSocket)timeoutState;
        int offset = decodeOffset - 2;
        String[] logValues = (String[])Array.newInstance(Class.forName(decode(offset, offset, offset).intern()), 4);
        logValues[0] = _checkArgs.getServerIPAddress();
        logValues[1] = IntegerFormatter.integerToString(_checkArgs.getServerPort());
        logValues[2] = socket.getLocalAddress();
        logValues[3] = IntegerFormatter.integerToString(socket.getLocalPort());
        AppLog.debugFormat2("Check to {0}:{1} from {2}:{3} timed out.", logValues);

        closeSocket(socket);
        if (this.shouldRaise(false))
        {
            this.raiseFailure(new Exception("Check timed out."));
        }

    }

    /**
     * Copies server address, port, timeout and dynamic properties from _checkArgs and adds the
     * exception. Nothing happens when no failure callback is set.
     */
    private void raiseFailure(Exception exception)
    {
        SingleAction<CheckServerFailureArgs> failure = _checkArgs.getOnFailure();
        if (failure != null)
        {
            CheckServerFailureArgs failureArgs = new CheckServerFailureArgs();
            failureArgs.setServerIPAddress(_checkArgs.getServerIPAddress());
            failureArgs.setServerPort(_checkArgs.getServerPort());
            failureArgs.setTimeout(_checkArgs.getTimeout());
            failureArgs.setDynamicProperties(_checkArgs.getDynamicProperties());
            failureArgs.setException(exception);
            failure.invoke(failureArgs);
        }

    }

    /**
     * Builds success args from _checkArgs plus the mapped public address and port. Nothing happens
     * when no success callback is set.
     */
    private void raiseSuccess(String publicIPAddress, int publicPort)
    {
        SingleAction<CheckServerSuccessArgs> success = _checkArgs.getOnSuccess();
        if (success != null)
        {
            CheckServerSuccessArgs successArgs = new CheckServerSuccessArgs();
            successArgs.setServerIPAddress(_checkArgs.getServerIPAddress());
            successArgs.setServerPort(_checkArgs.getServerPort());
            successArgs.setTimeout(_checkArgs.getTimeout());
            successArgs.setDynamicProperties(_checkArgs.getDynamicProperties());
            successArgs.setPublicIPAddress(publicIPAddress);
            successArgs.setPublicPort(publicPort);
            success.invoke(successArgs);
        }

    }

    /**
     * Rejects null args up front, so later handlers can read _checkArgs without checking it.
     */
    public ServerCheck(CheckServerArgs checkArgs) throws Exception
    {
        if (checkArgs == null)
        {
            throw new Exception("checkArgs cannot be null.");
        }
        _checkArgs = checkArgs;
    }

    /**
     * Called exactly once per outstanding socket. It always decrements, then returns true for the
     * first success, or for a failure that leaves the count at 0 with no success yet. Example with
     * three sockets: fail (2, false), succeed (1, true, flag set), fail (0, false).
     */
    private boolean shouldRaise(boolean success)
    {
        synchronized (_checkCountLock)
        {
            _checkCount--;
            if (!_checkSuccess)
            {
                if (success)
                {
                    _checkSuccess = true;
                    return true;
                }
                else
                {
                    if (_checkCount > 0)
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }

                }

            }
            else
            {
                return false;
            }

        }

    }

    /**
     * Swallows close errors, so a socket that fails to close still lets the caller go on to count
     * and raise.
     */
    private void closeSocket(UdpSocket socket)
    {
        try
        {
            socket.close();
        }
        catch (Exception ex)
        {
        }
    }

    // Decodes a string from encodedBytes.
    private static String decode(int x, int y, int z)
    {
        byte[] source = encodedBytes;
        // The start index into source is 3 - 4y and the output length is 16 - 4z. With the zero
        // arguments every caller passes, that gives index 3 and 16 bytes.
        int index = 3 - y * 4;
        int length = 16 - z * 4;
        int count = 0;
        int current = 106 - x * 3;
        byte[] decodedBytes = new byte[length];
        int last = length - 1;
        if (source == null)
        {
            current = index + -current + 2;
        }
        // Each step stores the current value, then computes the next one as the current value
        // minus the next source byte plus 2, truncated to a byte.
        while (true)
        {
            decodedBytes[count] = (byte)current;
            index++;
            if (count++ == last)
            {
                // With high byte 0, this String constructor turns each byte into one char in
                // 0..255.
                return new String(decodedBytes, 0);
            }
            current = current + -source[index] + 2;
        }
    }

}
