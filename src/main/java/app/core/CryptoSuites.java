package app.core;

import fm.icelink.EncryptionMode;

/**
 * The SDP crypto suite names (RFC 4568) of the four SRTP encryption modes.
 */
public class CryptoSuites
{
    public static String defaultSuiteName()
    {
        return "AES_CM_128_HMAC_SHA1_80";
    }

    public static String aes128WeakSuiteName()
    {
        return "AES_CM_128_HMAC_SHA1_32";
    }

    public static String nullStrongSuiteName()
    {
        return "NULL_HMAC_SHA1_80";
    }

    public static String nullWeakSuiteName()
    {
        return "NULL_HMAC_SHA1_32";
    }

    /**
     * Returns null for a suite name that is not one of the four.
     */
    public static EncryptionMode encryptionModeFor(String suiteName)
    {
        if (defaultSuiteName().equals(suiteName))
        {
            return EncryptionMode.Default;
        }
        else if (aes128WeakSuiteName().equals(suiteName))
        {
            return EncryptionMode.Aes128Weak;
        }
        else if (nullStrongSuiteName().equals(suiteName))
        {
            return EncryptionMode.NullStrong;
        }
        else if (nullWeakSuiteName().equals(suiteName))
        {
            return EncryptionMode.NullWeak;
        }
        return null;
    }

    /**
     * Returns null for EncryptionMode.Null, which has no suite.
     */
    public static String suiteNameFor(EncryptionMode encryptionMode)
    {
        if (encryptionMode == EncryptionMode.Default)
        {
            return defaultSuiteName();
        }
        else if (encryptionMode == EncryptionMode.Aes128Weak)
        {
            return aes128WeakSuiteName();
        }
        else if (encryptionMode == EncryptionMode.NullStrong)
        {
            return nullStrongSuiteName();
        }
        else if (encryptionMode == EncryptionMode.NullWeak)
        {
            return nullWeakSuiteName();
        }
        return null;
    }
}
