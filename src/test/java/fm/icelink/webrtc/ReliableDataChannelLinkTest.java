package fm.icelink.webrtc;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.icelink.ConferenceLinkTest;
import fm.icelink.Link;
import fm.icelink.LinkUpArgs;
import fm.icelink.VirtualAdapter;

/**
 * Two conferences, each with a reliable data stream, signalled by the test (as in
 * fm.icelink.ConferenceLinkTest), link over 127.0.0.1: ICE, DTLS, the SCTP association and the DCEP
 * open/ack run inside the library, then messages go both ways.
 */
public class ReliableDataChannelLinkTest
{
    private final ExecutorService signalling = Executors.newSingleThreadExecutor();
    private final CountDownLatch up = new CountDownLatch(2);

    @After
    public void stopSignalling()
    {
        signalling.shutdownNow();
    }

    private Conference conference(final LinkedBlockingQueue<Object> received) throws Exception
    {
        ReliableDataChannel channel = new ReliableDataChannel(false, "chat", "");
        channel.setOnReceive(new SingleAction<ReliableDataReceiveArgs>() {
            public void invoke(ReliableDataReceiveArgs e) {
                received.add(e.getDataString() != null ? e.getDataString() : e.getDataBytes());
            }
        });
        Conference conference = new Conference(new String[0], new ReliableDataStream(channel));
        conference.setVirtualAdapters(new VirtualAdapter[] { new VirtualAdapter("127.0.0.1") });
        conference.addOnLinkUp(new SingleAction<LinkUpArgs>() {
            public void invoke(LinkUpArgs e) { up.countDown(); }
        });
        return conference;
    }

    /** A message sent while its channel is closed goes out once, after the ack, when the peer opens it. */
    @Test
    public void messageHeldBackOnAClosedChannelIsSentOnceWhenItOpens() throws Exception
    {
        final java.util.List<Long> sent = new java.util.ArrayList<Long>();
        ReliableDataChannel channel = new ReliableDataChannel(false, "chat", "");
        ReliableDataManager manager = new ReliableDataManager(false, null, 0, null, new ReliableDataChannel[] { channel }) {
            @Override
            void sendSCTP(byte[] data, int channelId, boolean unordered, long messageType) { sent.add(messageType); }
        };
        manager.sendData(channel, "held".getBytes(StandardCharsets.UTF_8), 51);
        assertTrue(sent.isEmpty());
        manager.respondToOpenChannelRequest(new WebRTCDCEPDataChannelOpen((byte) 0, "chat", ""), 0);
        assertEquals(java.util.Arrays.asList(50L, 51L), sent);
    }

    @Test(timeout = 60000)
    public void textAndBinaryMessagesCrossBothWaysOverDtlsAndSctpAndCloseTearsTheAssociationDown() throws Exception
    {
        LinkedBlockingQueue<Object> atA = new LinkedBlockingQueue<Object>();
        LinkedBlockingQueue<Object> atB = new LinkedBlockingQueue<Object>();
        Conference a = conference(atA);
        Conference b = conference(atB);
        ConferenceLinkTest.signal(signalling, a, "a", b);
        ConferenceLinkTest.signal(signalling, b, "b", a);

        a.link("b");
        assertTrue("both links up", up.await(30, TimeUnit.SECONDS));
        Link ab = a.getLink("b");
        Link ba = b.getLink("a");
        ReliableDataManager ma = LinkExtensions.getReliableDataManager(ab);
        ReliableDataManager mb = LinkExtensions.getReliableDataManager(ba);
        ReliableDataChannel ca = ((ReliableDataStream) a.getStreams()[0]).getChannels()[0];
        ReliableDataChannel cb = ((ReliableDataStream) b.getStreams()[0]).getChannels()[0];

        // Sent at once on link up: a side whose channel is not open yet holds its messages back.
        ma.sendData(ca, "hello from a".getBytes(StandardCharsets.UTF_8), 51);
        ma.sendData(ca, new byte[] { 0, 1, 2, (byte) 0xff }, 53);
        mb.sendData(cb, "hello from b".getBytes(StandardCharsets.UTF_8), 51);
        mb.sendData(cb, new byte[] { 9, 8, 7 }, 53);

        assertEquals("hello from a", atB.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xff }, (byte[]) atB.poll(10, TimeUnit.SECONDS));
        assertEquals("hello from b", atA.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] { 9, 8, 7 }, (byte[]) atA.poll(10, TimeUnit.SECONDS));
        assertEquals(ReliableChannelState.Open, channelState(ma));
        assertEquals(ReliableChannelState.Open, channelState(mb));

        // DTLS finished on both: one client, one server, each checking the fingerprint the other
        // put in its SDP, and both exported the same keying material for the same profile.
        Object compA = component(ab);
        Object compB = component(ba);
        assertEquals("Finished", call(compA, "getDtlsState").toString());
        assertEquals("Finished", call(compB, "getDtlsState").toString());
        assertEquals(field(compB, "_dtlsLocalFingerprint"), field(compA, "_dtlsRemoteFingerprint"));
        assertEquals(field(compA, "_dtlsLocalFingerprint"), field(compB, "_dtlsRemoteFingerprint"));
        Object client = field(compA, "__dtlsClient") != null ? field(compA, "__dtlsClient") : field(compB, "__dtlsClient");
        Object server = field(compA, "__dtlsServer") != null ? field(compA, "__dtlsServer") : field(compB, "__dtlsServer");
        assertEquals(1, call(client, "getSelectedSrtpProtectionProfile")); // SRTP_AES128_CM_HMAC_SHA1_80
        assertEquals(1, call(server, "getSelectedSrtpProtectionProfile"));
        assertEquals(60, ((byte[]) call(client, "getKeyingMaterial")).length);
        assertArrayEquals((byte[]) call(client, "getKeyingMaterial"), (byte[]) call(server, "getKeyingMaterial"));

        // Closing the links tears both associations down.
        Object sctpA = field(compA, "__sctpManager");
        Object sctpB = field(compB, "__sctpManager");
        assertEquals(4, call(field(sctpA, "_associationState"), "getState")); // ESTABLISHED
        assertTrue(a.unlink("b"));
        assertTrue(b.unlink("a"));
        assertEquals(1, call(field(sctpA, "_associationState"), "getState")); // CLOSED
        assertEquals(1, call(field(sctpB, "_associationState"), "getState"));
        assertNull(field(compA, "__sctpManager"));
        assertNull(field(compB, "__sctpManager"));
        assertNull(LinkExtensions.getReliableDataManager(ab));
        assertNull(LinkExtensions.getReliableDataManager(ba));
    }

    private static ReliableChannelState channelState(ReliableDataManager manager) throws Exception
    {
        return ((InternalReliableDataChannel) ((Map<?, ?>) field(manager, "_channelsByGuidMap")).values().iterator().next()).getState();
    }

    /** The ICE component of a link's only stream (fm.icelink keeps these package-private). */
    private static Object component(Link link) throws Exception
    {
        Object stream = ((Object[]) call(field(link, "_agent"), "getMediaStreams"))[0];
        return ((Object[]) call(stream, "getComponents"))[0];
    }

    private static Object field(Object target, String name) throws Exception
    {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            }
            catch (NoSuchFieldException ex)
            {
                if (c.getSuperclass() == null) throw ex;
            }
        }
    }

    private static Object call(Object target, String name) throws Exception
    {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
