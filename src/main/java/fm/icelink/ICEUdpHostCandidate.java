/*
 * Represents a UDP host candidate bound to either a real UdpSocket or a VirtualUdpSocket. The
 * socket constructor creates an ICEUdpMessageBroker over those sockets. It wires the broker's
 * outbound hooks (request, response, data) to the OnSend callbacks held by the superclass, and its
 * inbound hooks to raiseRequest and raiseData, which pass traffic on to the superclass's
 * OnSTUNMessage and OnData callbacks. When the broker flags inbound traffic as relayed, it is
 * credited to the linked relayed candidate instead of this one. The candidate also holds links to
 * its server-reflexive, peer-reflexive and relayed candidates, and it recomputes priority whenever
 * the local preference is set.
 */
package fm.icelink;

import fm.Action4;
import fm.Function3;
import fm.SingleFunction;
import fm.UdpSocket;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.IntegerFormatter;

public class ICEUdpHostCandidate extends ICEUdpCandidate {

    /**
     * Delta table read by decode; each entry steps the running byte value for the next output
     * byte.
     */
    private static final byte[] ENCODED = {64, 76, 91, 13, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};

    /**
     * Type preference for host candidates, combined with the local preference in setPriority.
     */
    private static byte _typePreference = 126;

    private long _adapterSpeed;

    public long getAdapterSpeed() {
        return _adapterSpeed;
    }
    public void setAdapterSpeed(long adapterSpeed) {
        _adapterSpeed = adapterSpeed;
    }

    private String _mask;

    public String getMask() {
        return _mask;
    }
    public void setMask(String mask) {
        _mask = mask;
    }

    /**
     * Set only by setLocalPreference. The constructors give localPreference to the superclass and
     * leave this field at 0.
     */
    private int __localPreference;

    public int getLocalPreference() {
        return __localPreference;
    }

    /**
     * Pushes the value to the message broker and recomputes priority, so it depends on a broker
     * already being set, which only the socket constructor does.
     */
    public void setLocalPreference(int localPreference) {
        __localPreference = localPreference;
        super.getMessageBroker().setLocalPreference(localPreference);
        super.setPriority(_typePreference, __localPreference);
    }

    /**
     * Host candidates return null here, unlike relayed candidates, which report their TURN server.
     */
    @Override
    public TransportAddress getServerAddress() {
        return null;
    }

    private UdpSocket _socket;

    public UdpSocket getSocket() {
        return _socket;
    }
    private void setSocket(UdpSocket socket) {
        _socket = socket;
    }

    private ICEUdpPeerReflexiveCandidate _peerReflexiveCandidate;

    public ICEUdpPeerReflexiveCandidate getPeerReflexiveCandidate() {
        return _peerReflexiveCandidate;
    }
    public void setPeerReflexiveCandidate(ICEUdpPeerReflexiveCandidate candidate) {
        _peerReflexiveCandidate = candidate;
    }

    private ICEUdpRelayedCandidate _relayedCandidate;

