package fm.icelink;

import fm.SingleAction;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DTLSServerProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import app.core.AppLog;

/**
 * The accepting side of a DTLS-SRTP handshake (RFC 5764). It requires a client certificate and
 * refuses one that does not have the fingerprint from the remote SDP, selects the first profile
 * in the client's use_srtp list that it supports, and exports 60 bytes of SRTP keying material:
 * client key, server key, client salt, server salt.
 */
class DTLSServer extends DefaultTlsServer
{
    private Certificate _certificate;
    private String _remoteFingerprintAlgorithm;
    private String _remoteFingerprint;
    private int[] _supportedSrtpProtectionProfiles = new int[0];
    private int _selectedSrtpProtectionProfile;
    private byte[] _keyingMaterial;

    private Object _transportLock = new Object();
    private DTLSUdpTransport _transport;
    // Datagrams that arrive before open are held until the transport exists.
    private ArrayList<byte[]> _pendingPackets = new ArrayList<byte[]>();
    private DTLSTransport _dtlsTransport;

    public DTLSServer(Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint)
    {
        super(new BcTlsCrypto(new SecureRandom()));
        _certificate = certificate;
        _remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        _remoteFingerprint = remoteFingerprint;
    }

    public void setSupportedSrtpProtectionProfiles(int[] value)
    {
        _supportedSrtpProtectionProfiles = value;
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
     * Waits for a client and runs the handshake, blocking until it ends. Outgoing records go to
     * sendCallback; incoming ones are passed in through receive. Returns false when the handshake
     * fails or times out.
     */
    public boolean open(SingleAction<byte[]> sendCallback)
    {
        DTLSUdpTransport transport = new DTLSUdpTransport(sendCallback);
        synchronized (_transportLock)
        {
            for (byte[] packet : _pendingPackets)
            {
                transport.push(packet);
            }
            _pendingPackets.clear();
            _transport = transport;
        }

        try
        {
            _dtlsTransport = new DTLSServerProtocol().accept(this, transport);
            return true;
        }
        catch (Exception ex)
        {
            AppLog.warn("DTLS handshake as server failed.", ex);
            return false;
        }
    }

    public void receive(byte[] data)
    {
        synchronized (_transportLock)
        {
            if (_transport == null)
            {
                _pendingPackets.add(data);
            }
            else
            {
                _transport.push(data);
            }
        }
    }

    /**
     * Sends close_notify after a completed handshake, or cancels one that is still running.
     */
    public void close() throws Exception
    {
        if (_dtlsTransport != null)
        {
            _dtlsTransport.close();
        }
        else
        {
            cancel();
        }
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
        BcTlsCrypto crypto = (BcTlsCrypto)getCrypto();
        return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, _certificate.getPrivateKey(), _certificate.toTlsCertificate(crypto), SignatureAndHashAlgorithm.getInstance(HashAlgorithm.sha256, SignatureAlgorithm.ecdsa));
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
        if (!new X509Certificate(clientCertificate.getCertificateAt(0).getEncoded()).matchesFingerprint(_remoteFingerprintAlgorithm, _remoteFingerprint))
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
                for (int supported : _supportedSrtpProtectionProfiles)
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
