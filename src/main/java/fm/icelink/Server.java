/*
 * Runs a STUN binding and TURN relay server over real UDP sockets, or over sockets from a
 * VirtualAdapter when one is set. start binds the listening sockets, creates the first nonce and
 * starts one receive loop per socket. Each datagram goes through udpReceiveSuccess, processBuffer
 * and process, which picks a handler by message class and sends any response back through the
 * socket it arrived on. Relay requests first pass checkNonce and then authenticate, using the
 * handler given to enableRelay. Allocations live in a map keyed by the client's address string
 * under _allocationsLock, and reserved next-higher ports are held for 30 seconds. stop cancels the
 * nonce timer, closes the listening sockets, and removes reservations and allocations.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.Holder;
import fm.SingleAction;
import fm.SingleFunction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpSocket;
import fm.TimeoutTimer;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

import java.lang.reflect.Array;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.Base64Codec;
import app.core.ByteUtils;
import app.core.BytesUtil;
import app.core.DelegateUtils;
import app.core.StunIndicationMessage;
import app.core.IntegerFormatter;
import app.core.ListAccess;
import app.core.LongFormatter;
import app.core.MapUtil;
import app.core.ParsedToken;
import app.core.RandomUtil;
import app.core.StateBase;
import app.core.StringUtils;
import app.core.SyncRandom;
import app.core.VirtualSocketAccessor;
import app.core.VirtualTcpAcceptSockets;
import app.core.VirtualUdpSocketAccessor;

/**
 * Represents an IceLink server.
 */
public class Server extends StateBase {

    /**
     * Interval, in milliseconds, after which the nonce is regenerated.
     */
    private static final int NonceTimeout = 3600000;

    /**
     * A non-null _udpSockets is the test for real-socket mode in createUdpSocket,
     * expireReservedUdpSocket, the reservation code and stop; the virtual branch of start sets
     * this to null, and the virtual arrays are used only when it is null.
     */
    private UdpSocket[] _udpSockets = null;
    private TcpSocket[] _tcpSockets = null;
    private VirtualUdpSocket[] _virtualUdpSockets = null;
    private VirtualTcpSocket[] _virtualTcpSockets = null;
    /**
     * start sets this before binding and stop clears it; udpReceiveComplete and tcpAcceptComplete
     * re-arm their loops only while it is true, so clearing it ends the receive and accept chains.
     */
    private boolean _running = false;
    /**
     * processNonce replaces this on every rotation, so stop cancels only the timer created most
     * recently.
     */
    private TimeoutTimer _nonceTimer;
    /**
     * Holds the current nonce. checkNonce compares request nonces with it, and
     * createExceptionResponse copies it into 401 and 438 error responses so the client can retry
     * with it.
     */
    private String _nonce = null;
    private String _publicIPAddress;
    private String _realm;
    /**
     * Fired by raiseAfterEvent once a request has been handled; its return value is never
     * consulted.
     */
    private SingleAction<ServerEventArgs> _requestProcessed;
    /**
     * Fired by raiseBeforeEvent before each request is handled; a handler that sets the event's
     * cancelled flag makes process answer with an error response instead.
     */
    private SingleAction<ServerEventArgs> _requestReceived;
    /**
     * A non-null handler is what getRelayEnabled reports, and tryAuthenticate calls it once for
     * each allocate, refresh and create-permission request to get the password or key.
     */
    private SingleFunction<RelayAuthenticateArgs, RelayAuthenticateResult> _relayAuthenticate = null;
    /**
     * Lower bound of the relay port range that tryAllocateUdpSocket and tryAllocateTcpSocket cycle
     * through; start refuses to run when it is greater than the maximum.
     */
    private int __relayPortMin = 49152;

    public int getRelayPortMin() {
        return __relayPortMin;
    }

    /**
     * Accepts only 1 through 65534: 0 and 65535 both throw. No comparison with the maximum is made
     * here; start performs that check.
     */
    public void setRelayPortMin(int value) throws Exception {
        if (value <= 0 || value >= 65535) {
            throw new Exception("Value must be greater than 0 and less than 65,535.");
        }

        __relayPortMin = value;
    }

    private int __relayPortMax = 65535;

    public int getRelayPortMax() {
        return __relayPortMax;
    }

    /**
     * Same accepted range as the minimum, so the value 65535 cannot be set through this method. A
     * maximum below the minimum is caught only when start runs.
     */
    public void setRelayPortMax(int value) throws Exception {
        if (value <= 0 || value >= 65535) {
            throw new Exception("Value must be greater than 0 and less than 65,535.");
        }

        __relayPortMax = value;
    }

    /**
     * Lifetime for new allocations when the client sends no LIFETIME, or when
     * getForceDefaultAllocateLifetime is true.
     */
    private int __defaultAllocateLifetime = 600;

    public int getDefaultAllocateLifetime() {
        return __defaultAllocateLifetime;
    }

    /**
     * Clamps into [min, max] using the max that is current at call time. With min 600 and max
     * 3600, 60 becomes 600, 7200 becomes 3600 and 1200 stays 1200.
     */
    public void setDefaultAllocateLifetime(int value) {
        __defaultAllocateLifetime = RandomUtil.min(getMaxAllocateLifetime(), RandomUtil.max(getMinAllocateLifetime(), value));
    }

    private int __maxAllocateLifetime = 3600;

    public int getMaxAllocateLifetime() {
        return __maxAllocateLifetime;
    }

    /**
     * Cannot go below the fixed minimum of 600: 300 becomes 600. The stored default is not
     * re-clamped, so the order of this call and setDefaultAllocateLifetime changes the result.
     */
    public void setMaxAllocateLifetime(int value) {
        __maxAllocateLifetime = RandomUtil.max(getMinAllocateLifetime(), value);
    }

    /**
     * A fixed floor for allocation lifetimes; both the setters and processAllocateRequest clamp
     * against it.
     */
    public int getMinAllocateLifetime() {
        return 600;
    }    
    
    /**
     * Lifetime applied by processRefreshRequest when the request has no LIFETIME, or when
     * getForceDefaultRefreshLifetime is true.
     */
    private int __defaultRefreshLifetime = 600;

    public int getDefaultRefreshLifetime() {
        return __defaultRefreshLifetime;
    }

    /**
     * Same clamping as the allocate default. With max 3600, a value of 5000 stores 3600.
     */
    public void setDefaultRefreshLifetime(int value) {
        __defaultRefreshLifetime = RandomUtil.min(getMaxRefreshLifetime(), RandomUtil.max(getMinRefreshLifetime(), value));
    }

    private int __maxRefreshLifetime = 3600;

    public int getMaxRefreshLifetime() {
        return __maxRefreshLifetime;
    }

    /**
     * Raised to at least 600; the refresh default is not adjusted afterwards.
     */
    public void setMaxRefreshLifetime(int value) {
        __maxRefreshLifetime = RandomUtil.max(getMinRefreshLifetime(), value);
    }

    public int getMinRefreshLifetime() {
        return 600;
    }

    /**
     * When true, processAllocateRequest ignores any LIFETIME the client sends and uses
     * getDefaultAllocateLifetime.
     */
    private boolean _forceDefaultAllocateLifetime;

    public boolean getForceDefaultAllocateLifetime() {
        return _forceDefaultAllocateLifetime;
    }

    public void setForceDefaultAllocateLifetime(boolean value) {
        _forceDefaultAllocateLifetime = value;
    }
    
    /**
     * When true, processRefreshRequest ignores the client's LIFETIME, except that a LIFETIME of 0
     * still deletes the allocation.
     */
    private boolean _forceDefaultRefreshLifetime;

    public boolean getForceDefaultRefreshLifetime() {
        return _forceDefaultRefreshLifetime;
    }

    public void setForceDefaultRefreshLifetime(boolean value) {
        _forceDefaultRefreshLifetime = value;
    }

    /**
     * When false, checkNonce accepts every request, and processNonce skips logging each new nonce;
     * the nonce is still rotated and still sent in 401 and 438 responses.
     */
    private boolean _staleNonceSecurity;

    public boolean getStaleNonceSecurity() {
        return _staleNonceSecurity;
    }

    public void setStaleNonceSecurity(boolean value) {
        _staleNonceSecurity = value;
    }

    /**
     * Only read by start and the socket helpers, so it must be set before start; a non-null
     * adapter makes start bind one virtual socket instead of real ones.
     */
    private VirtualAdapter _virtualAdapter;

    public VirtualAdapter getVirtualAdapter() {
        return _virtualAdapter;

    }
    
    public void setVirtualAdapter(VirtualAdapter value) {
        _virtualAdapter = value;
    }    

    /**
     * When set, createAllocateResponse advertises this address as the relayed address instead of
     * the allocation's local IP, and start logs an info message instead of a warning when only
     * private addresses are bound.
     */
    public String getPublicIPAddress() {
        return _publicIPAddress;
    }

    public void setPublicIPAddress(String value) {
        _publicIPAddress = value;
    }

    /**
     * The constructor generates a random realm. It is sent in 401 and 438 errors, and authorize
     * requires the request's REALM to equal the realm stored with the allocation.
     */
    public String getRealm() {
        return _realm;
    }

    public void setRealm(String value) {
        _realm = value;
    }

    /**
     * Built once by the first udpReceive and then shared by every receive on every listening
     * socket; it carries the three UDP handlers.
     */
    private UdpReceiveArgs _udpReceiveArgs = null;
    private TcpAcceptArgs _tcpAcceptArgs = null;

    /**
     * Maps TransportAddress.toString() of the client to its allocation, so each client address
     * holds at most one allocation.
     */
    private HashMap<String, TURNAllocation> _allocations = new HashMap<String, TURNAllocation>();
    private Object _allocationsLock = new Object();
    /**
     * Maps a base64 reservation token to the socket bound on the reserved port; the virtual map is
     * used when _udpSockets is null. Both maps are guarded by _reservationsLock.
     */
    private HashMap<String, UdpSocket> _reservations = new HashMap<String, UdpSocket>();
    private HashMap<String, VirtualUdpSocket> _virtualReservations = new HashMap<String, VirtualUdpSocket>();
    private Object _reservationsLock = new Object();
    /**
     * Next relay port to try. 0 means not started yet; the first attempt then starts from
     * getRelayPortMin().
     */
    private int _nextUdpPort = 0;
    /**
     * Static lock objects for the instance cursors, so port selection is serialized across every
     * Server in the process.
     */
    private static Object _nextUdpPortLock = new Object();
    private int _nextTcpPort = 0;
    private static Object _nextTcpPortLock = new Object();
    /**
     * Maps a connection id, formatted as a string by LongFormatter, to its TCP connection; guarded
     * by _tcpConnectionsLock.
     */
    private HashMap<String, TURNTcpConnection> _tcpConnections = new HashMap<String, TURNTcpConnection>();
    private Object _tcpConnectionsLock = new Object();

    private boolean __tcpEnabled;

    /**
     * The constructor fills these with wrappers that forward to the private handlers and discard
     * any exception.
     */
    private SingleAction<UdpReceiveSuccessArgs> _udpReceiveSuccessEvent;
    private SingleAction<UdpReceiveFailureArgs> _udpReceiveFailureEvent;
    private SingleAction<UdpReceiveCompleteArgs> _udpReceiveCompleteEvent;
    private SingleAction<TcpAcceptSuccessArgs> _tcpAcceptSuccessEvent;
    private SingleAction<TcpAcceptFailureArgs> _tcpAcceptFailureEvent;
    private SingleAction<TcpAcceptCompleteArgs> _tcpAcceptCompleteEvent;

    /**
     * Gets whether TCP relaying is enabled.
     */
    public boolean getTcpEnabled() {
        return __tcpEnabled;
    }

    /**
     * Gets whether relaying is enabled.
     */
    public boolean getRelayEnabled() {
        return _relayAuthenticate != null;
    }

    /**
     * Gets the relay allocation count.
     */
    public int getRelayAllocationCount() {
        // Reads the size under the lock, because the map is changed from receive threads and timer
        // callbacks.
        synchronized (_allocationsLock) {
            return MapUtil.size(_allocations);
        }
    }

    /**
     * Disables relaying.
     */
    public void disableRelay() throws ClassNotFoundException {
        // After this, process returns null for every non-binding message, so relay requests get no
        // reply at all. Allocations that already exist are not removed here.
        _relayAuthenticate = null;

        if (AppLog.isInfoEnabled()) {
            AppLog.infoFormat2("IceLink relaying is disabled.",
                    (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0));
        }
    }

