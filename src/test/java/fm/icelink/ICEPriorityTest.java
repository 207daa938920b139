package fm.icelink;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Candidate priorities (RFC 5245 4.1.2.1) and candidate pair priorities (RFC 5245 5.7.2).
 */
public class ICEPriorityTest
{
    private static ICEUdpHostCandidate host(int port) throws Exception
    {
        VirtualUdpSocket socket = new VirtualUdpSocket(new VirtualAdapter("127.0.0.1"));
        socket.bind("127.0.0.1", port);
        return new ICEUdpHostCandidate(null, socket, 1, "application", 0, 0, "255.0.0.0", StreamProtocol.Sctp);
    }

    @Test
    public void candidatePriorityIsTypeLocalAndComponentPreference() throws Exception
    {
        ICEUdpHostCandidate host = host(0);
        try
        {
            host.setLocalPreference(65535);
            TransportAddress server = new TransportAddress("127.0.0.1", 3478);
            ICEUdpPeerReflexiveCandidate peerReflexive = new ICEUdpPeerReflexiveCandidate("127.0.0.1", 50001, 1, "application", 0, host);
            ICEUdpServerReflexiveCandidate serverReflexive = new ICEUdpServerReflexiveCandidate("127.0.0.1", 50002, 1, "application", 0, host, server);
            ICEUdpRelayedCandidate relayed = new ICEUdpRelayedCandidate("127.0.0.1", 50003, 1, "application", 0, host, server, server, 600, "u", "r", "p", null);

            // (2^24)*type + (2^8)*local + (256 - component), with types 126, 110, 100 and 7.
            assertEquals(2130706431L, host.getPriority());
            assertEquals(1862270975L, peerReflexive.getPriority());
            assertEquals(1694498815L, serverReflexive.getPriority());
            assertEquals(134217727L, relayed.getPriority());
            assertEquals(2130706430L, ICECandidate.calculatePriority((byte) 126, 65535, 2));
            // A foundation is at most 32 characters (RFC 5245), also with a server address in it.
            assertTrue(serverReflexive.getFoundation(), serverReflexive.getFoundation().length() <= 32);
        }
        finally
        {
            host.getVirtualSocket().close();
        }
    }

    @Test
    public void pairPriorityRanksByTheWeakerCandidateAndIsTheSameOnBothSides() throws Exception
    {
        ICEUdpHostCandidate local = host(0);
        ICEUdpHostCandidate remote = host(0);
        try
        {
            local.setLocalPreference(65535);
            remote.setLocalPreference(65535);
            TransportAddress server = new TransportAddress("127.0.0.1", 3478);
            ICEUdpRelayedCandidate remoteRelayed = new ICEUdpRelayedCandidate("127.0.0.1", 50003, 1, "application", 0, remote, server, server, 600, "u", "r", "p", null);
            ICEUdpServerReflexiveCandidate localReflexive = new ICEUdpServerReflexiveCandidate("127.0.0.1", 50002, 1, "application", 0, local, server);
            ICEUdpServerReflexiveCandidate remoteReflexive = new ICEUdpServerReflexiveCandidate("127.0.0.1", 50004, 1, "application", 0, remote, server);

            ICECandidatePair hostToRelay = new ICECandidatePair(local, remoteRelayed);
            hostToRelay.assignPriority(ICEAgentRole.Controlling);
            ICECandidatePair reflexiveToReflexive = new ICECandidatePair(localReflexive, remoteReflexive);
            reflexiveToReflexive.assignPriority(ICEAgentRole.Controlling);

            // 2^32*MIN(G,D) + 2*MAX(G,D) + (G>D?1:0), G being the controlling side's candidate.
            long g = local.getPriority();
            long d = remoteRelayed.getPriority();
            assertEquals(4294967296L * d + 2 * g + 1, hostToRelay.getPriority());
            assertTrue(reflexiveToReflexive.getPriority() > hostToRelay.getPriority());

            // The controlled agent sees the same pair from the other end and ranks it the same.
            ICECandidatePair mirrored = new ICECandidatePair(remoteRelayed, local);
            mirrored.assignPriority(ICEAgentRole.Controlled);
            assertEquals(hostToRelay.getPriority(), mirrored.getPriority());
        }
        finally
        {
            local.getVirtualSocket().close();
            remote.getVirtualSocket().close();
        }
    }
}
