package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DTLSClientProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The connecting side of a DTLS-SRTP handshake (RFC 5764). It offers the SRTP protection
 * profiles in the use_srtp extension, authenticates with the local certificate, refuses a server
 * whose certificate does not have the fingerprint from the remote SDP, and exports 60 bytes of
 * SRTP keying material: client key, server key, client salt, server salt.
 */
class DTLSClient extends DTLSEndpoint
{
    private int _selectedSrtpProtectionProfile;
    private byte[] _keyingMaterial;
    private Peer _peer;

    public DTLSClient(Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint)
    {
        super(certificate, remoteFingerprintAlgorithm, remoteFingerprint, "client");
        _peer = new Peer();
    }

    /**
     * The profile the server chose, or 0 when it chose none.
     */
    public int getSelectedSrtpProtectionProfile()
    {
        return _selectedSrtpProtectionProfile;
    }

    public byte[] getKeyingMaterial()
    {
        return _keyingMaterial;
    }

    @Override
    protected DTLSTransport handshake(DTLSUdpTransport transport) throws IOException
    {
        return new DTLSClientProtocol().connect(_peer, transport);
    }

    @Override
    protected void cancelHandshake() throws IOException
    {
        _peer.cancel();
    }

    /**
     * The BouncyCastle client this endpoint runs the handshake with.
     */
    private class Peer extends DefaultTlsClient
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

        @Override
        public Hashtable getClientExtensions() throws IOException
        {
            Hashtable clientExtensions = TlsExtensionsUtils.ensureExtensionsInitialised(super.getClientExtensions());
            TlsSRTPUtils.addUseSRTPExtension(clientExtensions, new UseSRTPData(getSupportedSrtpProtectionProfiles(), TlsUtils.EMPTY_BYTES));
            return clientExtensions;
        }

        @Override
        public void processServerExtensions(Hashtable serverExtensions) throws IOException
        {
            super.processServerExtensions(serverExtensions);

            UseSRTPData useSRTPData = TlsSRTPUtils.getUseSRTPExtension(serverExtensions);
            if (useSRTPData != null)
            {
                // The server must pick exactly one of the offered profiles.
                int[] profiles = useSRTPData.getProtectionProfiles();
                if (profiles.length != 1 || !offers(profiles[0]))
                {
                    throw new TlsFatalAlert(AlertDescription.illegal_parameter);
                }
                _selectedSrtpProtectionProfile = profiles[0];
            }
        }

        private boolean offers(int profile)
        {
            for (int supported : getSupportedSrtpProtectionProfiles())
            {
                if (supported == profile)
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public TlsAuthentication getAuthentication() throws IOException
        {
            final Peer client = this;
            return new TlsAuthentication()
            {
                public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException
                {
                    org.bouncycastle.tls.Certificate chain = serverCertificate.getCertificate();
                    if (chain == null || chain.isEmpty() || !matchesRemoteFingerprint(chain.getCertificateAt(0)))
                    {
                        throw new TlsFatalAlert(AlertDescription.bad_certificate, "Server certificate does not match the remote fingerprint.");
                    }
                }

                public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) throws IOException
                {
                    return createSignerCredentials(client.context, (BcTlsCrypto)client.getCrypto());
                }
            };
        }

        @Override
        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            _keyingMaterial = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, 60);
        }
    }
}
