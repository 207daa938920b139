package fm.icelink;

import fm.SingleAction;

import java.io.IOException;
import java.util.ArrayList;

import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import app.core.AppLog;

/**
 * One side of a DTLS-SRTP handshake (RFC 5764): holds the local certificate, the fingerprint
 * expected from the remote SDP and the supported SRTP protection profiles, and carries the
 * handshake over a DTLSUdpTransport. Datagrams that arrive before open are queued. Subclasses
 * supply the BouncyCastle client or server side of the handshake.
 */
abstract class DTLSEndpoint
{
    private Certificate _certificate;
    private String _remoteFingerprintAlgorithm;
    private String _remoteFingerprint;
    private String _role;
    private int[] _supportedSrtpProtectionProfiles = new int[0];

    private Object _transportLock = new Object();
    private DTLSUdpTransport _transport;
    // Datagrams that arrive before open are held until the transport exists.
    private ArrayList<byte[]> _pendingPackets = new ArrayList<byte[]>();
    private DTLSTransport _dtlsTransport;
    private boolean _closed;

    /**
     * @param role "client" or "server", used in log messages.
     */
    protected DTLSEndpoint(Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint, String role)
    {
        _certificate = certificate;
        _remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        _remoteFingerprint = remoteFingerprint;
        _role = role;
    }

    public void setSupportedSrtpProtectionProfiles(int[] value)
    {
        _supportedSrtpProtectionProfiles = value;
    }

    protected int[] getSupportedSrtpProtectionProfiles()
    {
        return _supportedSrtpProtectionProfiles;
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
            DTLSTransport dtlsTransport = handshake(transport);
            boolean closed;
            synchronized (_transportLock)
            {
                _dtlsTransport = dtlsTransport;
                closed = _closed;
            }
            if (closed)
            {
                dtlsTransport.close();
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            AppLog.warn("DTLS handshake as " + _role + " failed.", ex);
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
        DTLSTransport dtlsTransport;
        synchronized (_transportLock)
        {
            _closed = true;
            dtlsTransport = _dtlsTransport;
        }
        if (dtlsTransport != null)
        {
            dtlsTransport.close();
        }
        else
        {
            cancelHandshake();
        }
    }

    /**
     * Runs the client or server side of the handshake over the transport and returns the
     * established DTLS transport.
     */
    protected abstract DTLSTransport handshake(DTLSUdpTransport transport) throws IOException;

    /**
     * Cancels a handshake that is still running.
     */
    protected abstract void cancelHandshake() throws IOException;

    /**
     * True when the certificate has the fingerprint from the remote SDP.
     */
    protected boolean matchesRemoteFingerprint(TlsCertificate certificate) throws IOException
    {
        return new X509Certificate(certificate.getEncoded()).matchesFingerprint(_remoteFingerprintAlgorithm, _remoteFingerprint);
    }

    /**
     * Signs with the ECDSA key of the local certificate, using SHA-256.
     */
    protected TlsCredentialedSigner createSignerCredentials(TlsContext context, BcTlsCrypto crypto) throws IOException
    {
        return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, _certificate.getPrivateKey(), _certificate.toTlsCertificate(crypto), SignatureAndHashAlgorithm.getInstance(HashAlgorithm.sha256, SignatureAlgorithm.ecdsa));
    }
}
