package fm.icelink;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.StunIndicationMessage;
import fm.SingleFunction;

/**
 * The library's STUN/TURN server on loopback, driven by a plain DatagramSocket client.
 */
public class ServerTest
{
    private static final String HOST = "127.0.0.1";
    private static final String USER = "alice";
    private static final String PASSWORD = "secret";

    private Server server;
    private int serverPort;
    private DatagramSocket client;

    @Before
    public void startServer() throws Exception
    {
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName(HOST));
        serverPort = probe.getLocalPort();
        probe.close();

        server = new Server();
        server.enableRelay(new SingleFunction<RelayAuthenticateArgs, RelayAuthenticateResult>()
        {
            public RelayAuthenticateResult invoke(RelayAuthenticateArgs args)
            {
                return USER.equals(args.getUsername()) ? new RelayAuthenticateResult(PASSWORD) : null;
            }
        });
        server.start(HOST, serverPort);

        client = new DatagramSocket(new InetSocketAddress(HOST, 0));
        client.setSoTimeout(5000);
    }

    @After
    public void stopServer() throws Exception
    {
        client.close();
        server.stop();
    }

    @Test
    public void bindsAllocatesAndRelaysBothWays() throws Exception
    {
        // Binding: XOR-MAPPED-ADDRESS is the client's own address.
        STUNBindingRequest binding = new STUNBindingRequest();
        STUNMessage bound = exchange(binding);
        assertTrue(bound instanceof STUNBindingResponse);
        assertArrayEquals(binding.getTransactionId(), bound.getTransactionId());
        assertEquals(HOST, bound.getXorMappedAddress().getIPAddress());
        assertEquals(client.getLocalPort(), bound.getXorMappedAddress().getPort());

        // Allocate with long-term credentials: a relayed address on loopback, and the response is
        // signed with the same key.
        STUNAllocateRequest allocate = new STUNAllocateRequest();
        allocate.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
        STUNMessage allocated = exchange(signed(allocate, server.getRealm(), null));
        assertEquals(STUNMessageType.SuccessResponse, allocated.getMessageType());
        assertTrue(allocated.getMessageIntegrity().isValid(key(server.getRealm())));
        STUNXorRelayedAddressAttribute relayed = allocated.getXorRelayedAddress();
        assertEquals(HOST, relayed.getIPAddress());
        assertEquals(600, allocated.getLifetime().getLifetime());

        DatagramSocket peer = new DatagramSocket(new InetSocketAddress(HOST, 0));
        peer.setSoTimeout(5000);
        try
        {
            STUNCreatePermissionRequest permission = new STUNCreatePermissionRequest();
            permission.setXorPeerAddress(new STUNXorPeerAddressAttribute(HOST, peer.getLocalPort(), permission.getTransactionId()));
            assertEquals(STUNMessageType.SuccessResponse, exchange(signed(permission, server.getRealm(), null)).getMessageType());

            // Send indication: the data leaves the relayed address towards the peer.
            STUNSendIndication send = new STUNSendIndication();
            send.setXorPeerAddress(new STUNXorPeerAddressAttribute(HOST, peer.getLocalPort(), send.getTransactionId()));
            send.setData(new STUNDataAttribute("hello peer".getBytes(StandardCharsets.UTF_8)));
            sendToServer(send);
            DatagramPacket atPeer = new DatagramPacket(new byte[1500], 1500);
            peer.receive(atPeer);
            assertEquals("hello peer", new String(atPeer.getData(), 0, atPeer.getLength(), StandardCharsets.UTF_8));
            assertEquals(relayed.getPort(), atPeer.getPort());

            // The peer's reply comes back to the client from the server as a Data indication.
            byte[] reply = "hello client".getBytes(StandardCharsets.UTF_8);
            peer.send(new DatagramPacket(reply, reply.length, atPeer.getSocketAddress()));
            DatagramPacket atClient = new DatagramPacket(new byte[1500], 1500);
            client.receive(atClient);
            assertEquals(serverPort, atClient.getPort());
            STUNMessage data = STUNMessage.parseBytes(java.util.Arrays.copyOf(atClient.getData(), atClient.getLength()));
            assertTrue(data instanceof StunIndicationMessage);
            assertEquals("hello client", new String(data.getData().getData(), StandardCharsets.UTF_8));
            assertEquals(peer.getLocalPort(), data.getXorPeerAddress().getPort());
        }
        finally
        {
            peer.close();
        }
    }

    @Test
    public void relayErrorsCarryTheirCodes() throws Exception
    {
        server.setStaleNonceSecurity(true);
        String realm = server.getRealm();

        // 401: an allocate without credentials gets the realm and a nonce to answer with.
        STUNAllocateRequest bare = allocateRequest();
        STUNMessage unauthorized = exchange(bare);
        assertEquals(STUNMessageType.ErrorResponse, unauthorized.getMessageType());
        assertEquals(401, unauthorized.getErrorCode().getCode());
        assertEquals(realm, unauthorized.getRealm().getValue());
        String nonce = unauthorized.getNonce().getValue();
        assertNotNull(nonce);

        // 438: good credentials with a nonce that is not the current one; the error brings the
        // current nonce.
        STUNMessage stale = exchange(signed(allocateRequest(), realm, "not-the-nonce"));
        assertEquals(438, stale.getErrorCode().getCode());
        assertEquals(nonce, stale.getNonce().getValue());

        // 437: with an allocation in place, an allocate with a new transaction id is a mismatch.
        assertEquals(STUNMessageType.SuccessResponse, exchange(signed(allocateRequest(), realm, nonce)).getMessageType());
        STUNMessage mismatch = exchange(signed(allocateRequest(), realm, nonce));
        assertEquals(437, mismatch.getErrorCode().getCode());
    }

    private static STUNAllocateRequest allocateRequest()
    {
        STUNAllocateRequest allocate = new STUNAllocateRequest();
        allocate.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
        return allocate;
    }

    /**
     * Adds USERNAME, REALM, NONCE (if given) and MESSAGE-INTEGRITY keyed with the RFC 5389 long-term
     * key, MD5(username:realm:password).
     */
    private static STUNMessage signed(STUNMessage request, String realm, String nonce) throws Exception
    {
        request.setUsername(new STUNUsernameAttribute(USER));
        request.setRealm(new STUNRealmAttribute(realm));
        if (nonce != null)
        {
            request.setNonce(new STUNNonceAttribute(nonce));
        }
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key(realm)));
        return request;
    }

    private static byte[] key(String realm) throws Exception
    {
        return MessageDigest.getInstance("MD5").digest((USER + ":" + realm + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
    }

    private void sendToServer(STUNMessage message) throws Exception
    {
        byte[] bytes = message.getBytes();
        client.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress(HOST, serverPort)));
    }

    private STUNMessage exchange(STUNMessage request) throws Exception
    {
        sendToServer(request);
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        client.receive(packet);
        STUNMessage response = STUNMessage.parseBytes(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
        assertArrayEquals(request.getTransactionId(), response.getTransactionId());
        return response;
    }
}
