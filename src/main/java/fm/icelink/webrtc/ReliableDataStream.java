/*
 * Describes an SCTP application stream carrying WebRTC data channels and creates a data manager
 * for each link that comes up on it. The constructor sets the SCTP parameters and registers
 * link-up and link-down handlers. On link-up, a manager is built from the configured channels and
 * the negotiated DTLS role, stored on the link, and started. On link-down, that manager is stopped
 * and removed.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import fm.icelink.EncryptionRole;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.Objects;

import app.core.AppLog;
import app.core.DtlsStreamBase;

public class ReliableDataStream extends DtlsStreamBase
{
    /**
     * The same array is handed to the manager of every link on this stream.
     */
    private ReliableDataChannel[] _channels;
    public ReliableDataChannel[] getChannels()
    {
        return _channels;
    }
    private void setChannels(ReliableDataChannel[] value)
    {
        _channels = value;
    }


    private void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            ReliableDataManager manager = LinkExtensions.getReliableDataManager(args.getLink());
            if (manager != null)
                manager.stop();

            // The unset call runs even when no manager was found on the link.
            LinkExtensions.unsetReliableDataManager(args.getLink());
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not process the reliable data channel onStreamLinkDown event.", ex);
        }
    }


    private void onStreamLinkUp(StreamLinkUpArgs args)
    {
        try
        {
            // Any encryption role other than Active makes this side the DTLS server, which waits
            // for the peer to open channels instead of opening them itself.
            boolean isDTLSServer = !Objects.equals(args.getNegotiatedStream().getEncryptionRole(), EncryptionRole.Active);

            ReliableDataManager m = new ReliableDataManager(isDTLSServer, args.getStream(), args.getStreamIndex(), args.getLink(), this.getChannels());

            // Stored on the link before start, so onStreamLinkDown can later find and stop this
            // manager.
            LinkExtensions.setReliableDataManager(args.getLink(), m);

            m.start();

        }
        catch (Exception e)
        {
            AppLog.error2("IceLink WebRTC: Could not process reliable data channel link up event.", e);
        }
    }


    /**
     * Create a new reliable data stream with a single reliable data channel.
     */
    public ReliableDataStream(ReliableDataChannel channel)
    {
        this(new ReliableDataChannel[] {channel});
    }

    /**
     * Create a new reliable data stream with a custom set of reliable data channels.
     */
    public ReliableDataStream(ReliableDataChannel[] channels)
    {

        super(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[]{}, true);
        this.setChannels(channels);

        // The stream advertises up to 65535 channels and a maximum message size of 2147483648
        // bytes, one more than Integer.MAX_VALUE, which is why a long literal is used.
        super.setSctpChannelCount(65535);
        super.setSctpMaxMessageSize(2147483648L);
        super.setSctpPort(5000);
        super.setSctpProtocol("webrtc-datachannel");

        final ReliableDataStream self = this;
        // The handlers already log their own failures; these empty catches only keep exceptions
        // from leaving the stream's link events.
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
                public void invoke(StreamLinkUpArgs arg) {
                    try {
                        self.onStreamLinkUp(arg);
                    } catch (Exception error) {
                    }
                }
            });

        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
                public void invoke(StreamLinkDownArgs arg) {
                    try {
                        self.onStreamLinkDown(arg);
                    } catch (Exception error) {
                    }
                }
            });
    }
}
