package fm.icelink;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import fm.SingleAction;

/**
 * Two conferences in one process, signalled by the test through the JSON a signalling channel
 * carries, link over host candidates on 127.0.0.1. The sandbox allows no bind but 127.0.0.1 and
 * the library gathers no loopback interface, so the candidates sit on a virtual adapter at
 * 127.0.0.1.
 */
public class ConferenceLinkTest
{
    private final ExecutorService signalling = Executors.newSingleThreadExecutor();
    private final CopyOnWriteArrayList<LinkDownArgs> downs = new CopyOnWriteArrayList<LinkDownArgs>();
    private final CountDownLatch up = new CountDownLatch(2);

    @After
    public void stopSignalling()
    {
        signalling.shutdownNow();
    }

    private Conference conference()
    {
        Stream stream = new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0], EncryptionMode.Default);
        stream.setOfferDtls(true);
        stream.setSctpChannelCount(16);
        stream.setSctpMaxMessageSize(65536);
        stream.setSctpPort(5000);
        stream.setSctpProtocol("webrtc-datachannel");

        Conference conference = new Conference(new String[0], stream);
        conference.setVirtualAdapters(new VirtualAdapter[] { new VirtualAdapter("127.0.0.1") });
        conference.addOnLinkUp(new SingleAction<LinkUpArgs>() {
            public void invoke(LinkUpArgs e) { up.countDown(); }
        });
        conference.addOnLinkDown(new SingleAction<LinkDownArgs>() {
            public void invoke(LinkDownArgs e) { downs.add(e); }
        });
        return conference;
    }

    /** Hands what one conference signals to the other, in order, on the signalling thread. */
    public static void signal(final java.util.concurrent.Executor signalling, final Conference from, final String fromId, final Conference to)
    {
        from.addOnLinkOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
            public void invoke(LinkOfferAnswerArgs e) {
                final String json = e.getOfferAnswer().toJson();
                signalling.execute(new Runnable() { public void run() {
                    try { to.receiveOfferAnswer(OfferAnswer.fromJson(json), fromId); }
                    catch (Exception ex) { throw new RuntimeException(ex); }
                } });
            }
        });
        from.addOnLinkCandidate(new SingleAction<LinkCandidateArgs>() {
            public void invoke(LinkCandidateArgs e) {
                final String json = e.getCandidate().toJson();
                signalling.execute(new Runnable() { public void run() {
                    try { to.receiveCandidate(Candidate.fromJson(json), fromId); }
                    catch (Exception ex) { throw new RuntimeException(ex); }
                } });
            }
        });
    }

    static ICEAgent agent(Link link) throws Exception
    {
        Field field = Link.class.getDeclaredField("_agent");
        field.setAccessible(true);
        return (ICEAgent) field.get(link);
    }

    static ICEAgentState state(ICEAgent agent) throws Exception
    {
        Field field = ICEAgent.class.getDeclaredField("_state");
        field.setAccessible(true);
        return (ICEAgentState) field.get(agent);
    }

    static ICECandidatePair activePair(Link link) throws Exception
    {
        return agent(link).getMediaStreams()[0].getComponents()[0].getActiveCandidatePair();
    }

    static void awaitState(ICEAgent agent, ICEAgentState expected) throws Exception
    {
        for (int i = 0; i < 100 && state(agent) != expected; i++)
        {
            Thread.sleep(50);
        }
        assertEquals(expected, state(agent));
    }

    @Test(timeout = 60000)
    public void offerAnswerAndCandidatesBringBothLinksUpOnANominatedLoopbackPair() throws Exception
    {
        Conference a = conference();
        Conference b = conference();
        signal(signalling, a, "a", b);
        signal(signalling, b, "b", a);

        a.link("b");
        assertTrue("both links up", up.await(30, TimeUnit.SECONDS));

        Link ab = a.getLink("b");
        Link ba = b.getLink("a");
        ICEAgent agentA = agent(ab);
        ICEAgent agentB = agent(ba);
        assertEquals(ICEAgentRole.Controlling, agentA.getRole());
        assertEquals(ICEAgentRole.Controlled, agentB.getRole());
        awaitState(agentA, ICEAgentState.Completed);
        awaitState(agentB, ICEAgentState.Completed);

        ICECandidatePair pairA = activePair(ab);
        ICECandidatePair pairB = activePair(ba);
        assertTrue(pairA.getNominated() && pairB.getNominated());
        assertEquals(ICECandidatePairState.Succeeded, pairA.getState());
        assertEquals("127.0.0.1", pairA.getLocalCandidate().getIPAddress());
        assertTrue(pairA.getLocalCandidate() instanceof ICEUdpHostCandidate);
        assertTrue(pairA.getRemoteCandidate() instanceof ICEUdpHostCandidate);
        assertEquals(pairA.getLocalCandidate().getPort(), pairB.getRemoteCandidate().getPort());
        assertEquals(pairA.getRemoteCandidate().getPort(), pairB.getLocalCandidate().getPort());

        // Each side unlinks, as on a leave message from signalling, the controlled side first
        // while the controlling side's keep-alives still reach it; both go down and close.
        assertTrue(b.unlink("a"));
        Thread.sleep(1500);
        assertTrue(a.unlink("b"));
        assertEquals(2, downs.size());
        assertEquals(0, a.getLinks().length + b.getLinks().length);
        ICEUdpMessageBroker brokerA = ((ICEUdpCandidate) pairA.getLocalCandidate()).getMessageBroker();
        ICEUdpMessageBroker brokerB = ((ICEUdpCandidate) pairB.getLocalCandidate()).getMessageBroker();
        for (int i = 0; i < 100 && !(brokerA.getIsClosed() && brokerB.getIsClosed()); i++)
        {
            Thread.sleep(50);
        }
        assertTrue("sockets closed", brokerA.getIsClosed() && brokerB.getIsClosed());
    }

    @Test(timeout = 60000)
    public void offersCrossingResolveByTieBreakerWithTheLoserSwitchingToAnswer() throws Exception
    {
        Conference a = conference();
        Conference b = conference();
        signal(signalling, a, "a", b);
        signal(signalling, b, "b", a);

        // Both sides offer before either offer is delivered.
        final CountDownLatch gate = new CountDownLatch(1);
        signalling.execute(new Runnable() { public void run() {
            try { gate.await(); } catch (InterruptedException ex) { }
        } });
        a.link("b");
        b.link("a");
        boolean aWins = a.getLink("b").getTieBreaker().compareTo(b.getLink("a").getTieBreaker()) > 0;
        gate.countDown();

        assertTrue("both links up", up.await(30, TimeUnit.SECONDS));
        assertEquals(1, downs.size());
        assertTrue(downs.get(0).getIsSwitchingRoles());
        assertSame(aWins ? b : a, downs.get(0).getConference());
        assertEquals(aWins ? ICEAgentRole.Controlling : ICEAgentRole.Controlled, agent(a.getLink("b")).getRole());
        assertEquals(aWins ? ICEAgentRole.Controlled : ICEAgentRole.Controlling, agent(b.getLink("a")).getRole());

        a.unlinkAll();
        b.unlinkAll();
    }
}
