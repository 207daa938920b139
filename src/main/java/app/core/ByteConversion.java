package app.core;

import java.security.MessageDigest;

/**
 * Turns "username:realm:password" text into the STUN long-term credential key: the MD5 digest of
 * its UTF-8 bytes (RFC 5389 section 15.4).
 */
public abstract class ByteConversion
{
	public static byte[] fromText(String text)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(CryptoProvider.getInstance().getBytes(text));
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
