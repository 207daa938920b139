package fm.icelink;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.SingleAction;

/**
 * The DTLS-SRTP handshake between a DTLSClient and a DTLSServer joined back to back in memory.
 */
public class DTLSTest
{
    private static final int[] PROFILES = new int[] { 1, 2, 5, 6 };

    @Test(timeout = 60000)
    public void handshakeAgreesOnProfileAndKeyingMaterial() throws Exception
    {
        Certificate clientCertificate = Certificate.generateCertificate();
        Certificate serverCertificate = Certificate.generateCertificate();
        DTLSClient client = new DTLSClient(clientCertificate, "sha-256", serverCertificate.toX509().getSha256FingerprintString());
        DTLSServer server = new DTLSServer(serverCertificate.clone(), "sha-256", clientCertificate.toX509().getSha256FingerprintString());
        client.setSupportedSrtpProtectionProfiles(new int[] { 1, 2, 5, 6 });
        server.setSupportedSrtpProtectionProfiles(new int[] { 6, 2, 1 });

        boolean[] results = handshake(client, server);

        assertTrue("client", results[0]);
        assertTrue("server", results[1]);
        // The server takes the client's first choice that it supports: SRTP_AES128_CM_HMAC_SHA1_80.
        assertEquals(1, client.getSelectedSrtpProtectionProfile());
        assertEquals(1, server.getSelectedSrtpProtectionProfile());
        assertEquals(60, client.getKeyingMaterial().length);
        assertArrayEquals(client.getKeyingMaterial(), server.getKeyingMaterial());
    }

    @Test(timeout = 60000)
    public void wrongFingerprintIsRefusedOnEitherSide() throws Exception
    {
        Certificate clientCertificate = Certificate.generateCertificate();
        Certificate serverCertificate = Certificate.generateCertificate();
        String otherFingerprint = Certificate.generateCertificate().toX509().getSha256FingerprintString();

        for (boolean clientChecksWrong : new boolean[] { true, false })
        {
            DTLSClient client = new DTLSClient(clientCertificate, "sha-256", clientChecksWrong ? otherFingerprint : serverCertificate.toX509().getSha256FingerprintString());
            DTLSServer server = new DTLSServer(serverCertificate, "sha-256", clientChecksWrong ? clientCertificate.toX509().getSha256FingerprintString() : otherFingerprint);
            client.setSupportedSrtpProtectionProfiles(PROFILES);
            server.setSupportedSrtpProtectionProfiles(PROFILES);

            boolean[] results = handshake(client, server);

            assertFalse("client", results[0]);
            assertFalse("server", results[1]);
            assertNull(server.getKeyingMaterial());
        }
    }

    private static boolean[] handshake(final DTLSClient client, final DTLSServer server) throws Exception
    {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try
        {
            Future<Boolean> serverResult = executor.submit(new Callable<Boolean>()
            {
                public Boolean call()
                {
                    return server.open(new SingleAction<byte[]>()
                    {
                        public void invoke(byte[] data)
                        {
                            client.receive(data);
                        }
                    });
                }
            });
            Future<Boolean> clientResult = executor.submit(new Callable<Boolean>()
            {
                public Boolean call()
                {
                    return client.open(new SingleAction<byte[]>()
                    {
                        public void invoke(byte[] data)
                        {
                            server.receive(data);
                        }
                    });
                }
            });
            return new boolean[] { clientResult.get(45, TimeUnit.SECONDS), serverResult.get(45, TimeUnit.SECONDS) };
        }
        finally
        {
            executor.shutdownNow();
        }
    }
}