    public ICEUdpRelayedCandidate getRelayedCandidate() {
        return _relayedCandidate;
    }
    public void setRelayedCandidate(ICEUdpRelayedCandidate candidate) {
        _relayedCandidate = candidate;
    }

    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() {
        return _serverReflexiveCandidate;
    }
    public void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate candidate) {
        _serverReflexiveCandidate = candidate;
    }

    private VirtualUdpSocket _virtualSocket;

    public VirtualUdpSocket getVirtualSocket() {
        return _virtualSocket;
    }
    private void setVirtualSocket(VirtualUdpSocket socket) {
        _virtualSocket = socket;
    }

    private StreamProtocol _protocol;

    //package
    StreamProtocol getProtocol() {
        return _protocol;
    }
    private void setProtocol(StreamProtocol protocol) {
        _protocol = protocol;
    }

    /**
     * Creates a candidate from address details alone, without a socket or message broker.
     */
    public ICEUdpHostCandidate(String ipAddress, int port, int componentId, String foundation, int localPreference) {
        super(ipAddress, port, componentId, foundation, localPreference);
        super.updateFromBaseCandidate(this);
    }

    public ICEUdpHostCandidate(UdpSocket socket, VirtualUdpSocket virtualSocket, int componentId, String foundation, int localPreference, long adapterSpeed, String mask, StreamProtocol protocol) throws Exception {

        // When socket is null, the address and port come from the virtual socket, so at least one
        // of the two must be non-null.
        super((socket == null) ? virtualSocket.getLocalIPAddress() : socket.getLocalAddress(), (socket == null) ? virtualSocket.getLocalPort() : socket.getLocalPort(), componentId, foundation, localPreference);

        setProtocol(protocol);
        setSocket(socket);
        setVirtualSocket(virtualSocket);
        setAdapterSpeed(adapterSpeed);
        setMask(mask);

        super.updateFromBaseCandidate(this);

        super.setMessageBroker(new ICEUdpMessageBroker(socket, virtualSocket, protocol));
        final ICEUdpHostCandidate host = this;
        // Each send hook passes its call on to this candidate's superclass callback, and any
        // exception there is reported to the broker as false.
        super.getMessageBroker().setOnSendRequest(new SingleFunction<ICESendRequestArgs, Boolean>() {

            @Override
            public Boolean invoke(ICESendRequestArgs args) {
                try {
                    return host.processSendRequest(args);
                }
                catch (Exception ex) {
                    return false;
                }
            }

        });
        super.getMessageBroker().setOnSendResponse(new SingleFunction<ICESendResponseArgs, Boolean>() {

            @Override
            public Boolean invoke(ICESendResponseArgs args) {
                try {
                    return host.processSendResponse(args);
                }
                catch (Exception ex) {
                    return false;
                }
            }

        });
        super.getMessageBroker().setOnSendData(new Function3<byte[], TransportAddress, TransportAddress, Boolean>() {

            @Override
            public Boolean invoke(byte[] b, TransportAddress t, TransportAddress tt) {
                try {
                    return host.processSendData(b, t, tt);
                }
                catch (Exception ex) {
                    return false;
                }
            }

        });
        // The inbound hooks swallow exceptions, so a failing handler does not disturb the broker's
        // receive path.
        super.getMessageBroker().setOnRequest(new Action4<STUNMessage, TransportAddress, Boolean, Integer>() {

            @Override
            public void invoke(STUNMessage message, TransportAddress address, Boolean relayed, Integer discardedPacketCount) {
                try {
                    host.processRequest(message, address, relayed, discardedPacketCount);
                }
                catch (Exception ex) { }
            }

        });
        super.getMessageBroker().setOnData(new Action4<byte[], TransportAddress, Boolean, Integer>() {

            @Override
            public void invoke(byte[] b, TransportAddress address, Boolean relayed, Integer discardedPacketCount) {
                try {
                    host.processData(b, address, relayed, discardedPacketCount);
                }
                catch (Exception ex) { }
            }

        });

    }

    /**
     * Casts the superclass callback's result to Boolean and unboxes it to the return value.
     */
    private boolean processSendRequest(ICESendRequestArgs args) {
        return (Boolean)super.getOnSendRequest().invoke(args);
    }

    private boolean processSendResponse(ICESendResponseArgs args) {
        return (Boolean)super.getOnSendResponse().invoke(args);
    }

    private boolean processSendData(byte[] data, TransportAddress remoteAddress, TransportAddress localAddress) {
        return (Boolean)super.getOnSendData().invoke(data, remoteAddress, localAddress);
    }

    private void processRequest(STUNMessage message, TransportAddress remoteAddress, boolean relayed, int discardedPacketCount) throws Exception {
        raiseRequest(message, remoteAddress, relayed, discardedPacketCount);
    }

    //package
    void raiseRequest(STUNMessage message, TransportAddress remoteAddress, boolean relayed, int discardedPacketCount) throws Exception {
        // Logs discarded packets at warn level, then hands the message on tagged with the
        // candidate it belongs to.
        if (discardedPacketCount > 0) {
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, -1, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(discardedPacketCount);
                formatArgs[1] = super.getSdpMediaType();
                AppLog.warnFormat("{0} packets discarded while receiving peer check for {1} stream.", formatArgs);
            }
        }
        // Relayed traffic is credited to getRelayedCandidate(); if no relayed candidate was
        // linked, null is passed on.
        ICEUdpCandidate remoteCandidate = (relayed) ? getRelayedCandidate() : this;
        super.getOnSTUNMessage().invoke(message, remoteCandidate, remoteAddress);
    }

    private void processData(byte[] data, TransportAddress remoteAddress, boolean relayed, int discardedPacketCount) throws Exception {
        raiseData(data, remoteAddress, relayed, discardedPacketCount);
    }

    //package
    void raiseData(byte[] data, TransportAddress remoteAddress, boolean relayed, int discardedPacketCount) throws Exception {
        // Same routing as raiseRequest, but discarded data packets are logged only at debug level.
        if (discardedPacketCount > 0) {
            if (AppLog.isDebugEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, -1, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(discardedPacketCount);
                formatArgs[1] = super.getSdpMediaType();
                AppLog.debugFormat("{0} packets discarded while receiving data for {1} stream.", formatArgs);
            }
        }
        ICEUdpCandidate remoteCandidate = (relayed) ? getRelayedCandidate() : this;
        super.getOnData().invoke(data, remoteCandidate, remoteAddress);
    }

    // decodes a string stored in ENCODED
    private static String decode(int valueOffset, int indexOffset, int lengthOffset) {
        // Same scheme as the other candidate's decode, but with a different parameter order, and
        // the index advances before each read. For this reason callers pass indexOffset -1 so that
        // reading starts at table entry 4.
        int index = indexOffset + 4;
        int length = lengthOffset * 3 + 16;
        int position = 0;
        int value = valueOffset * 2 + 106;
        byte[] encoded = ENCODED;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (encoded == null) {
            value = index + -last + 2;
        }
        while (true) {
            // The first byte is valueOffset * 2 + 106; each later byte subtracts the next table
            // entry and adds 2.
            decoded[position] = (byte) value;
            index++;
            if (position == last) {
                return new String(decoded, 0);
            }
            byte delta = encoded[index];
            position++;
            value = value + -delta + 2;
        }
    }

}
