package fm.icelink;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * A DER-encoded X.509 certificate and its fingerprints as SDP writes them (RFC 4572): the
 * digest in upper-case hex, bytes separated by colons.
 */
public class X509Certificate
{
    private byte[] _bytes;

    public X509Certificate(byte[] bytes)
    {
        _bytes = bytes;
    }

    public String getSha256FingerprintString()
    {
        return getFingerprintString("sha-256");
    }

    /**
     * True when the fingerprint with the given algorithm equals the expected one, ignoring case
     * and surrounding space. A missing algorithm or fingerprint never matches.
     */
    boolean matchesFingerprint(String algorithm, String fingerprint)
    {
        if (algorithm == null || fingerprint == null)
        {
            return false;
        }
        return getFingerprintString(algorithm.trim()).equalsIgnoreCase(fingerprint.trim());
    }

    /**
     * @param algorithm An SDP hash function name such as "sha-1" or "sha-256".
     */
    String getFingerprintString(String algorithm)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance(algorithm.toUpperCase(Locale.ROOT)).digest(_bytes);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++)
            {
                if (i > 0)
                {
                    builder.append(':');
                }
                builder.append(String.format(Locale.ROOT, "%02X", digest[i] & 0xFF));
            }
            return builder.toString();
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Unsupported fingerprint algorithm: " + algorithm, ex);
        }
    }
}
