package fm.icelink;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcECContentSignerBuilder;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import app.core.ByteUtils;

/**
 * A self-signed certificate and its private key, used to authenticate this side in the DTLS
 * handshake. The key is ECDSA on P-256 and the certificate is valid for 30 days; it counts as
 * expiring in its last day, when regenerate replaces both with fresh ones.
 */
public class Certificate
{
    private static final long VALIDITY_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final long EXPIRING_MILLIS = 24L * 60 * 60 * 1000;
    // Issued an hour back so that a peer whose clock is a little behind still accepts it.
    private static final long BACKDATE_MILLIS = 60L * 60 * 1000;

    private static final SecureRandom _random = new SecureRandom();

    private AsymmetricKeyParameter _privateKey;
    private byte[] _certificateBytes;
    private Date _notAfter;
    private boolean _autoRegenerate = true;

    private Certificate()
    {
    }

    public static Certificate generateCertificate()
    {
        Certificate certificate = new Certificate();
        certificate.regenerate();
        return certificate;
    }

    /**
     * Replaces the key pair and the certificate with new ones.
     */
    public synchronized void regenerate()
    {
        try
        {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(new ECNamedDomainParameters(SECObjectIdentifiers.secp256r1, ECNamedCurveTable.getByOID(SECObjectIdentifiers.secp256r1)), _random));
            AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();

            byte[] serial = new byte[8];
            _random.nextBytes(serial);
            X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, ByteUtils.toHex(serial)).build();

            long now = System.currentTimeMillis();
            Date notBefore = new Date(now - BACKDATE_MILLIS);
            Date notAfter = new Date(now + VALIDITY_MILLIS);

            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, new BigInteger(1, serial), notBefore, notAfter, name, SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyPair.getPublic()));
            AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withECDSA");
            AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgorithm);
            X509CertificateHolder holder = builder.build(new BcECContentSignerBuilder(signatureAlgorithm, digestAlgorithm).build(keyPair.getPrivate()));

            _privateKey = keyPair.getPrivate();
            _certificateBytes = holder.getEncoded();
            _notAfter = notAfter;
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Could not generate certificate.", ex);
        }
    }

    public boolean getAutoRegenerate()
    {
        return _autoRegenerate;
    }

    public synchronized boolean getIsExpiring()
    {
        return System.currentTimeMillis() + EXPIRING_MILLIS >= _notAfter.getTime();
    }

    /**
     * A copy that keeps the current key and certificate when this one is regenerated.
     */
    @Override
    public synchronized Certificate clone()
    {
        Certificate certificate = new Certificate();
        certificate._privateKey = _privateKey;
        certificate._certificateBytes = _certificateBytes;
        certificate._notAfter = _notAfter;
        certificate._autoRegenerate = _autoRegenerate;
        return certificate;
    }

    public synchronized X509Certificate toX509()
    {
        return new X509Certificate(_certificateBytes);
    }

    synchronized AsymmetricKeyParameter getPrivateKey()
    {
        return _privateKey;
    }

    /**
     * The certificate as the one-entry chain the DTLS handshake sends.
     */
    synchronized org.bouncycastle.tls.Certificate toTlsCertificate(BcTlsCrypto crypto) throws java.io.IOException
    {
        return new org.bouncycastle.tls.Certificate(new TlsCertificate[] { new BcTlsCertificate(crypto, _certificateBytes) });
    }
}
