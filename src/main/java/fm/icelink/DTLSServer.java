package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DTLSServerProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The accepting side of a DTLS-SRTP handshake (RFC 5764). It requires a client certificate and
 * refuses one that does not have the fingerprint from the remote SDP, selects the first profile
 * in the client's use_srtp list that it supports, and exports 60 bytes of SRTP keying material:
 * client key, server key, client salt, server salt.
 */
class DTLSServer extends DTLSEndpoint
{
    private int _selectedSrtpProtectionProfile;
    private byte[] _keyingMaterial;
    private Peer _peer;

    public DTLSServer(Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint)
    {
        super(certificate, remoteFingerprintAlgorithm, remoteFingerprint, "server");
        _peer = new Peer();
    }

    /**
     * The profile chosen for the client, or 0 when the two had none in common.
     */
    public int getSelectedSrtpProtectionProfile()
    {
        return _selectedSrtpProtectionProfile;
    }

    public byte[] getKeyingMaterial()
    {
        return _keyingMaterial;
    }

    /**
     * Waits for a client and runs the handshake.
     */
    @Override
    protected DTLSTransport handshake(DTLSUdpTransport transport) throws IOException
    {
        return new DTLSServerProtocol().accept(_peer, transport);
    }

    @Override
    protected void cancelHandshake() throws IOException
    {
        _peer.cancel();
    }

    /**
     * The BouncyCastle server this endpoint runs the handshake with.
     */
    private class Peer extends DefaultTlsServer
    {
        public Peer()
        {
            super(new BcTlsCrypto(new SecureRandom()));
        }

        @Override
        protected ProtocolVersion[] getSupportedVersions()
        {
            return ProtocolVersion.DTLSv12.only();
        }

        @Override
        public int getHandshakeTimeoutMillis()
        {
            return 30000;
        }

        /**
         * The certificate holds an ECDSA key, so only suites signed with ECDSA can be served.
         */
        @Override
        protected int[] getSupportedCipherSuites()
        {
            return TlsUtils.getSupportedCipherSuites(getCrypto(), new int[] { CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA });
        }

        @Override
        protected TlsCredentialedSigner getECDSASignerCredentials() throws IOException
        {
            return createSignerCredentials(context, (BcTlsCrypto)getCrypto());
        }

        @Override
        public CertificateRequest getCertificateRequest() throws IOException
        {
            return new CertificateRequest(new short[] { ClientCertificateType.ecdsa_sign, ClientCertificateType.rsa_sign }, TlsUtils.getDefaultSupportedSignatureAlgorithms(context), null);
        }

        @Override
        public void notifyClientCertificate(org.bouncycastle.tls.Certificate clientCertificate) throws IOException
        {
            if (clientCertificate == null || clientCertificate.isEmpty())
            {
                throw new TlsFatalAlert(AlertDescription.handshake_failure, "Client sent no certificate.");
            }
            if (!matchesRemoteFingerprint(clientCertificate.getCertificateAt(0)))
            {
                throw new TlsFatalAlert(AlertDescription.bad_certificate, "Client certificate does not match the remote fingerprint.");
            }
        }

        @Override
        public void processClientExtensions(Hashtable clientExtensions) throws IOException
        {
            super.processClientExtensions(clientExtensions);

            UseSRTPData useSRTPData = TlsSRTPUtils.getUseSRTPExtension(clientExtensions);
            if (useSRTPData != null)
            {
                for (int offered : useSRTPData.getProtectionProfiles())
                {
                    for (int supported : getSupportedSrtpProtectionProfiles())
                    {
                        if (offered == supported && offered != 0)
                        {
                            _selectedSrtpProtectionProfile = offered;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public Hashtable getServerExtensions() throws IOException
        {
            Hashtable serverExtensions = TlsExtensionsUtils.ensureExtensionsInitialised(super.getServerExtensions());
            if (_selectedSrtpProtectionProfile != 0)
            {
                TlsSRTPUtils.addUseSRTPExtension(serverExtensions, new UseSRTPData(new int[] { _selectedSrtpProtectionProfile }, TlsUtils.EMPTY_BYTES));
            }
            return serverExtensions;
        }

        @Override
        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            _keyingMaterial = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, 60);
        }
    }
}
