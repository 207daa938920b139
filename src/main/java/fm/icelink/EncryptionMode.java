package fm.icelink;

/**
 * How a stream protects its media. Default is AES-128 counter mode with an 80-bit HMAC-SHA1 tag
 * and Aes128Weak the same with a 32-bit tag on RTP; NullStrong and NullWeak authenticate with
 * 80-bit and 32-bit tags but do not encrypt; Null neither encrypts nor authenticates.
 */
public enum EncryptionMode
{
    Default,
    Aes128Weak,
    NullStrong,
    NullWeak,
    Null
}
