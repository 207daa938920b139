package fm.icelink;

import fm.SingleAction;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DTLSClientProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import app.core.AppLog;

/**
 * The connecting side of a DTLS-SRTP handshake (RFC 5764). It offers the SRTP protection
 * profiles in the use_srtp extension, authenticates with the local certificate, refuses a server
 * whose certificate does not have the fingerprint from the remote SDP, and exports 60 bytes of
 * SRTP keying material: client key, server key, client salt, server salt.
 */
class DTLSClient extends DefaultTlsClient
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

    public DTLSClient(Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint)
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

    /**
     * Runs the handshake and blocks until it ends. Outgoing records go to sendCallback; incoming
     * ones are passed in through receive. Returns false when the handshake fails or times out.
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
            _dtlsTransport = new DTLSClientProtocol().connect(this, transport);
            return true;
        }
        catch (Exception ex)
        {
            AppLog.warn("DTLS handshake as client failed.", ex);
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

    @Override
    public Hashtable getClientExtensions() throws IOException
    {
        Hashtable clientExtensions = TlsExtensionsUtils.ensureExtensionsInitialised(super.getClientExtensions());
        TlsSRTPUtils.addUseSRTPExtension(clientExtensions, new UseSRTPData(_supportedSrtpProtectionProfiles, TlsUtils.EMPTY_BYTES));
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
        for (int supported : _supportedSrtpProtectionProfiles)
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
        final DTLSClient client = this;
        return new TlsAuthentication()
        {
            public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException
            {
                org.bouncycastle.tls.Certificate chain = serverCertificate.getCertificate();
                if (chain == null || chain.isEmpty() || !new X509Certificate(chain.getCertificateAt(0).getEncoded()).matchesFingerprint(client._remoteFingerprintAlgorithm, client._remoteFingerprint))
                {
                    throw new TlsFatalAlert(AlertDescription.bad_certificate, "Server certificate does not match the remote fingerprint.");
                }
            }

            public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) throws IOException
            {
                BcTlsCrypto crypto = (BcTlsCrypto)client.getCrypto();
                return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(client.context), crypto, client._certificate.getPrivateKey(), client._certificate.toTlsCertificate(crypto), SignatureAndHashAlgorithm.getInstance(HashAlgorithm.sha256, SignatureAlgorithm.ecdsa));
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
