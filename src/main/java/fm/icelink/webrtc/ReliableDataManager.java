/*
 * Runs the WebRTC data channel open handshake over one SCTP stream of a link and routes messages
 * between the link and the configured reliable data channels. The constructor wraps each channel
 * in an internal record holding its SCTP index, state and outgoing buffer. These records can be
 * found both by channel identifier, which sends use, and by SCTP index, which receives use. start
 * subscribes to the link's SCTP receive event and, on the DTLS client side, sends an open request
 * for every channel; stop unsubscribes. Incoming handshake messages move a channel from Closed or
 * Requested to Open, after which payloads are handed to the channel's receive handlers.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.LinkReceiveSCTPArgs;
import fm.icelink.SCTPMessage;
import fm.icelink.SendSCTPArgs;
import fm.icelink.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.core.AppLog;
import app.core.ArrayUtil;
import core.ChannelTypes;
import app.core.CryptoProvider;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.StringUtils;

class ReliableDataManager
{
    /**
     * Keyed by the application channel identifier; sendData finds its channel through this map.
     */
    private HashMap<String, InternalReliableDataChannel> _channelsByGuidMap = new HashMap<String, InternalReliableDataChannel>();

    /**
     * Keyed by the decimal string of the SCTP channel index, so incoming messages, which carry
     * only the index, can find their channel.
     */
    private HashMap<String, InternalReliableDataChannel> _channelBySCTPIDMap = new HashMap<String, InternalReliableDataChannel>();

    /**
     * Incoming SCTP messages carrying any other stream index are ignored by onLinkReceiveSCTP.
     */
    private int _streamIndex;

    private Stream _stream;

    private Link _link;

    private boolean _isDTLSServer;

    /**
     * Kept so stop can remove the same handler instance that start registered.
     */
    private SingleAction<LinkReceiveSCTPArgs> _onReceiveSCTP;

    public ReliableDataManager(boolean isDTLSServer, Stream stream, int streamIndex, Link link, ReliableDataChannel[] channels)
    {
        _streamIndex = streamIndex;
        _stream = stream;
        _link = link;
        _isDTLSServer = isDTLSServer;
        // For three channels the indices are 0, 2 and 4, and every channel starts in the Closed
        // state.
        for (int i = 0; i < ArrayUtil.lengthOf(channels); i++)
        {
            ReliableDataChannel channel = channels[i];

            // SCTP channel indices are assigned as even numbers in channel order
            InternalReliableDataChannel internalChannel = new InternalReliableDataChannel(i * 2, ReliableChannelState.Closed, channel);

            // A duplicate identifier overwrites the earlier entry in this map, while both channels
            // still get distinct entries in the index map.
            MapUtil.ensureMap(_channelsByGuidMap).put(channel.getIdentifier(), internalChannel);
            MapUtil.ensureMap(_channelBySCTPIDMap).put(IntegerFormatter.integerToString(internalChannel.getSCTPChannelIndex()), internalChannel);
        }
    }


    /**
     * Filters the link-wide SCTP event down to this manager's stream and logs any failure instead
     * of rethrowing it.
     */
    private void onLinkReceiveSCTP(LinkReceiveSCTPArgs args) {
        try {
            if (args.getStreamIndex() == _streamIndex) {
              this.receiveMessage(args);
            }
        } catch (Exception e) {
            AppLog.error2("Could not capture remote reliable data frame.", e);
        }
    }

    /**
     * The channel is marked Requested before sending, so the acknowledgement that comes back is
     * accepted by processChannelOpenAck. The request carries the channel's label and subprotocol,
     * picks the ordered or unordered reliable type from the channel settings, and is sent ordered
     * with payload type 50, the type receiveMessage treats as a handshake message.
     */
    public void openChannel(InternalReliableDataChannel newChannel)
    {
        newChannel.setState(ReliableChannelState.Requested);

        byte channelType = ChannelTypes.reliable();
        if (newChannel.getChannelInfo().getUnordered())
            channelType = ChannelTypes.reliableUnordered();

        WebRTCDCEPDataChannelOpen message = new WebRTCDCEPDataChannelOpen(channelType, newChannel.getChannelInfo().getLabel(), newChannel.getChannelInfo().getSubprotocol());

        sendSCTP(message.getBytes(), newChannel.getSCTPChannelIndex(), false, 50);
    }


    /**
     * Completes an open that this side started: the channel must be in Requested, otherwise an
     * exception is thrown and the state is left unchanged.
     */
    public void processChannelOpenAck(WebRTCDCEPDataChannelAck ack, int sctpChannelIndex) throws Exception {
        InternalReliableDataChannel channel = MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(sctpChannelIndex));
        if (!Objects.equals(channel.getState(), ReliableChannelState.Requested))
        {
            throw new Exception(StringUtils.format("Received channel open acknowledgement on channel {0}, but this channel is not in the channel requested state.", (Object)IntegerFormatter.integerToString(Integer.valueOf(sctpChannelIndex))));
        }

        channel.setState(ReliableChannelState.Open);
    }


    /**
     * Dispatches on the channel's state. Open channels turn the payload into a string or bytes and
     * raise the receive event; Closed channels accept only an open request; Requested channels
     * accept only an acknowledgement. Every exception, including one for an unknown channel index,
     * is logged rather than passed to the caller.
     */
    public void receiveMessage(LinkReceiveSCTPArgs e)
    { 
        try
        {
            InternalReliableDataChannel channel = MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(e.getChannelIndex()));
            if (channel == null)
            {
                throw new Exception(StringUtils.format("IceLink WebRTC: Channel ID {0} is invalid.", e.getChannelIndex()));
            }

            if (Objects.equals(channel.getState(), ReliableChannelState.Open))
            {
                String dataString = null;
                byte[] dataBytes = null;

                // Exactly one of dataString and dataBytes ends up set: types 56 and 51 give a
                // string (56 an empty one), and types 57 and 53 give bytes (57 an empty array).
                if (e.getMessage().getPayloadType() == 56)
                    dataString = "";
                else if (e.getMessage().getPayloadType() == 51)
                    dataString = CryptoProvider.getInstance().getString(e.getMessage().getPayload(), 0, ArrayUtil.lengthOf(e.getMessage().getPayload()));
                else if (e.getMessage().getPayloadType() == 57)
                    dataBytes = new byte[0];
                else if (e.getMessage().getPayloadType() == 53)
                    dataBytes = e.getMessage().getPayload();
                else if (e.getMessage().getPayloadType() == 50)
                {
                    throw new Exception("IceLinkWebRTC: received a webrtc dcep message on an open channel. This scenario is not supported.");
                }
                else
                {
                    throw new Exception("IceLinkWebRTC: received a webrtc message of an unknown type.");
                }

                // The receive args carry the channel settings and the link with its conference, so
                // a handler can tell which channel and peer the data came from.
                ReliableDataReceiveArgs dc = new ReliableDataReceiveArgs();
                dc.setChannel(channel.getChannelInfo());
                dc.setConference(_link.getConference());
                dc.setLink(_link);
                dc.setDataBytes(dataBytes);
                dc.setDataString(dataString);

                channel.getChannelInfo().raiseOnReceive(dc);

                return;
            }

            if (Objects.equals(channel.getState(), ReliableChannelState.Closed))
            {
                // Payloads of any type other than 50 on a Closed channel are dropped without a log
                // entry.
                if (e.getMessage().getPayloadType() == 50)
                {
                    WebRTCDCEPMessage dcepMessage = WebRTCDCEPMessage.parseBytes(e.getMessage().getPayload(), 0);

                    // DCEP message type 3 is a data channel open request
                    if (dcepMessage != null && dcepMessage.getMessageType() == 3)
                    {
                        try
                        {
                            // The cast relies on parseBytes returning the open-message subclass
                            // for message type 3; a failed cast is caught and logged below.
                            WebRTCDCEPDataChannelOpen dcepOpenMessage = (WebRTCDCEPDataChannelOpen)dcepMessage;
                            this.respondToOpenChannelRequest(dcepOpenMessage, e.getChannelIndex());
                        }
                        catch (Exception ex)
                        {
                            AppLog.error(StringUtils.format("IceLink WebRTC: could not process incoming channel open request: {0}", (Object)ex.getMessage()));
                        }
                    }
                    else
                    {
                        throw new Exception("IceLinkWebRTC: received an invalid webrtc message");
                    }
                }
                return;
            }

            if (Objects.equals(channel.getState(), ReliableChannelState.Requested))
            {
                // Payloads of any type other than 50 on a Requested channel fall through and are
                // dropped without a log entry.
                if (e.getMessage().getPayloadType() == 50)
                {
                    WebRTCDCEPMessage dcepMessage = WebRTCDCEPMessage.parseBytes(e.getMessage().getPayload(), 0);
                    // DCEP message type 4 is a data channel open acknowledgement
                    if (dcepMessage != null && dcepMessage.getMessageType() == 4)
                    {
                        try
                        {
                            WebRTCDCEPDataChannelAck dcepConfirmMessage = (WebRTCDCEPDataChannelAck)dcepMessage;
                            this.processChannelOpenAck(dcepConfirmMessage, e.getChannelIndex());
                        }
                        catch (Exception ex)
                        {
                            AppLog.error(StringUtils.format("IceLink WebRTC: could not process incoming channel open request: {0}", (Object)ex.getMessage()));
                        }
                    }
                    else
                    {
                        throw new Exception("IceLinkWebRTC: received an invalid webrtc message");
                    }
                }
            }
        }
        catch (Exception exc)
        {
            AppLog.error2("Could not process the reliable channel onFrame event.", exc);
        }
    }

    /**
     * Runs under the manager's lock, as sendData does, so a message buffered while the channel is
     * closed is flushed exactly once.
     */
    public synchronized void respondToOpenChannelRequest(WebRTCDCEPDataChannelOpen msg, int sctpChannelIndex) throws Exception
    {
        // The index must belong to a configured channel, and that channel must be Closed; a second
        // open request for a channel that is already open raises an exception.
        ReliableChannelState channelState = MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(sctpChannelIndex)).getState();
        if (!Objects.equals(channelState, ReliableChannelState.Closed))
        {
            throw new Exception(StringUtils.format("Received channel open request on channel {0}, which is not in closed state. Check channel ownership convention.", (Object)IntegerFormatter.integerToString(Integer.valueOf(sctpChannelIndex))));
        }

        // The state becomes Open before the acknowledgement and the buffered messages are sent, so
        // data the peer sends after it is delivered by receiveMessage.
        MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(sctpChannelIndex)).setState(ReliableChannelState.Open);

        WebRTCDCEPDataChannelAck confirmMessage = new WebRTCDCEPDataChannelAck();

        // The acknowledgement is always sent ordered with payload type 50, while the buffered
        // messages below keep their own payload types and use the channel's unordered setting.
        sendSCTP(confirmMessage.getBytes(), sctpChannelIndex, false, 50);

        //empty outgoing buffer
        for (ReliableMessage msgObj:MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(sctpChannelIndex)).getOutgoingBuffer())
        {
            sendSCTP(msgObj.getPayload(), sctpChannelIndex, MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString(sctpChannelIndex)).getChannelInfo().getUnordered(), msgObj.getPPI());
        }

        // Replacing the buffer with a new empty list after the flush means later calls do not send
        // these messages again.
        MapUtil.ensureMap(_channelBySCTPIDMap).get(IntegerFormatter.integerToString((sctpChannelIndex))).setOutgoingBuffer(new ArrayList<ReliableMessage>());
    }


    /**
     * Sends immediately while the channel is Open or Requested, and buffers otherwise. For
     * example, a call with ppi 53 on a Closed channel stores the bytes together with 53, and they
     * are sent with that type once the peer's open request arrives.
     */
    public synchronized void sendData(ReliableDataChannel channel, byte[] data, long ppi)
    {
        boolean unordered = channel.getUnordered();

        // The channel must have been passed to the constructor, because its identifier is looked
        // up in the identifier map.
        if (!Objects.equals(MapUtil.ensureMap(_channelsByGuidMap).get(channel.getIdentifier()).getState(), ReliableChannelState.Open) && !Objects.equals(MapUtil.ensureMap(_channelsByGuidMap).get(channel.getIdentifier()).getState(), ReliableChannelState.Requested))
        {
            // Buffered until the channel opens; respondToOpenChannelRequest sends it then.
            MapUtil.ensureMap(_channelsByGuidMap).get(channel.getIdentifier()).getOutgoingBuffer().add(new ReliableMessage(ppi, data));
            return;
        }

        // While the open request is still unacknowledged, data goes out ordered whatever the
        // channel setting is.
        if (Objects.equals(MapUtil.ensureMap(_channelsByGuidMap).get(channel.getIdentifier()).getState(), ReliableChannelState.Requested))
        {
            unordered = false;
        }

        int sctpChannelIndex = MapUtil.ensureMap(_channelsByGuidMap).get(channel.getIdentifier()).getSCTPChannelIndex();
        this.sendSCTP(data, sctpChannelIndex, unordered, ppi);
    }

    /**
     * Wraps the bytes in an SCTP message with the given payload type and ordering and sends it on
     * this manager's stream. Send failures are logged and not thrown, so callers cannot tell
     * whether the message went out.
     */
    void sendSCTP(byte[] data, int channelId, boolean unordered, long messageType)
    {
        try
        {
            SCTPMessage msg = new SCTPMessage(data);
            msg.setPayloadType(messageType);
            msg.setUnordered(unordered);
            _link.sendSCTP(new SendSCTPArgs(_stream, channelId, msg));
        }
        catch (Exception ex)
        {
            AppLog.error2("IceLink WebRTC: Could not send data.", ex);
        }
    }

    public void start()
    {
        final ReliableDataManager self = this;

        // The handler discards any exception, so a failure never propagates out of the link's
        // receive event.
        _onReceiveSCTP = new SingleAction<LinkReceiveSCTPArgs>()
            {
                public void invoke(LinkReceiveSCTPArgs arg)
                {
                    try
                    {
                        self.onLinkReceiveSCTP(arg);
                    }
                    catch (Exception exc)
                    {

                    }
                }
            };
        _link.addOnReceiveSCTP(_onReceiveSCTP);

        // the DTLS client side opens the channels
        if (!_isDTLSServer)
        {
            AppLog.info2("Opening Channel");
            // Each channel moves to Requested here; the server side instead waits for the peer's
            // open requests.
            for (InternalReliableDataChannel channel : MapUtil.values(_channelBySCTPIDMap))
            {
                openChannel(channel);
            }
        }
    }

    public void stop()
    {
        final ReliableDataManager self = this;

        // Only unsubscribes from the link; channel states and buffered messages stay as they are.
        _link.removeOnReceiveSCTP(_onReceiveSCTP);
    }
}