    /**
     * Enables relaying.
     * @param authenticationHandler The TURN authentication handler.
     */
    public void enableRelay(SingleFunction<RelayAuthenticateArgs, RelayAuthenticateResult> authenticationHandler) throws ClassNotFoundException {
        // The handler gets the request's USERNAME, REALM and operation. Returning null rejects the
        // request; otherwise its password or long-term key is used to check MESSAGE-INTEGRITY and
        // to sign the response.
        _relayAuthenticate = authenticationHandler;

        if (AppLog.isInfoEnabled()) {
            AppLog.infoFormat2("IceLink relaying is enabled.",
                    (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0));
        }
    }

    /**
     * Gets the local IP address.
     */
    public String getLocalIPAddress() throws ClassNotFoundException {
        // Returns null before start, because getLocalIPAddresses then finds no socket array.
        String[] localIPAddresses = getLocalIPAddresses();
        if (localIPAddresses == null) {
            return null;
        }

        return localIPAddresses[0];
    }

    /**
     * Gets the local IP addresses.
     */
    public String[] getLocalIPAddresses() throws ClassNotFoundException {
        // Reads the field into a local so the loop works on a single array. Real sockets take
        // precedence, and virtual sockets are used only when no real array exists.
        UdpSocket[] udpSockets = _udpSockets;
        if (udpSockets == null) {
            VirtualUdpSocket[] virtualSockets = _virtualUdpSockets;
            if (virtualSockets == null) {
                return null;
            }

            String[] localIPAddresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), ArrayUtil.lengthOf(virtualSockets));
            for (int i = 0; i < ArrayUtil.lengthOf(virtualSockets); i++) {
                localIPAddresses[i] = virtualSockets[i].getLocalIPAddress();
            }
            return localIPAddresses;
        }

        String[] localIPAddresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), ArrayUtil.lengthOf(udpSockets));
        for (int i = 0; i < ArrayUtil.lengthOf(udpSockets); i++) {
            localIPAddresses[i] = udpSockets[i].getLocalAddress();
        }
        return localIPAddresses;
    }

    /**
     * Gets the local port.
     */
    public int getLocalPort() {
        // Returns 0 before start, when getLocalPorts has no sockets to report.
        int[] localPorts = getLocalPorts();
        if (localPorts == null) {
            return 0;
        }

        return localPorts[0];
    }

    /**
     * Gets the local ports.
     */
    public int[] getLocalPorts() {
        UdpSocket[] udpSockets = _udpSockets;
        if (udpSockets == null) {
            VirtualUdpSocket[] virtualSockets = _virtualUdpSockets;
            if (virtualSockets == null) {
                return null;
            }

            int[] localPorts = new int[ArrayUtil.lengthOf(virtualSockets)];
            for (int i = 0; i < ArrayUtil.lengthOf(virtualSockets); i++) {
                localPorts[i] = virtualSockets[i].getLocalPort();
            }
            return localPorts;
        }

        int[] localPorts = new int[ArrayUtil.lengthOf(udpSockets)];
        for (int i = 0; i < ArrayUtil.lengthOf(udpSockets); i++) {
            localPorts[i] = udpSockets[i].getLocalPort();
        }
        return localPorts;
    }

    /**
     * Adds a request processed delegate.
     */
    public SingleAction<ServerEventArgs> addRequestProcessed(SingleAction<ServerEventArgs> delegate) {
        // Returns the same delegate so the caller can keep it and later pass it to
        // removeRequestProcessed.
        _requestProcessed = DelegateUtils.mergeDelegates(_requestProcessed, delegate);
        return delegate;
    }

    /**
     * Adds a request received delegate.
     */
    public SingleAction<ServerEventArgs> addRequestReceived(SingleAction<ServerEventArgs> delegate) {
        // Returns the same delegate so the caller can later pass it to removeRequestReceived.
        _requestReceived = DelegateUtils.mergeDelegates(_requestReceived, delegate);
        return delegate;
    }

    /**
     * Removes a request processed delegate.
     */
    public void removeRequestProcessed(SingleAction<ServerEventArgs> delegate) {
        _requestProcessed = DelegateUtils.splitDelegates(_requestProcessed, delegate);
    }

    /**
     * Removes a request received delegate.
     */
    public void removeRequestReceived(SingleAction<ServerEventArgs> delegate) {
        _requestReceived = DelegateUtils.splitDelegates(_requestReceived, delegate);
    }

    /**
     * Initializes a new instance of this class.
     */
    public Server() throws Exception {
        this(false);
    }

    /**
     * Initializes a new instance of this class.
     * @param enableTcp Indicates whether or not to enable TCP allocation.
     */
    public Server(boolean enableTcp) throws Exception {
        // Passing true throws before any field is set, so a constructed server always reports
        // getTcpEnabled() as false.
        if (enableTcp) {
            throw new Exception("TCP relaying is currently unavailable.");
        }
        __tcpEnabled = enableTcp;
        // The realm is fixed for the server's lifetime; the nonce, by contrast, rotates.
        setRealm(generateRealm());

        // The anonymous wrappers call the private handlers through self and discard any exception,
        // so a failure in handling never propagates into the socket callback.
        final Server self = this;

        _udpReceiveSuccessEvent = new  SingleAction<UdpReceiveSuccessArgs>() {
            @Override
            public void invoke(final UdpReceiveSuccessArgs e) {
                try {
                    self.udpReceiveSuccess(e);
                } catch(Exception ex) {}
            }
        };

        _udpReceiveFailureEvent = new  SingleAction<UdpReceiveFailureArgs>() {
            @Override
            public void invoke(final UdpReceiveFailureArgs e) {
                try {
                    self.udpReceiveFailure(e);
                } catch(Exception ex) {}
            }
        };

        _udpReceiveCompleteEvent = new  SingleAction<UdpReceiveCompleteArgs>() {
            @Override
            public void invoke(final UdpReceiveCompleteArgs e) {
                try {
                    self.udpReceiveComplete(e);
                } catch(Exception ex) {}
            }
        };        

        _tcpAcceptSuccessEvent = new  SingleAction<TcpAcceptSuccessArgs>() {
            @Override
            public void invoke(final TcpAcceptSuccessArgs e) {
                try {
                    self.tcpAcceptSuccess(e);
                } catch(Exception ex) {}
            }
        };

        _tcpAcceptFailureEvent = new  SingleAction<TcpAcceptFailureArgs>() {
            @Override
            public void invoke(final TcpAcceptFailureArgs e) {
                try {
                    self.tcpAcceptFailure(e);
                } catch(Exception ex) {}
            }
        };

        _tcpAcceptCompleteEvent = new  SingleAction<TcpAcceptCompleteArgs>() {
            @Override
            public void invoke(final TcpAcceptCompleteArgs e) {
                try {
                    self.tcpAcceptComplete(e);
                } catch(Exception ex) {}
            }
        };        
    }

    private String generateNonce() {
        // The nonce is the base64 encoding of the bytes of a fresh ParsedToken.generate() token.
        return Base64Codec.encode(ParsedToken.generate().getBytes());
    }

    private String generateRealm() {
        // Takes the first 16 characters of the same kind of base64 token that generateNonce uses.
        return StringUtils.substring(Base64Codec.encode(ParsedToken.generate().getBytes()), 0, 16);
    }

    /**
     * Starts the server.
     * @param address An IP address on which to listen.
     */
    public void start(String address) throws Exception {
        // Wraps the single address in a one-element array and delegates to the array overload.
        String[] addresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        addresses[0] = address;

        start(addresses);
    }

    /**
     * Starts the server.
     * @param address An IP address on which to listen.
     * @param port A port on which to listen.
     */
    public void start(String address, int port) throws Exception {
        String[] addresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        addresses[0] = address;

        start(addresses, port);
    }

    /**
     * Starts the server.
     * @param addresses A list of IP addresses on which to listen.
     */
    public void start(String[] addresses) throws Exception {
        // Uses 3478, the well-known STUN/TURN port.
        start(addresses, 3478);
    }

    /**
     * Starts the server.
     * @param port A port on which to listen.
     */
    public void start(int port) throws Exception {
        // Listens on every address LocalNetwork reports, all on the same port, and throws when
        // none are found.
        String[] addresses = LocalNetwork.getIPAddresses(false, true);
        if (addresses == null || ArrayUtil.lengthOf(addresses) == 0) {
            throw new Exception("Local IP address could not be determined.");
        }

        start(addresses, port);
    }

    /**
     * Starts the server.
     */
    public void start() throws Exception {
        start(3478);
    }

    /**
     * Starts the server.
     * @param addresses A list of IP addresses on which to listen.
     * @param port A port on which to listen.
     */
    public void start(String[] addresses, int port) throws Exception {
        // A second start while running only logs and returns; it does not rebind or change the
        // port.
        if (_running) {
            AppLog.info2("IceLink server is already started.");
            return;
        }

        // Checked before _running is set, so this exception leaves the server stopped.
        if (getRelayPortMin() > getRelayPortMax()) {
            throw new Exception("RelayPortMin cannot be greater than RelayPortMax.");
        }

        _running = true;

        // mapped stays true only while every address passes TransportAddress.isPrivate; once one
        // fails it stays false. With two addresses where only the second fails, mapped ends false.
        // An empty array leaves it true.
        boolean mapped = true;
        for (String address : addresses) {
            if (!mapped || !TransportAddress.isPrivate(address)) {
                mapped = false;
            }
        }
        if (mapped) {
            if (StringUtils.isNullOrEmpty(getPublicIPAddress())) {
                AppLog.warn2("IceLink server is starting, but only private IP addresses were found for listening. STUN (and TURN) may not function as expected.");
            } else {
                AppLog.info2("IceLink server is starting, and only private IP addresses were found for listening, but a public IP address was specified. A 1:1 NAT must be in place for STUN (and TURN) to function.");
            }
        }

        if (getVirtualAdapter() == null) {
            UdpSocket socket;

            // Binds every address on the same port. A failed address is logged and skipped, so the
            // server can run on a subset of its addresses.
            ArrayList<UdpSocket> udpSockets = new ArrayList<UdpSocket>();
            for (String address : addresses) {
                try {
                    socket = createUdpSocket(address, port);
                    udpSockets.add(socket);
                } catch (final Exception ex) {
                    AppLog.error2(StringUtils.format("Could not create UDP socket on {0}:{1}", address, IntegerFormatter.integerToString(port)), ex);
                }
            }

            if (ListAccess.size(udpSockets) == 0) {
                // Only logs: start keeps going with an empty socket array and _running still true.
                AppLog.fatal3("Could not create any UDP sockets.");
            }

            _udpSockets = (UdpSocket[])udpSockets.toArray(new UdpSocket[0]);

            if (__tcpEnabled) {
                TcpSocket tcpSocket;

                ArrayList<TcpSocket> tcpSockets = new ArrayList<TcpSocket>();
                for (String address : addresses) {
                    try {
                        tcpSocket = createTcpSocket(address, port);
                        tcpSockets.add(tcpSocket);
                    } catch (final Exception ex) {
                        AppLog.error2(StringUtils.format("Could not create TCP socket on {0}:{1}", address, IntegerFormatter.integerToString(port)), ex);
                    }
                }

                if (ListAccess.size(tcpSockets) == 0) {
                    AppLog.fatal3("Could not create any TCP sockets.");
                }

                _tcpSockets = (TcpSocket[])tcpSockets.toArray(new TcpSocket[0]);
            } else {
                _tcpSockets = new TcpSocket[0];
            }
        } else {
            // In virtual mode a single socket is bound to the adapter's IP; the addresses passed
            // in are used only for the private-address check above.
            VirtualUdpSocket virtualSocket;

            // Nulling the real arrays switches every later socket test in the class to virtual
            // mode.
            _udpSockets = null;
            _tcpSockets = null;
            try {
                virtualSocket = createVirtualUdpSocket(port);
            } catch (final Exception ex) {
                // Reset so that a failed virtual bind leaves the server stopped and start can be
                // called again.
                _running = false;
                throw ex;
            }
            _virtualUdpSockets = new VirtualUdpSocket[] { virtualSocket };

            if (__tcpEnabled) {
                VirtualTcpSocket virtualTcpSocket;

                virtualTcpSocket = createVirtualTcpSocket(port);
                _virtualTcpSockets = new VirtualTcpSocket[] { virtualTcpSocket };
            } else {
                _virtualTcpSockets = new VirtualTcpSocket[0];
            }
        }

        // Runs before the receive loops so a nonce exists for the first relay request; it also
        // creates the timer that stop cancels.
        processNonce();

        if (_udpSockets != null) {
            for (UdpSocket socket : _udpSockets) {
                // doUdpReceive can handle several datagrams on this thread before returning, while
                // receives keep completing immediately.
                doUdpReceive(socket, null);

                if (AppLog.isInfoEnabled()) {
                    // A wildcard bind is logged by port only, because its address is not a useful
                    // endpoint.
                    if (TransportAddress.isAny(socket.getLocalAddress())) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = IntegerFormatter.integerToString(socket.getLocalPort());
                        AppLog.infoFormat2("IceLink server started on UDP port {0}.", logArgs);
                    } else {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                        logArgs[0] = socket.getLocalAddress();
                        logArgs[1] = IntegerFormatter.integerToString(socket.getLocalPort());
                        AppLog.infoFormat2("IceLink server started on UDP address {0}:{1}.", logArgs);
                    }
                }
            }
        } else if (_virtualUdpSockets != null) {
            for (VirtualUdpSocket socket : _virtualUdpSockets) {
                doUdpReceive(null, socket);

                if (AppLog.isInfoEnabled()) {
                    if (TransportAddress.isAny(socket.getLocalIPAddress())) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = IntegerFormatter.integerToString(socket.getLocalPort());
                        AppLog.infoFormat2("IceLink server started on virtual UDP port {0}.", logArgs);
                    } else {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                        logArgs[0] = socket.getLocalIPAddress();
                        logArgs[1] = IntegerFormatter.integerToString(socket.getLocalPort());
                        AppLog.infoFormat2("IceLink server started on virtual UDP address {0}:{1}.", logArgs);
                    }
                }
            }
        }

        if (__tcpEnabled) {
            if (_tcpSockets != null) {
                for (TcpSocket socket : _tcpSockets) {
                    doTcpAccept(socket, null);

                    if (AppLog.isInfoEnabled()) {
                        if (TransportAddress.isAny(socket.getLocalAddress())) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = IntegerFormatter.integerToString(socket.getLocalPort());
                            AppLog.infoFormat2("IceLink server started on TCP port {0}.", logArgs);
                        } else {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                            logArgs[0] = socket.getLocalAddress();
                            logArgs[1] = IntegerFormatter.integerToString(socket.getLocalPort());
                            AppLog.infoFormat2("IceLink server started on TCP address {0}:{1}.", logArgs);
                        }
                    }
                }
            } else if (_virtualTcpSockets != null) {
                for (VirtualTcpSocket socket : _virtualTcpSockets) {
                    doTcpAccept(null, socket);

                    if (AppLog.isInfoEnabled()) {
                        if (TransportAddress.isAny(socket.getLocalIPAddress())) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = IntegerFormatter.integerToString(socket.getLocalPort());
                            AppLog.infoFormat2("IceLink server started on virtual TCP port {0}.", logArgs);
                        } else {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                            logArgs[0] = socket.getLocalIPAddress();
                            logArgs[1] = IntegerFormatter.integerToString(socket.getLocalPort());
                            AppLog.infoFormat2("IceLink server started on virtual TCP address {0}:{1}.", logArgs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the server.
     */
    public void stop() throws ClassNotFoundException {
        if (!_running) {
            AppLog.info2("IceLink server is already stopped.");
            return;
        }

        // Cleared first so that completion callbacks fired while the sockets close do not re-arm
        // their loops.
        _running = false;

        if (AppLog.isInfoEnabled()) {
            AppLog.infoFormat2("IceLink server shutting down.",
                    (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0));
        }

        _nonceTimer.cancel();

        // The socket arrays are not cleared, so getLocalPorts and getLocalIPAddresses still report
        // the old sockets after stop.
        if (_udpSockets != null) {
            for (UdpSocket socket : _udpSockets) {
                socket.close();
            }
        } else if (_virtualUdpSockets != null) {
            for (VirtualUdpSocket socket : _virtualUdpSockets) {
                socket.close();
            }
        }

        if (__tcpEnabled) {
            if (_tcpSockets != null) {
                for (TcpSocket socket : _tcpSockets) {
                    socket.close();
                }
            } else if (_virtualTcpSockets != null) {
                for (VirtualTcpSocket socket : _virtualTcpSockets) {
                    socket.close();
                }
            }
        }

        // Reserved sockets are closed first, then every allocation is removed and closed; each
        // step takes its own lock.
        removeReservations();
        removeAllocations();
    }

    private void nonceTimerCallback(final Object state) throws ClassNotFoundException { 
		// Each call to processNonce creates the next timer, so the nonce rotates every
		// NonceTimeout milliseconds, 3,600,000 ms or one hour, until stop cancels the latest
		// timer.
		processNonce(); 
	}

    private void processNonce() throws ClassNotFoundException {
        // Once this runs, a request carrying the previous nonce fails checkNonce with 438 when
        // stale-nonce security is on; the error response gives the client the new value.
        _nonce = generateNonce();
        if (AppLog.isInfoEnabled() && getStaleNonceSecurity()) {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            logArgs[0] = _nonce;
            AppLog.infoFormat2("Nonce updated. ({0})", logArgs);
        }
        
        final Server self = this;
        _nonceTimer = new TimeoutTimer(new SingleAction<Object>() {
            @Override
            public void invoke(final Object state) {
                try {
                    self.nonceTimerCallback(state);
                } catch(Exception ex) {}
            }
        }, null);

        // A timer that fails to start is only logged, and the nonce then stays fixed until the
        // next start.
        try {
            _nonceTimer.start(Server.NonceTimeout);
        } catch (final Exception ex) {
            AppLog.error2("Could not start nonce timer.", ex);
        }
    }

    private UdpSocket createUdpSocket(String ipAddress, int port) throws Exception {
      
        AddressType addressType = LocalNetwork.getAddressType(ipAddress);
        // When the address type is null the comparison is null == IPv6, which is false, so the
        // socket is IPv4; only an address that LocalNetwork reports as IPv6 gets an IPv6 socket.
        boolean useIPv6 = addressType == null ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);
      
        UdpSocket socket = new UdpSocket(useIPv6);
        BooleanHolder inUse = new BooleanHolder(false);

        // bind reports "address in use" through the holder rather than by throwing; any other bind
        // error propagates to start, which logs it.
        socket.bind(ipAddress, port, inUse);
        
        if (inUse.getValue()) {
            throw new Exception("UDP address is in use.");
        }
        
        return socket;
    }

    /**
     * Relay-socket variant. In real mode a bind failure or an in-use port leaves both holders null
     * instead of throwing, so the retry loop can move to the next port. In virtual mode it binds
     * on the adapter's IP, ignores ipAddress, and lets exceptions propagate.
     */
    private void createUdpSocket(String ipAddress, int port, Holder<UdpSocket> socket, Holder<VirtualUdpSocket> virtualSocket) throws Exception {
        if (_udpSockets != null) {
            boolean inUse = false;
            AddressType addressType = LocalNetwork.getAddressType(ipAddress);
            boolean useIPv6 = addressType == null ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

            socket.setValue(new UdpSocket(useIPv6));
            // On success exactly one holder is non-null; callers check both holders for null to
            // detect failure.
            virtualSocket.setValue(null);
            try {
                BooleanHolder inUseHolder = new BooleanHolder(false);
                socket.getValue().bind(ipAddress, port, inUseHolder);
                inUse = inUseHolder.getValue();
            } catch (final Exception ex) {
                AppLog.warn3("Could not bind UDP relay socket.", ex);
                socket.setValue(null);
            }

            if (inUse) {
                socket.setValue(null);
            }
        } else {
            socket.setValue(null);
            virtualSocket.setValue(new VirtualUdpSocket(getVirtualAdapter()));
            virtualSocket.getValue().bind(getVirtualAdapter().getIPAddress(), port);
        }
    }

    private TcpSocket createTcpSocket(String ipAddress, int port) throws Exception {
      
        AddressType addressType = LocalNetwork.getAddressType(ipAddress);
        boolean useIPv6 = addressType == null ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);
      
        TcpSocket socket = new TcpSocket(true, useIPv6, false);
        BooleanHolder inUse = new BooleanHolder(false);

        socket.bind(ipAddress, port, inUse);
        
        if (inUse.getValue()) {
            throw new Exception("TCP address is in use.");
        }
        
        return socket;
    }

    /**
     * TCP counterpart of the relay-socket variant, with the same rules: null holders on failure in
     * real mode, and the adapter IP in virtual mode.
     */
    private void createTcpSocket(String ipAddress, int port, Holder<TcpSocket> socket, Holder<VirtualTcpSocket> virtualSocket) throws Exception {
        if (_tcpSockets != null) {
            boolean inUse = false;
            AddressType addressType = LocalNetwork.getAddressType(ipAddress);
            boolean useIPv6 = addressType == null ? addressType == AddressType.IPv6 : addressType.equals(AddressType.IPv6);

            socket.setValue(new TcpSocket(true, useIPv6, false));
            virtualSocket.setValue(null);
            try {
                BooleanHolder inUseHolder = new BooleanHolder(false);
                socket.getValue().bind(ipAddress, port, inUseHolder);
                inUse = inUseHolder.getValue();
            } catch (final Exception ex) {
                AppLog.warn3("Could not bind TCP relay socket.", ex);
                socket.setValue(null);
            }

            if (inUse) {
                socket.setValue(null);
            }
        } else {
            socket.setValue(null);
            virtualSocket.setValue(new VirtualTcpSocket(getVirtualAdapter()));
            virtualSocket.getValue().bind(getVirtualAdapter().getIPAddress(), port);
        }
    }


    /**
     * Binds on the adapter's own IP address, so the listening address comes from the adapter, not
     * from start's arguments.
     */
    private VirtualUdpSocket createVirtualUdpSocket(int port) throws Exception {
        VirtualUdpSocket socket = new VirtualUdpSocket(getVirtualAdapter());

        socket.bind(getVirtualAdapter().getIPAddress(), port);
        
        return socket;
    }


    private VirtualTcpSocket createVirtualTcpSocket(int port) throws Exception {
        VirtualTcpSocket socket = new VirtualTcpSocket(getVirtualAdapter());

        socket.bind(getVirtualAdapter().getIPAddress(), port);
        
        return socket;
    }

    /**
     * state is the base64 reservation token given to the timer. If processAllocateRequest has
     * already taken the token, the lookup misses, and nothing is closed or logged.
     */
    private void expireReservedUdpSocket(final Object state) throws ClassNotFoundException {
        UdpSocket socket = null;
        VirtualUdpSocket virtualSocket = null;
        synchronized (_reservationsLock) {
            if (_udpSockets != null) {
                boolean containsKey;
                Holder<UdpSocket> socketHolder = new Holder<UdpSocket>(null);
                containsKey = MapUtil.tryGetValue(_reservations, state, socketHolder);
                socket = socketHolder.getValue();
                if (containsKey) {
                    MapUtil.remove(_reservations, state);
                }
            } else {
                boolean containsKey;
                Holder<VirtualUdpSocket> virtualSocketHolder = new Holder<VirtualUdpSocket>(null);
                containsKey = MapUtil.tryGetValue(_virtualReservations, state, virtualSocketHolder);
                virtualSocket = virtualSocketHolder.getValue();
                if (containsKey) {
                    MapUtil.remove(_virtualReservations, state);
                }
            }
        }
        // Closes the socket outside the lock, so other reservation lookups are not held up by the
        // close.
        if (socket != null || virtualSocket != null) {
            try {
                if (_udpSockets != null) {
                    socket.close();
                } else {
                    virtualSocket.close();
                }
            } catch (final Exception e) {
                // Catch and ignore.
            } finally {
                if (AppLog.isWarnEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = (String) state;
                    AppLog.warnFormat2("UDP socket reservation {0} has expired and been removed.", logArgs);
                }
            }
        }
    }

    /**
     * A true result makes doUdpReceive call again at once. Real sockets return true after a
     * datagram was handled synchronously; the virtual path queues receiveAsync and returns false,
     * so further receives come from udpReceiveComplete.
     */
    private boolean udpReceive(UdpSocket socket, VirtualUdpSocket virtualSocket) {
		try {
			if (_udpReceiveArgs == null) {
                UdpReceiveArgs args = new UdpReceiveArgs(null);
                args.setSuccessAction(_udpReceiveSuccessEvent);
                args.setFailureAction(_udpReceiveFailureEvent);
                args.setCompleteAction(_udpReceiveCompleteEvent);
                _udpReceiveArgs = args;
            }

            if (socket != null) {
                boolean result;

                UdpReceiveSuccessArgs successArgs;
                Holder<UdpReceiveSuccessArgs> successArgsHolder = new Holder<UdpReceiveSuccessArgs>(null);
                UdpReceiveFailureArgs failureArgs;
                Holder<UdpReceiveFailureArgs> failureArgsHolder = new Holder<UdpReceiveFailureArgs>(null);
                UdpReceiveCompleteArgs completeArgs;
                Holder<UdpReceiveCompleteArgs> completeArgsHolder = new Holder<UdpReceiveCompleteArgs>(null);
                // receive fills the success or failure holder; the matching handler is then
                // invoked here, on the caller's thread.
                result = socket.receive(_udpReceiveArgs, successArgsHolder, failureArgsHolder, completeArgsHolder);
                successArgs = successArgsHolder.getValue();
                failureArgs = failureArgsHolder.getValue();
                completeArgs = completeArgsHolder.getValue();
                if  (!result) {
                    return false;
                }

                if (successArgs != null) {
                    this._udpReceiveSuccessEvent.invoke(successArgs);
                } else {
                    this._udpReceiveFailureEvent.invoke(failureArgs);
                }
               
                return true;
            } else {
                virtualSocket.receiveAsync(_udpReceiveArgs);
                return false;
            }
		}
		catch (final Exception ex) {
			if (AppLog.isDebugEnabled()) {
				AppLog.debug3(StringUtils.format("Could not receive on server UDP socket. {0}", ex.getMessage()));
            }
            
            // A receive error closes the listening socket, and the loop's isClosed check then
            // stops it; the port is not reopened.
            if (socket != null) {
                socket.close();
            } else {
                virtualSocket.close();
            }

			return false;
		}
    }

    private void tcpAccept(TcpSocket socket, VirtualTcpSocket virtualSocket) {
		try {
			if (_tcpAcceptArgs == null) {
                TcpAcceptArgs args = new TcpAcceptArgs(null);
                args.setSuccessAction(_tcpAcceptSuccessEvent);
                args.setFailureAction(_tcpAcceptFailureEvent);
                args.setCompleteAction(_tcpAcceptCompleteEvent);
                _tcpAcceptArgs = args;
            }

            if (socket != null) {
			    // Accept always completes through the handlers in _tcpAcceptArgs;
			    // tcpAcceptComplete re-arms the accept while the server runs.
			    socket.acceptAsync(_tcpAcceptArgs);
            } else {
                virtualSocket.acceptAsync(_tcpAcceptArgs);
            }
		}
		catch (final Exception ex) {
			if (AppLog.isDebugEnabled()) {
				AppLog.debug3(StringUtils.format("Could not accept on server TCP socket. {0}", ex.getMessage()));
            }
            
            if (socket != null) {
                socket.close();
            } else {
                virtualSocket.close();
            }
		}
    }    
    
    private void doUdpReceive(UdpSocket socket, VirtualUdpSocket virtualSocket) {

        // Checks for a closed socket before each attempt, so after stop or a receive error the
        // loop exits without calling receive again.
        do {
            if (socket != null && socket.isClosed()) {
                return;
            }

            if (virtualSocket != null && virtualSocket.getIsClosed()) {
                return;
            }
        } while (udpReceive(socket, virtualSocket));

    }


    /**
     * Starts a single accept; further accepts are started from tcpAcceptComplete, not by looping
     * here.
     */
    private void doTcpAccept(TcpSocket socket, VirtualTcpSocket virtualSocket) {
        if (socket != null && socket.isClosed()) {
            return;
        }

        if (virtualSocket != null && virtualSocket.getIsClosed()) {
            return;
        }

        tcpAccept(socket, virtualSocket);

    }

    private void udpReceiveComplete(final UdpReceiveCompleteArgs e) {
        // Re-arms the receive chain only while the server is running; after stop the chain ends
        // here.
        if (_running) {
            doUdpReceive(e.getSocket(), VirtualUdpSocketAccessor.getVirtualUdpSocket(e));
		}
    }

    private void udpReceiveFailure(final UdpReceiveFailureArgs e) {
        
    }

    private void udpReceiveSuccess(final UdpReceiveSuccessArgs e) {
        try {
             // Exceptions from processing are discarded, so one malformed or failing datagram does
             // not stop the receive loop.
             processBuffer(e.getSocket(), VirtualUdpSocketAccessor.getVirtualUdpSocket(e), e.getData(), new TransportAddress(e.getRemoteAddress(), e.getPort()));
        } catch (Exception ex) {
             // Nothing to do here.
        }     
    }

    private void tcpAcceptComplete(final TcpAcceptCompleteArgs e) {
		if (_running) {
            doTcpAccept(e.getSocket(), VirtualSocketAccessor.getVirtualSocket(e));
		}
    }    
    
    private void tcpAcceptFailure(final TcpAcceptFailureArgs e) {
    }    
    
    private void tcpAcceptSuccess(final TcpAcceptSuccessArgs e) {
        try {
            // Gives the accepted socket, real or virtual, to a new TURNTcpConnection that is tied
            // to this server; a failure to construct it is discarded.
            TURNTcpConnection connection = new TURNTcpConnection(this, e.getAcceptSocket(), VirtualTcpAcceptSockets.getVirtualAcceptSocket(e));
        } catch (Exception ex) {
            // Nothing to do here
        }
    } 

    private void processBuffer(UdpSocket socket, VirtualUdpSocket virtualSocket, byte[] data, TransportAddress remoteAddress) throws UnknownHostException {
        // Data that STUNMessage.parseBytes cannot parse yields null and is dropped with no reply;
        // a null response from process also sends nothing.
        STUNMessage message = STUNMessage.parseBytes(data);
        STUNMessage response;
        if (message != null) {
            response = process(message, socket, virtualSocket, remoteAddress);
            if (response != null) {
                sendResponse(socket, virtualSocket, response, remoteAddress);
            }
        }
    }

    /**
     * Binding requests are served even with relaying off; other messages need relaying on. The
     * same args object goes to the before and after events, with its info replaced in between. Any
     * exception becomes an error response, except for indications.
     */
    private STUNMessage process(STUNMessage message, UdpSocket socket, VirtualUdpSocket virtualSocket, TransportAddress remoteAddress) {
        Exception ex;
        STUNMessage response = null;

		try {
            ServerEventArgs args = new ServerEventArgs(this, remoteAddress);
            if (message instanceof STUNBindingRequest) {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.debugFormat2("Processing UDP binding request from {0}.", logArgs);
                }

                // A handler that cancels the before-event turns the request into an error response
                // built from the cancelled error text, and the after-event is skipped.
                if (raiseBeforeEvent(EventType.BeforeBinding, ProtocolType.Udp, args)) {
                    // Passes the client's address as processBindingRequest's address parameter, so
                    // the response reflects the client's own source address.
                    response = processBindingRequest((STUNBindingRequest) message, remoteAddress);
                    raiseAfterEvent(EventType.AfterBinding, ProtocolType.Udp, args);

			        if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
				        AppLog.debugFormat2("Processed UDP binding request from {0}.", logArgs);
			        }
                    return response;
                } else {
                    response = createErrorResponse(message, remoteAddress, args.getCancelledError());
                    return response;
                }
            } else if (!getRelayEnabled()) {
                // With relaying off, allocate, refresh and create-permission requests get no
                // reply, not even an error.
                return null;
            }

            // authenticate fills relayAuthKey while the request is handled; authKeyInitialized
            // marks the branches that ran, so the signing step below uses the key only after a
            // successful handler.
            Holder<byte[]> relayAuthKey = new Holder<byte[]>(null);
            boolean authKeyInitialized = false;
           
            // An exception here will result in catch block logic executing.
            if (message instanceof STUNAllocateRequest) {
			    if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.debugFormat2("Processing UDP allocate request from {0}.", logArgs);
				}

                // Before-event handlers see only the request; after success the info is replaced
                // with one that also holds the response.
                args.setAllocateInfo(new AllocateInfo(message));
                if (raiseBeforeEvent(EventType.BeforeAllocate, ProtocolType.Udp, args)) {
                    // The relay socket is bound on the IP of the listening socket that received
                    // this request.
                    TransportAddress localServerAddress = socket != null ? new TransportAddress(socket.getLocalAddress(), socket.getLocalPort()) : new TransportAddress(virtualSocket.getLocalIPAddress(), virtualSocket.getLocalPort());
                    response = processAllocateRequest((STUNAllocateRequest) message, ProtocolType.Udp, localServerAddress, socket, virtualSocket, remoteAddress, relayAuthKey);
                    authKeyInitialized = true;
                    args.setAllocateInfo(new AllocateInfo(message, response));
                    raiseAfterEvent(EventType.AfterAllocate, ProtocolType.Udp, args);

                    if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
                        AppLog.debugFormat2("Processed UDP allocate request from {0}.", logArgs);
                    }
                } else {
                    response = createErrorResponse(message, remoteAddress, args.getCancelledError());
                }
            } else if (message instanceof STUNRefreshRequest) {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.debugFormat2("Processing UDP refresh request from {0}.", logArgs);
                }

                args.setRefreshInfo(new RefreshInfo(message));
			    if (raiseBeforeEvent(EventType.BeforeRefresh, ProtocolType.Udp, args)) {
                    response = processRefreshRequest((STUNRefreshRequest) message, remoteAddress, relayAuthKey);
                    authKeyInitialized = true;
                    args.setRefreshInfo(new RefreshInfo(message, response));
                    raiseAfterEvent(EventType.AfterRefresh, ProtocolType.Udp, args);

				    if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
					    AppLog.debugFormat2("Processed UDP refresh request from {0}.", logArgs);
                    }
                } else {
                    response = createErrorResponse(message, remoteAddress, args.getCancelledError());
                }


            } else if (message instanceof STUNCreatePermissionRequest) {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.debugFormat2("Processing UDP create-permission request from {0}.", logArgs);
                }

                args.setCreatePermissionInfo(new CreatePermissionInfo(message));
                if (raiseBeforeEvent(EventType.BeforeCreatePermission, ProtocolType.Udp, args)) {
                
                response = processCreatePermissionRequest((STUNCreatePermissionRequest) message, remoteAddress, relayAuthKey);
                authKeyInitialized = true;
                args.setCreatePermissionInfo(new CreatePermissionInfo(message, response));
                raiseAfterEvent(EventType.AfterCreatePermission, ProtocolType.Udp, args);
                    if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
                        AppLog.debugFormat2("Processed UDP create-permission request from {0}.", logArgs);
                    }
                } else {
                    response = createErrorResponse(message, remoteAddress, args.getCancelledError());
                }
            } else if (message instanceof STUNSendIndication) {
                // Send indications get no reply. processSendIndication returns null when nothing
                // could be relayed, and SendInfo carries that value to the after-event.
                args.setSendInfo(new SendInfo(message));
                if (raiseBeforeEvent(EventType.BeforeSend, ProtocolType.Udp, args)) {
                    TURNAllocation allocation = processSendIndication((STUNSendIndication) message, remoteAddress);
                    args.setSendInfo(new SendInfo(message, allocation));
                    raiseAfterEvent(EventType.AfterSend, ProtocolType.Udp, args);

                } else {
                    // Indications never get a reply, so a cancelled send is dropped.
                    response = null;
                }
            }
            // Successful relay responses are signed with the long-term key: MESSAGE-INTEGRITY is
            // set first, then FINGERPRINT. An exception skips this step, so error responses go out
            // unsigned.
            if (authKeyInitialized && relayAuthKey.getValue() != null) {

                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(relayAuthKey.getValue()));
                response.setFingerprint(new STUNFingerprintAttribute());
            }
            

		} catch (final Exception ex2) {
            ex = ex2;
            
            STUNMessageType messageType = message.getMessageType();
            // An exception from an indication leaves response null, so nothing is sent. Requests
            // get an error whose code comes from the exception class, such as 401 for
            // STUNUnauthorizedException.
            if (messageType == null ? messageType != STUNMessageType.Indication : !messageType.equals(STUNMessageType.Indication)) {
                response = createExceptionResponse(message, remoteAddress, ex);
            }
		}
        return response;
        
    }
    
    private void sendResponse(UdpSocket socket, VirtualUdpSocket virtualSocket, STUNMessage response, TransportAddress remoteAddress) throws UnknownHostException {
        if (socket != null) {
            // Replies through the socket that received the request, so the reply's source matches
            // the address the client contacted.
            socket.sendDatagram(response.getBytes(), remoteAddress.getIPAddress(), remoteAddress.getPort());
        } else {
            virtualSocket.send(response.getBytes(), remoteAddress.getIPAddress(), remoteAddress.getPort());
        }        
    }    

    void addTcpConnection(TURNTcpConnection connection) {
        synchronized (_tcpConnectionsLock) {
            // Connections are stored under their numeric id formatted as a string;
            // removeTcpConnection and tryGetTcpConnection format their ids the same way, so
            // lookups match.
            MapUtil.put(_tcpConnections, LongFormatter.format(java.lang.Long.valueOf(connection.getConnectionId())), connection);
        }
    }

    void removeTcpConnection(long connectionId) {
        synchronized (_tcpConnectionsLock) {
            MapUtil.remove(_tcpConnections, LongFormatter.format(java.lang.Long.valueOf(connectionId)));
        }
    }

    /**
     * Returns whether the id is registered and puts the connection into the holder; the lookup
     * runs under _tcpConnectionsLock.
     */
    boolean tryGetTcpConnection(long connectionId, Holder<TURNTcpConnection> connection) {
        boolean containsKey;
        synchronized (_tcpConnectionsLock) {
            containsKey = MapUtil.tryGetValue(_tcpConnections, LongFormatter.format(java.lang.Long.valueOf(connectionId)), connection);
        }
        return containsKey;
    }

    private STUNBindingResponse processBindingRequest(STUNBindingRequest binding, TransportAddress localServerAddress) {
        // Both XOR-MAPPED-ADDRESS and MAPPED-ADDRESS take the address process passes in, which is
        // the requester's source address, and the XOR form is keyed by the request's transaction
        // id.
        STUNBindingResponse response = new STUNBindingResponse(binding.getTransactionId(), true);
        response.setXorMappedAddress(new STUNXorMappedAddressAttribute(localServerAddress.getIPAddress(), localServerAddress.getPort(), binding.getTransactionId()));
        response.setMappedAddress(new STUNMappedAddressAttribute(localServerAddress.getIPAddress(), localServerAddress.getPort()));

        return response;
    }

    STUNAllocateResponse processAllocateRequest(STUNAllocateRequest allocateRequest, ProtocolType relayProtocol, TransportAddress localServerAddress, UdpSocket socket, VirtualUdpSocket virtualSocket, TransportAddress remoteAddress, Holder<byte[]> relayAuthKey, Holder<TURNAllocation> allocation) throws Exception {
        // The nonce is checked before credentials, so a stale nonce fails with 438 even when the
        // credentials are valid. The whole allocation decision then runs under _allocationsLock,
        // so two allocates from one client address cannot both create an allocation.
        checkNonce(allocateRequest, remoteAddress, RelayOperation.Allocate);
        authenticate(allocateRequest, remoteAddress, RelayOperation.Allocate, relayAuthKey);

        STUNRequestedTransportAttribute requestedTransport = allocateRequest.getRequestedTransport();
        STUNReservationTokenAttribute reservationToken = allocateRequest.getReservationToken();
        STUNEvenPortAttribute evenPort = allocateRequest.getEvenPort();
        STUNDontFragmentAttribute dontFragment = allocateRequest.getDontFragment();
        STUNLifetimeAttribute lifetime = allocateRequest.getLifetime();
        STUNUsernameAttribute username = allocateRequest.getUsername();
        STUNRealmAttribute realm = allocateRequest.getRealm();
        allocateRequest.getMessageIntegrity();

        TURNAllocation existingAllocation;

        synchronized (_allocationsLock) {
            Holder<TURNAllocation> existingAllocationHolder = new Holder<TURNAllocation>(null);
            boolean hasAllocation = tryGetAllocation(remoteAddress, existingAllocationHolder);
            existingAllocation = existingAllocationHolder.getValue();

            if (!hasAllocation) {
                // A new allocation requires REQUESTED-TRANSPORT; without it the request fails with
                // a Bad Request exception.
                if (requestedTransport == null) {
                    if (AppLog.isErrorEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
                        AppLog.errorFormat2("Could not process allocate request for {0} - no requested transport.", logArgs);
                    }
                    throw new STUNBadRequestException();
                }

                ProtocolType protocolType = relayProtocol;
                // On a TCP relay, a client asking for UDP is switched to a UDP relay. Any protocol
                // other than UDP or TCP is rejected. Requests from process always pass
                // ProtocolType.Udp, so this switch never applies to them.
                if ((protocolType == null ? protocolType == ProtocolType.Tcp : protocolType.equals(ProtocolType.Tcp))) {
                    // If the client has requested UDP for a TCP allocation, switch it to UDP.
                    // If the client has requested TCP for a TCP allocation, use it as is.
                    if (requestedTransport.getProtocol() == STUNRequestedTransportAttribute.getUdpProtocol()) {
                        relayProtocol = ProtocolType.Udp;
                    } else if (requestedTransport.getProtocol() != STUNRequestedTransportAttribute.getTcpProtocol()) {
                        if (AppLog.isErrorEnabled()) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = remoteAddress.toString();
                            AppLog.errorFormat2("Could not process allocate request for {0} - requested transport protocol is not UDP or TCP.", logArgs);
                        }
                        throw new STUNUnsupportedTransportProtocolException();
                    }
                }

                ProtocolType protocolType2 = relayProtocol;
                // A UDP relay accepts only UDP as the requested transport.
                if ((protocolType2 == null ? protocolType2 == ProtocolType.Udp : protocolType2.equals(ProtocolType.Udp))) {
                    if (requestedTransport.getProtocol() != STUNRequestedTransportAttribute.getUdpProtocol()) {
                        if (AppLog.isErrorEnabled()) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = remoteAddress.toString();
                            AppLog.errorFormat2("Could not process allocate request for {0} - requested transport protocol is not UDP.", logArgs);
                        }
                        throw new STUNUnsupportedTransportProtocolException();
                    }
                }

                ProtocolType protocolType3 = relayProtocol;
                if ((protocolType3 == null ? protocolType3 == ProtocolType.Tcp : protocolType3.equals(ProtocolType.Tcp))) {
                    // A TCP relay rejects DONT-FRAGMENT, EVEN-PORT and RESERVATION-TOKEN.
                    if (dontFragment != null || evenPort != null || reservationToken != null) {
                        if (AppLog.isErrorEnabled()) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = remoteAddress.toString();
                            AppLog.errorFormat2("Could not process allocate request for {0} - dont-fragment, even-port, and reservation-token attributes are not allowed.", logArgs);
                        }
                        throw new STUNBadRequestException();
                    }
                }

                ProtocolType protocolType4 = relayProtocol;
                if ((protocolType4 == null ? protocolType4 == ProtocolType.Udp : protocolType4.equals(ProtocolType.Udp))) {
                    // RESERVATION-TOKEN and EVEN-PORT are mutually exclusive on a UDP relay.
                    if ((reservationToken != null) && (evenPort != null)) {
                        if (AppLog.isErrorEnabled()) {
                            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            logArgs[0] = remoteAddress.toString();
                            AppLog.errorFormat2("Could not process allocate request for {0} - reservation token cannot be sent with even-port attribute.", logArgs);
                        }
                        throw new STUNBadRequestException();
                    }
                }

                // Uses the default unless the client sent LIFETIME and forcing is off; the
                // client's value is then clamped into [min, max]. With the defaults, a request for
                // 60 gets 600 and a request for 86400 gets 3600.
                int effectiveLifetime = getDefaultAllocateLifetime();
                if ((lifetime != null) && !getForceDefaultAllocateLifetime()) {
                    effectiveLifetime = RandomUtil.min(getMaxAllocateLifetime(), RandomUtil.max(getMinAllocateLifetime(), lifetime.getLifetime()));
                }

                ProtocolType protocolType5 = relayProtocol;
                if ((protocolType5 == null ? protocolType5 == ProtocolType.Udp : protocolType5.equals(ProtocolType.Udp))) {
                    UdpSocket serverSocket = null;
                    VirtualUdpSocket virtualServerSocket = null;

                    byte [] reservationKey = null;
                    // The token is matched by its base64 form and removed when found, so each
                    // reservation can be used once, and the reserved socket becomes the relay
                    // socket with no new port. An unknown token falls through to a fresh
                    // allocation without an error.
                    if (reservationToken != null) {
                        String reservationToken64 = Base64Codec.encode(reservationToken.getToken());
                        boolean containsKey;
                        synchronized (_reservationsLock) {
                            if (_udpSockets != null) {
                                Holder<UdpSocket> serverSocketHolder = new Holder<UdpSocket>(null);
                                containsKey = MapUtil.tryGetValue(_reservations, reservationToken64, serverSocketHolder);
                                serverSocket = serverSocketHolder.getValue();
                                if (containsKey) {
                                    MapUtil.remove(_reservations, reservationToken64);
                                }
                            } else {
                                Holder<VirtualUdpSocket> virtualServerSocketHolder = new Holder<VirtualUdpSocket>(null);
                                containsKey = MapUtil.tryGetValue(_virtualReservations, reservationToken64, virtualServerSocketHolder);
                                
                                virtualServerSocket = virtualServerSocketHolder.getValue();
                                if (containsKey) {
                                    MapUtil.remove(_virtualReservations, reservationToken64);
                                }
                            }
                        }
                    }
                    // No reserved socket was found, so a new relay port is allocated;
                    // reservationKey is filled only when EVEN-PORT asked for the next port to be
                    // reserved.
                    if (serverSocket == null && virtualServerSocket == null) {
                        Holder<UdpSocket> serverSocketHolder = new Holder<UdpSocket>(serverSocket);
                        Holder<VirtualUdpSocket> virtualServerSocketHolder = new Holder<VirtualUdpSocket>(virtualServerSocket);
                        Holder<byte []> reservationKeyHolder = new Holder<byte []>(reservationKey);
                        allocateUdpSocket(localServerAddress, evenPort, remoteAddress, serverSocketHolder, virtualServerSocketHolder, reservationKeyHolder);
                        serverSocket = serverSocketHolder.getValue();
                        virtualServerSocket = virtualServerSocketHolder.getValue();
                        reservationKey = reservationKeyHolder.getValue();
                    }

                    final Server self = this;
                    // authenticate has already required USERNAME and REALM, so both attributes
                    // exist here. The allocation stores them for authorize, and its callbacks
                    // route peer data to onUdpDataReceived and expiry to onAllocationExpired.
                    allocation.setValue(new TURNUdpAllocation(socket, virtualSocket, allocateRequest.getTransactionId(), reservationKey, serverSocket, virtualServerSocket, remoteAddress, username.getValue(), realm.getValue(), effectiveLifetime, new SingleAction<TURNDataReceivedArgs>() {
                     public void invoke(final TURNDataReceivedArgs e) {
                        try {
                            self.onUdpDataReceived(e);
                        } catch(Exception ex) {}
                     }
                     }, new SingleAction<TransportAddress>() {
                          public void invoke(final TransportAddress e) {
                               try {
                                self.onAllocationExpired(e);
                                } catch(Exception ex) {}
                          }
                          }));
                    // The allocation is registered under the client's address string before it
                    // starts receiving relayed data.
                    MapUtil.ensureMap(_allocations).put(remoteAddress.toString(), allocation.getValue());

                    ((TURNUdpAllocation)allocation.getValue()).startReceiving();
                    return createAllocateResponse(allocateRequest, allocation.getValue(), remoteAddress);

                } else {

                    ProtocolType protocolType6 = relayProtocol;
                    if ((protocolType6 == null ? protocolType6 == ProtocolType.Tcp : protocolType6.equals(ProtocolType.Tcp))) {
                        TcpSocket serverSocket = null;
                        VirtualTcpSocket virtualServerSocket = null;

                        if (serverSocket == null && virtualServerSocket == null) {
                            Holder<TcpSocket> serverSocketHolder = new Holder<TcpSocket>(null);
                            Holder<VirtualTcpSocket> virtualServerSocketHolder = new Holder<VirtualTcpSocket>(null);
                            
                            allocateTcpSocket(localServerAddress, remoteAddress, serverSocketHolder, virtualServerSocketHolder);

                            serverSocket = serverSocketHolder.getValue();
                            virtualServerSocket = virtualServerSocketHolder.getValue();

                        }

                        final Server self = this;
                        // TCP allocations work the same way, but accepted peer connections go to
                        // onSocketAccepted and startAccepting begins listening.
                        allocation.setValue(new TURNTcpAllocation(allocateRequest.getTransactionId(), serverSocket, virtualServerSocket, remoteAddress, username.getValue(), realm.getValue(), effectiveLifetime, new SingleAction<TURNSocketAcceptedArgs>() {
                        public void invoke(final TURNSocketAcceptedArgs e) {
                            try {
                                self.onSocketAccepted(e);
                            } catch(Exception ex) {}
                        }
                        }, new SingleAction<TransportAddress>() {
                            public void invoke(final TransportAddress e) {
                                try {
                                    self.onAllocationExpired(e);
                                    } catch(Exception ex) {}
                            }
                            }));
                        MapUtil.ensureMap(_allocations).put(remoteAddress.toString(), allocation.getValue());

                        ((TURNTcpAllocation)allocation.getValue()).startAccepting();
                        return createAllocateResponse(allocateRequest, allocation.getValue(), remoteAddress);

                    } else {
                        throw new STUNUnsupportedTransportProtocolException();
                    }
                }
            } else {
                // An allocate from a client that already has an allocation is treated as a
                // retransmission only when the transaction id matches; any other id fails with an
                // allocation mismatch.
                if (!ByteUtils.equalArrays(existingAllocation.getTransactionId(), allocateRequest.getTransactionId())) {
                    if (AppLog.isErrorEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = remoteAddress.toString();
                        AppLog.errorFormat2("Could not process allocate request for {0} - allocation already exists (mismatch).", logArgs);
                    }
                    throw new STUNAllocationMismatchException();
                }

                int localPort = existingAllocation.getLocalPort();
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                    logArgs[0] = IntegerFormatter.integerToString(localPort);
                    logArgs[1] = remoteAddress.toString();
                    AppLog.debugFormat2("Socket already allocated on port {0} for {1}.", logArgs);
                }
                // A retransmitted request gets a response built from the existing allocation, with
                // its port, lifetime and any reservation token, so the client sees the same
                // relayed address again.
                allocation.setValue(existingAllocation);
                return createAllocateResponse(allocateRequest, allocation.getValue(), remoteAddress);
            }
        }
    }     

    STUNAllocateResponse processAllocateRequest(STUNAllocateRequest allocateRequest, ProtocolType relayProtocol, TransportAddress localServerAddress, UdpSocket socket, VirtualUdpSocket virtualServerSocket, TransportAddress remoteAddress, Holder<byte[]> relayAuthKey) throws Exception {
        // Overload for callers that only need the response; the allocation filled into the holder
        // is not returned.
        Holder<TURNAllocation> allocation = new Holder<TURNAllocation>(null);
        STUNAllocateResponse response;
        TURNAllocation allocationValue;
        
        response = processAllocateRequest(allocateRequest, relayProtocol, localServerAddress, socket, virtualServerSocket, remoteAddress, relayAuthKey, allocation);
        allocationValue = allocation.getValue();
        return response;
    }    

    STUNCreatePermissionResponse processCreatePermissionRequest(STUNCreatePermissionRequest createPermissionRequest, TransportAddress remoteAddress, Holder<byte[]> relayAuthKey) throws STUNAllocationMismatchException, STUNBadRequestException, STUNStaleNonceException, STUNUnauthorizedException, STUNWrongCredentialsException, ClassNotFoundException {
        checkNonce(createPermissionRequest, remoteAddress, RelayOperation.CreatePermission);
        authenticate(createPermissionRequest, remoteAddress, RelayOperation.CreatePermission, relayAuthKey);

        ArrayList<STUNXorPeerAddressAttribute> peerAddresses = new ArrayList<STUNXorPeerAddressAttribute>();
        // Only attributes whose class is exactly STUNXorPeerAddressAttribute are collected, so
        // subclasses are not counted. A request with no peer address fails with Bad Request.
        for (STUNAttribute attribute : createPermissionRequest.getAttributes()) {
            Class<?> cls = attribute.getClass();
            if ((cls == null ? cls == STUNXorPeerAddressAttribute.class : cls.equals(STUNXorPeerAddressAttribute.class))) {
                peerAddresses.add((STUNXorPeerAddressAttribute) attribute);
            }
        }

        if (ListAccess.size(peerAddresses) == 0) {
            if (AppLog.isErrorEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                logArgs[0] = remoteAddress.toString();
                AppLog.errorFormat2("Could not process create-permission request for {0} - no peer addresses.", logArgs);
            }
            throw new STUNBadRequestException();
        }

        synchronized (_allocationsLock) {
            TURNAllocation allocation;
            Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
            // An expired allocation is removed inside tryGetAllocation and then counts as missing,
            // so the request fails with an allocation mismatch.
            boolean hasAllocation = tryGetAllocation(remoteAddress, allocationHolder);
            allocation = allocationHolder.getValue();
            if (!hasAllocation) {
                if (AppLog.isErrorEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.errorFormat2("Could not process create-permission request for {0} - allocation does not exist (mismatch).", logArgs);
                }
                throw new STUNAllocationMismatchException();
            }

            // Requires the request's USERNAME and REALM to equal those stored when the allocation
            // was made; integrity was already verified in authenticate.
            if (!authorize(allocation, createPermissionRequest)) {
                if (AppLog.isErrorEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.errorFormat2("Could not process create-permission request for {0} - authorization failed.", logArgs);
                }

                throw new STUNWrongCredentialsException();
            }

            for (STUNXorPeerAddressAttribute peerAddress : peerAddresses) {
                // Permissions are keyed by peer IP only, and the port is ignored; addPermission
                // returns false when the IP already had a permission, and the permission is then
                // extended.
                if (allocation.addPermission(peerAddress.getIPAddress())) {
                    if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                        logArgs[0] = peerAddress.getIPAddress();
                        logArgs[1] = remoteAddress.toString();
                        AppLog.debugFormat2("Adding {0} allocation permission for {1}.", logArgs);
                    }
                } else {
                    if (AppLog.isDebugEnabled()) {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                        logArgs[0] = peerAddress.getIPAddress();
                        logArgs[1] = remoteAddress.toString();
                        AppLog.debugFormat2("Extending {0} allocation permission for {1}.", logArgs);
                    }
                }
            }
        }

        return new STUNCreatePermissionResponse(createPermissionRequest.getTransactionId(), true);
    }

    STUNRefreshResponse processRefreshRequest(STUNRefreshRequest refreshRequest, TransportAddress remoteAddress, Holder<byte[]> relayAuthKey) throws STUNAllocationMismatchException, STUNStaleNonceException, STUNUnauthorizedException, STUNWrongCredentialsException, ClassNotFoundException {
        checkNonce(refreshRequest, remoteAddress, RelayOperation.Refresh);
        authenticate(refreshRequest, remoteAddress, RelayOperation.Refresh, relayAuthKey);

        STUNLifetimeAttribute lifetime = refreshRequest.getLifetime();
        // A LIFETIME of exactly 0 deletes the allocation; no LIFETIME, or any other value,
        // refreshes it.
        boolean killAllocation = lifetime != null && lifetime.getLifetime() == 0;

        TURNAllocation allocation;
        synchronized (_allocationsLock) {
            Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
            boolean hasAllocation = tryGetAllocation(remoteAddress, allocationHolder);
            allocation = allocationHolder.getValue();
            if (!hasAllocation) {
                // The missing-allocation warning is skipped for delete requests, but the request
                // still fails with an allocation mismatch.
                if (!killAllocation && AppLog.isWarnEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.warnFormat2("Could not process refresh request for {0} - allocation does not exist (mismatch).", logArgs);
                }
                throw new STUNAllocationMismatchException();
            }

            if (!authorize(allocation, refreshRequest)) {
                if (AppLog.isErrorEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.errorFormat2("Could not process refresh request for {0} - authorization failed.", logArgs);
                }
                throw new STUNWrongCredentialsException();
            }

            if (killAllocation) {

                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = remoteAddress.toString();
                    AppLog.debugFormat2("Deallocating socket for {0} by request.", logArgs);
                }
                removeAllocation(allocation);
            }
        }

        // The refresh runs outside the lock on the allocation found above. With the defaults, a
        // requested 100 is raised to 600 seconds, and 9000 is cut to 3600.
        if (!killAllocation) {
            int effectiveLifetime = getDefaultRefreshLifetime();
            if ((lifetime != null) && !getForceDefaultRefreshLifetime()) {
                effectiveLifetime = RandomUtil.min(getMaxRefreshLifetime(), RandomUtil.max(getMinRefreshLifetime(), lifetime.getLifetime()));
            }

            if (AppLog.isDebugEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                logArgs[0] = remoteAddress.toString();
                logArgs[1] = IntegerFormatter.integerToString(effectiveLifetime);
                AppLog.debugFormat2("Extending allocation expiration for {0} by {1} seconds.", logArgs);
            }
            allocation.refresh(effectiveLifetime);
        }

        STUNRefreshResponse response = new STUNRefreshResponse(refreshRequest.getTransactionId(), true);
        // The response lifetime comes from the allocation's last lifetime, including when the
        // allocation was just deleted.
        STUNLifetimeAttribute responseLifetime = new STUNLifetimeAttribute(allocation.getLastLifetime());
        response.setLifetime(responseLifetime);

        return response;
    }

    private TURNAllocation processSendIndication(STUNSendIndication sendIndication, TransportAddress remoteAddress) throws ClassNotFoundException {
        TURNAllocation allocation = null;

        STUNXorPeerAddressAttribute remoteClientPeerAddress = sendIndication.getXorPeerAddress();
        STUNDataAttribute data = sendIndication.getData();

        // A send indication without XOR-PEER-ADDRESS or DATA is dropped silently, and null is
        // returned.
        if (remoteClientPeerAddress == null || data == null) {
            return allocation;
        }

        synchronized (_allocationsLock) {
            Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
            boolean hasAllocation = tryGetAllocation(remoteAddress, allocationHolder);
            allocation = allocationHolder.getValue();
            if (!hasAllocation) {
                allocation = null;
            }
        }

        if (allocation == null) {
            if (AppLog.isWarnEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                logArgs[0] = remoteClientPeerAddress.toString();
                logArgs[1] = remoteAddress.toString();
                AppLog.warnFormat2("Could not send {0} data for {1} - no allocation.", logArgs);
            }
            return allocation;
        }

        // Data goes only to peer IPs that a create-permission request has authorized; other sends
        // are logged and dropped.
        if (!allocation.hasPermission(remoteClientPeerAddress.getIPAddress())) {
            if (AppLog.isWarnEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                logArgs[0] = remoteClientPeerAddress.toString();
                logArgs[1] = remoteAddress.toString();
                AppLog.warnFormat2("Could not send {0} data for {1} - no permission.", logArgs);
            }
            return allocation;
        }

        Holder<Exception> errorHolder = new Holder<Exception>(null);
        // sendData reports failure through the return value and the error holder; the failure is
        // only logged, because indications get no reply.
        boolean sent = ((TURNUdpAllocation) allocation).sendData(data.getData(), new TransportAddress(remoteClientPeerAddress.getIPAddress(), remoteClientPeerAddress.getPort()), errorHolder);
        Exception error = errorHolder.getValue();
        if (!sent && AppLog.isWarnEnabled()) {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
            logArgs[0] = remoteClientPeerAddress.toString();
            logArgs[1] = remoteAddress.toString();
            logArgs[2] = error.getMessage();
            AppLog.warnFormat2("Could not send {0} data for {1}. {2}", logArgs);
        }

        return allocation;
    }

    private void onUdpDataReceived(final TURNDataReceivedArgs e) throws java.net.UnknownHostException {
        // Data from a peer IP without a permission is dropped, without an event and without a log
        // entry.
        if (!e.getAllocation().hasPermission(e.getRemoteAddress().getIPAddress())) {
            return;
        }

        StunIndicationMessage dataIndication = new StunIndicationMessage();
        // The XOR-PEER-ADDRESS is keyed by the indication's own transaction id, because there is
        // no request to copy one from.
        dataIndication.setXorPeerAddress(new STUNXorPeerAddressAttribute(e.getRemoteAddress().getIPAddress(), e.getRemoteAddress().getPort(), dataIndication.getTransactionId()));
        dataIndication.setData(new STUNDataAttribute(e.getData()));

        ServerEventArgs args = new ServerEventArgs(this, e.getRemoteAddress());
        ReceiveInfo receiveInfo = new ReceiveInfo(dataIndication, e.getAllocation());
        args.setReceiveInfo(receiveInfo);

        // A before-receive handler can cancel delivery. Otherwise the data indication goes to the
        // client's address through the allocation's server socket, real or virtual.
        if (this.raiseBeforeEvent(EventType.BeforeReceive, ProtocolType.Udp, args)) {
			if (((TURNUdpAllocation)e.getAllocation()).getServerSocket() != null) {
                ((TURNUdpAllocation)e.getAllocation()).getServerSocket().sendDatagram(dataIndication.getBytes(), e.getAllocation().getClientAddress().getIPAddress(), e.getAllocation().getClientAddress().getPort());
            } else {
                ((TURNUdpAllocation)e.getAllocation()).getVirtualServerSocket().send(dataIndication.getBytes(), e.getAllocation().getClientAddress().getIPAddress(), e.getAllocation().getClientAddress().getPort());
            }
            this.raiseAfterEvent(EventType.AfterReceive, ProtocolType.Udp, args);
        }

    }

    /**
     * Runs from the allocation's expiry callback. If the allocation is already gone, for example
     * after a refresh with lifetime 0, the lookup misses and nothing is done.
     */
    private void onAllocationExpired(final TransportAddress clientAddress) throws ClassNotFoundException {
        synchronized (_allocationsLock) {

            boolean containsKey;
            Holder<TURNAllocation> allocationHolder = new Holder<TURNAllocation>(null);
            containsKey = MapUtil.tryGetValue(_allocations, clientAddress.toString(), allocationHolder);
            TURNAllocation allocation = allocationHolder.getValue();
            if (containsKey) {
                removeAllocation(allocation);

                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = clientAddress.toString();
                    AppLog.debugFormat2("Socket allocation for {0} has expired and been removed.", logArgs);
                }
            }
        }
    }

    private void onSocketAccepted(final TURNSocketAcceptedArgs e) {
    }

    /**
     * The entry is removed before the socket is closed, and a close failure is discarded. The
     * callers already hold _allocationsLock, and Java locks are re-entrant, so nesting is allowed.
     */
    private void removeAllocation(TURNAllocation allocation) {
        synchronized (_allocationsLock) {
            MapUtil.remove(_allocations, allocation.getClientAddress().toString());
            try {
                allocation.close();
            } catch (final Exception ex) {
                // Catch and ignore.
            }
        }
    }

    private void removeAllocations() {
        synchronized (_allocationsLock) {
            // Keys are copied first because removeAllocation removes map entries, and removing
            // while iterating the key set would break the iteration.
            ArrayList<Object> allocationIds = new ArrayList<Object>();
            for (Object key : MapUtil.keySet(_allocations)) {
                allocationIds.add(key);
            }
            for (Object allocationId : allocationIds) {
                removeAllocation(MapUtil.ensureMap(_allocations).get(allocationId));
            }
        }
    }

    /**
     * Closes every reserved socket but leaves the map entries in place. The pending 30-second
     * timers later find the tokens, call close again and ignore any error.
     */
    private void removeReservations() {
        synchronized (_reservationsLock) {
           ArrayList<Object> keys = new ArrayList<Object>();
           for (Object key : MapUtil.keySet(_reservations)) {
                keys.add(key);
            }
            for (Object key : keys) {
                try {
                    MapUtil.ensureMap(_reservations).get(key).close();
                } catch (final Exception ex) {
                    // Catch and ignore.
                }
            }

            ArrayList<Object> keys2 = new ArrayList<Object>();
            for (Object key : MapUtil.keySet(_virtualReservations)) {
                keys2.add(key);
            }
            for (Object key : keys2) {
                try {
                    MapUtil.ensureMap(_virtualReservations).get(key).close();
                } catch (final Exception ex) {
                    // Catch and ignore.
                }
            }

        }
    }

    STUNMessage createErrorResponse(STUNMessage message, TransportAddress remoteAddress, String error) {
        // The error text is wrapped in a plain Exception, so its code is whatever
        // STUNException.getCode returns for the base Exception class.
        return createExceptionResponse(message, remoteAddress, new Exception(error));
    }

    STUNMessage createExceptionResponse(STUNMessage message, TransportAddress remoteAddress, Exception ex) {
        STUNMessage response;
        int errorCode;

        // The error response is a sibling of the request's message class, with the ErrorResponse
        // type and the request's transaction id, so the client can match it.
        response = STUNMessage.createSiblingMessage(message.getClass(), STUNMessageType.ErrorResponse, message.getTransactionId());

        errorCode = STUNException.getCode(ex.getClass());
        // A code of 0 means the exception class has no STUN code; the exception is logged and
        // reported as 500 Server Error.
        if (errorCode == 0) {
            if (AppLog.isErrorEnabled()) {
                AppLog.error2(
                    StringUtils.format("An exception occurred while processing request from {0}.", remoteAddress.toString()),
                    ex);
            }
            errorCode = 500;
        }

        STUNErrorCodeAttribute error = new STUNErrorCodeAttribute(errorCode, getReason(errorCode));
        response.setErrorCode(error);

        // 401 and 438 carry the current nonce and the realm so the client can retry with valid
        // values; for a stale nonce the client gets 438 "Stale Nonce" together with the new nonce.
        if (errorCode == 401 || errorCode == 438) {
            if (_nonce != null) {
                response.setNonce(new STUNNonceAttribute(_nonce));
            }
            if (getRealm() != null) {
                response.setRealm(new STUNRealmAttribute(getRealm()));
            }
        }
        return response;
    }

    private STUNAllocateResponse createAllocateResponse(STUNAllocateRequest allocateRequest, TURNAllocation allocation, TransportAddress remoteAddress) throws Exception {
        STUNAllocateResponse response;
        String publicIPAddress;
        int local;

        response = new STUNAllocateResponse(allocateRequest.getTransactionId(), true);
        // An empty or null public address falls back to the allocation's local IP.
        publicIPAddress = StringUtils.isNullOrEmpty(getPublicIPAddress()) ? allocation.getLocalIPAddress() : getPublicIPAddress();
        local = allocation.getLocalPort();

        response.setXorRelayedAddress(new STUNXorRelayedAddressAttribute(publicIPAddress, local, allocateRequest.getTransactionId()));
        response.setLifetime(new STUNLifetimeAttribute(allocation.getLastLifetime()));
        // RESERVATION-TOKEN is included only when the allocation reserved the next-higher port.
        if (allocation.getReservation() != null) {
            response.setReservationToken(new STUNReservationTokenAttribute(allocation.getReservation()));
        }
        // The mapped addresses report the client's own source address as the server sees it.
        response.setXorMappedAddress(new STUNXorMappedAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort(), allocateRequest.getTransactionId()));
        response.setMappedAddress(new STUNMappedAddressAttribute(remoteAddress.getIPAddress(), remoteAddress.getPort()));

        return response;
    }    

    void authenticate(STUNMessage request, TransportAddress remoteAddress, RelayOperation relayOperation, Holder<byte[]> longTermKey) throws STUNUnauthorizedException, ClassNotFoundException {

        BooleanHolder badRequest = new BooleanHolder(false);

        // Does not log when attributes were missing (badRequest), only when supplied credentials
        // fail. Either way it throws the 401 exception, which createExceptionResponse answers with
        // nonce and realm.
        boolean authenticated = tryAuthenticate(request, relayOperation, badRequest, longTermKey);
        boolean badRequestValue = badRequest.getValue();
        if (!authenticated) {
            if (!badRequestValue && AppLog.isWarnEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                logArgs[0] = getRelayOperationName(relayOperation);
                logArgs[1] = remoteAddress.toString();
                AppLog.warnFormat2("Could not process {0} request for {1} - authentication failed.", logArgs);
            }

            throw new STUNUnauthorizedException();

        }
    }

    void checkNonce(STUNMessage request, TransportAddress remoteAddress, RelayOperation relayOperation) throws STUNStaleNonceException, STUNUnauthorizedException, ClassNotFoundException {

        BooleanHolder missingNonce = new BooleanHolder(false);

        // A missing nonce throws the 401 exception; a nonce that does not match throws the 438
        // exception.
        boolean nonceOK = checkNonce(request, missingNonce);
        boolean missingNonceValue = missingNonce.getValue();
        if (!nonceOK) {
            if (missingNonceValue) {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                    logArgs[0] = getRelayOperationName(relayOperation);
                    logArgs[1] = remoteAddress.toString();
                    AppLog.debugFormat2("Could not process {0} request for {1} - missing nonce.", logArgs);
                }
                throw new STUNUnauthorizedException();
            } else {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                    logArgs[0] = getRelayOperationName(relayOperation);
                    logArgs[1] = remoteAddress.toString();
                    AppLog.debugFormat2("Could not process {0} request for {1} - stale nonce.", logArgs);
                }

                throw new STUNStaleNonceException();
            }
        }
    }

    private String getReason(int errorCode) {
        // Maps codes to reason phrases; codes not listed fall back to "Unknown Error". For
        // example, 437 from an allocation mismatch gets "Unknown Error".
        if (errorCode == 420) {
            return "Unknown Attribute";
        } else if (errorCode == 438) {
            return "Stale Nonce";
        } else if (errorCode == 500) {
            return "Server Error";
        } else if (errorCode == 400) {
            return "Bad Request";
        } else if (errorCode == 401) {
            return "Unauthorized";
        } else if (errorCode == 404) {
            return "Not Found";
        } else if (errorCode == 300) {
            return "Try Alternate";
        } else {
            return "Unknown Error";
        }
    }

    void raiseAfterEvent(EventType eventType, ProtocolType protocolType, ServerEventArgs e) {
        e.setEventType(eventType);
        e.setProtocolType(protocolType);
        // Reads the delegate into a local before the null check, so a concurrent remove cannot
        // null it between the check and the call.
        SingleAction<ServerEventArgs> requestProcessed = _requestProcessed;
        if (requestProcessed != null) {
            requestProcessed.invoke(e);
        }
    }

    boolean raiseBeforeEvent(EventType eventType, ProtocolType protocolType, ServerEventArgs e) {
        e.setEventType(eventType);
        e.setProtocolType(protocolType);
        SingleAction<ServerEventArgs> requestReceived = _requestReceived;
        if (requestReceived != null) {
            requestReceived.invoke(e);
        }
        // The handler signals cancellation through the event's cancelled flag, which is the only
        // thing this method returns.
        return !e.getCancelled();
    }

    private String getRelayOperationName(RelayOperation relayOperation) {
        if (relayOperation == RelayOperation.Allocate) {
            return "Allocate";
        } else if (relayOperation == RelayOperation.CreatePermission) {
            return "Create-Permission";
        } else if (relayOperation == RelayOperation.Refresh) {
            return "Refresh";
        } else {
            return "Unknown";
        }
    }
    
    boolean checkNonce(STUNMessage request, BooleanHolder missingNonce) {
        // With stale-nonce security off, every request passes and the missing flag is false.
        if (!getStaleNonceSecurity()) {
            missingNonce.setValue(false);
            return true;
        }

        STUNNonceAttribute nonceAttr = request.getNonce();
        if (nonceAttr == null) {
            missingNonce.setValue(true);
            return false;
        }
        missingNonce.setValue(false);

        String nonce = nonceAttr.getValue();

        // The nonce must equal the current value exactly, so a nonce from before the last rotation
        // fails.
        return nonce == null ? nonce == _nonce : nonce.equals(_nonce);
    }

    private boolean authorize(TURNAllocation allocation, STUNMessage request) {
        STUNUsernameAttribute usernameAttr = request.getUsername();
        STUNRealmAttribute realmAttr = request.getRealm();
        STUNMessageIntegrityAttribute integrityAttr = request.getMessageIntegrity();
        // Returns false when any of USERNAME, REALM or MESSAGE-INTEGRITY is missing.
        if (usernameAttr == null || realmAttr == null || integrityAttr == null) {
            return false;
        }

        String username = allocation.getUsername();
        String realm = allocation.getRealm();
        return (username == null ? username == usernameAttr.getValue()
                : username.equals(usernameAttr.getValue()))
                && (realm == null ? realm == realmAttr.getValue()
                        : realm.equals(realmAttr.getValue()));
    }

    /**
     * Retries on successive ports until one binds, and with EVEN-PORT reserve its neighbour as
     * well. It gives up with an exception after as many attempts as the relay range has ports,
     * and the caller holds _allocationsLock the whole time.
     */
    private void allocateUdpSocket(TransportAddress localServerAddress, STUNEvenPortAttribute evenPort, TransportAddress remoteAddress, Holder<UdpSocket> serverSocket, Holder<VirtualUdpSocket> virtualServerSocket, Holder<byte[]> reservationKey) throws Exception {
        // Allows one attempt per port in the range: with the defaults 49152 to 65535 that is 16384
        // attempts. The counter does not stop at the first port that fails; it stops only when it
        // runs out.
        int attempts = getRelayPortMax() - getRelayPortMin() + 1;
        while (!tryAllocateUdpSocket(localServerAddress, evenPort, remoteAddress, serverSocket, virtualServerSocket, reservationKey)) {
            if (--attempts <= 0) {
                throw new Exception("No UDP relay port is available.");
            }
        }
    }

    private void allocateTcpSocket(TransportAddress localServerAddress, TransportAddress remoteAddress, Holder<TcpSocket> serverSocket, Holder<VirtualTcpSocket> virtualServerSocket) throws Exception {
        // Same limit for TCP: getRelayPortMax() - getRelayPortMin() + 1 attempts. With a range of
        // 50000 to 50009 there are 10 attempts before the exception.
        int attempts = getRelayPortMax() - getRelayPortMin() + 1;
        while (!tryAllocateTcpSocket(localServerAddress, remoteAddress, serverSocket, virtualServerSocket)) {
            if (--attempts <= 0) {
                throw new Exception("No TCP relay port is available.");
            }
        }
    }    

    boolean tryAuthenticate(STUNMessage request, RelayOperation relayOperation, BooleanHolder badRequest, Holder<byte[]> longTermKey) {
        STUNUsernameAttribute usernameAttr = request.getUsername();
        STUNRealmAttribute realmAttr = request.getRealm();
        STUNMessageIntegrityAttribute integrityAttr = request.getMessageIntegrity();
        // badRequest is true only when USERNAME, REALM or MESSAGE-INTEGRITY is missing;
        // authenticate uses it to skip the warning.
        if (usernameAttr == null || realmAttr == null || integrityAttr == null) {
            badRequest.setValue(true);
            longTermKey.setValue(null);
            return false;
        }
        badRequest.setValue(false);

        SingleFunction<RelayAuthenticateArgs, RelayAuthenticateResult> relayAuthenticate = _relayAuthenticate;
        if (relayAuthenticate != null) {
            RelayAuthenticateResult result = relayAuthenticate.invoke(new RelayAuthenticateArgs(usernameAttr.getValue(), realmAttr.getValue(), relayOperation));
            // A null result from the handler rejects the request and leaves the key null.
            if (result == null) {
                longTermKey.setValue(null);
                return false;
            }

            // A password is turned into a long-term key from username, realm and password through
            // BytesUtil.formatBytes; otherwise the handler's own key bytes are used. That key
            // checks MESSAGE-INTEGRITY here and later signs the response.
            if (result.getPassword() != null) {
                longTermKey.setValue(BytesUtil.formatBytes(usernameAttr.getValue(), realmAttr.getValue(), result.getPassword()));
            } else {
                longTermKey.setValue(result.getLongTermKeyBytes());
            }

            return integrityAttr.isValid(longTermKey.getValue());
        }
        // With relaying disabled, authentication always fails.
        longTermKey.setValue(null);
        return false;
    }

    private boolean tryGetAllocation(TransportAddress remoteAddress, Holder<TURNAllocation> allocation) throws ClassNotFoundException {
        // Clears the holder first, so false always comes with a null holder.
        allocation.setValue(null);
        synchronized (_allocationsLock) {
            if (!MapUtil.tryGetValue(_allocations, remoteAddress.toString(), allocation)) {
                return false;
            }

            // Expired allocations are removed only when they are looked up; their socket is closed
            // here.
            if (!allocation.getValue().getIsExpired()) {
                return true;
            }

            // The allocation has expired, so drop it.
            removeAllocation(allocation.getValue());
            if (AppLog.isWarnEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                logArgs[0] = remoteAddress.toString();
                AppLog.warnFormat2("Socket allocation for {0} has expired and been removed.", logArgs);
            }
            allocation.setValue(null);
        }
        return false;
    }

    private boolean tryAllocateUdpSocket(TransportAddress localServerAddress, STUNEvenPortAttribute evenPort, TransportAddress remoteAddress, Holder<UdpSocket> serverSocket, Holder<VirtualUdpSocket> virtualServerSocket, Holder<byte[]> reservationKey) throws Exception {
        
        int serverPort;

        synchronized (_nextUdpPortLock) {

            // The cursor advances round-robin. Starting from 0 with defaults gives 49152. With
            // EVEN-PORT, a cursor of 49153 moves to 49154. A cursor above the maximum wraps to the
            // minimum.
            if (_nextUdpPort == 0) {
                _nextUdpPort = getRelayPortMin();
            }

            if (evenPort != null) {
                if (_nextUdpPort % 2 != 0) {
                    _nextUdpPort++;
                }
            }

            if (_nextUdpPort > getRelayPortMax()) {
                _nextUdpPort = getRelayPortMin();
            }

            // The port is taken, and the cursor advanced, under the lock; the bind happens after
            // the lock is released. Two callers get different ports, and a port that fails to bind
            // is skipped.
            serverPort = _nextUdpPort;
				
			_nextUdpPort++;
        }

        // In virtual mode createUdpSocket can throw, which ends allocateUdpSocket without further
        // retries.
        createUdpSocket(localServerAddress.getIPAddress(), serverPort, serverSocket, virtualServerSocket);

        if (serverSocket.getValue() == null && virtualServerSocket.getValue() == null) {
            reservationKey.setValue(null);
            return false;
        }

        if (AppLog.isDebugEnabled()) {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            logArgs[0] = IntegerFormatter.integerToString(serverPort);
            logArgs[1] = remoteAddress.toString();
            AppLog.debugFormat2("UDP socket allocated on port {0} for {1}.", logArgs);
        }

        // When EVEN-PORT asks for the next port, serverPort + 1 must also bind. For example, relay
        // port 49154 reserves 49155, and failure there discards both.
        if (evenPort != null && evenPort._reserveNextHigher) {
            return tryAllocateUdpSocketReservation(localServerAddress, remoteAddress, serverPort + 1, serverSocket.getValue(), virtualServerSocket.getValue(), reservationKey);
        } else {
            reservationKey.setValue(null);
            return true;
        }
    }

    private boolean tryAllocateTcpSocket(TransportAddress localServerAddress, TransportAddress remoteAddress, Holder<TcpSocket> serverSocket, Holder<VirtualTcpSocket> virtualServerSocket) throws Exception {

        int serverPort;

        synchronized (_nextTcpPortLock) {

            if (_nextTcpPort == 0) {
                _nextTcpPort = getRelayPortMin();
            }

            // TCP has no even-port rule: the cursor only wraps at the maximum and advances by one
            // on each attempt.
            if (_nextTcpPort > getRelayPortMax()) {
                _nextTcpPort = getRelayPortMin();
            }

            serverPort = _nextTcpPort;
				
			_nextTcpPort++;
        }

        createTcpSocket(localServerAddress.getIPAddress(), serverPort, serverSocket, virtualServerSocket);

        if (serverSocket.getValue() == null && virtualServerSocket.getValue() == null) {
            return false;
        }

        if (AppLog.isDebugEnabled()) {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            logArgs[0] = IntegerFormatter.integerToString(serverPort);
            logArgs[1] = remoteAddress.toString();
            AppLog.debugFormat2("TCP socket allocated on port {0} for {1}.", logArgs);
        }
        
        return true;
    }    


    private boolean tryAllocateUdpSocketReservation(TransportAddress localServerAddress, TransportAddress remoteAddress, int serverPort, UdpSocket serverSocket, VirtualUdpSocket virtualServerSocket, Holder<byte[]> reservationKey2) throws Exception {
        
         Holder<UdpSocket> reservationSocket = new Holder<UdpSocket>(null);
         Holder<VirtualUdpSocket> virtualReservationSocket = new Holder<VirtualUdpSocket>(null);
         // Binds the reserved port with the same real or virtual choice as the relay socket.
         createUdpSocket(localServerAddress.getIPAddress(), serverPort,  reservationSocket, virtualReservationSocket);

        // If the reserved port cannot be bound, the relay socket just bound is closed and false is
        // returned, so allocateUdpSocket retries with the next ports.
        if (reservationSocket.getValue() == null && virtualReservationSocket.getValue() == null) {
            try {
                if (_udpSockets != null) {
                    serverSocket.close();
                } else {
                    virtualServerSocket.close();
                }
            } catch (final Exception ex) {
                // Catch and ignore.
            }
            reservationKey2.setValue(null);
            return false;
        }

        // The token is 8 random bytes; its base64 text is the key in the reservation map and the
        // state passed to the expiry timer.
        byte[] reservationKey = new byte[8];
        SyncRandom.nextBytes(reservationKey);

        String reservationToken = Base64Codec.encode(reservationKey);

        if (AppLog.isDebugEnabled()) {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
            logArgs[0] = reservationToken;
            logArgs[1] = IntegerFormatter.integerToString(serverPort);
            logArgs[2] = remoteAddress.toString();
            AppLog.debugFormat2("UDP socket reservation {0} created on port {1} for {2}.", logArgs);
        }

        synchronized (_reservationsLock) {
           
            if (_udpSockets != null) {
                MapUtil.ensureMap(_reservations).put(reservationToken, reservationSocket.getValue());
            } else {
                MapUtil.ensureMap(_virtualReservations).put(reservationToken, virtualReservationSocket.getValue());
            }
        }
        
        final Server self = this;
        TimeoutTimer reservationTimer = new TimeoutTimer(new SingleAction<Object>() {
            public void invoke(final Object state) {
                try {
                    self.expireReservedUdpSocket(state);
                } catch(Exception ex) {}
            }
            }, reservationToken);
        // The reservation lasts 30 * 1000 = 30,000 ms. When it expires, expireReservedUdpSocket
        // closes the socket unless an allocate has already used the token.
        reservationTimer.start(30 * 1000);

        reservationKey2.setValue(reservationKey);
        return true;
    }


   
    private static final byte[] encodedBytes = {57,-123,13,76,-11,19,-23,-53,60,-13,11,-9,-59,35,31,-4,-11,3,-9};

    private static int decodeSeed = 29;

    /**
     * Builds a byte array of length 16 - 2 * size. The first byte is start * 4 + 106, and each
     * later byte adds the next encodedBytes entry plus 2. The calls in this class all pass (0, 0,
     * 0), which gives 16 bytes and reads entries 4 through 18.
     */
    private static String decodeString(int start, int size, int offset) {
        byte[] bytes = encodedBytes;
        int len = 16 - size * 2;
        int q = 0;
        int r = start * 4 + 106;
        int i = 3 - offset * 3;
        byte[] chars = new byte[len];

        if (bytes == null) {
            r = i + r + 2;
        }

        while (true) {
            i++;
            chars[q++] = (byte) r;

            if (q == len) {
                // String(byte[], int) with a high byte of 0 maps each byte to a char from 0 to
                // 255, so no charset is involved.
                return new String(chars, 0);
            }

            r = r + bytes[i] + 2;
        }
    }


}
