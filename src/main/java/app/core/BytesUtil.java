/*
 * Builds byte arrays from text in one of two ways. Three parts can be formatted with a
 * colon-separated pattern and then converted, or a raw string can be encoded by the crypto
 * provider singleton.
 */
package app.core;

public abstract class BytesUtil
{

	public static byte[] formatBytes(String one, String two, String three)
	{
		String str = StringUtils.format("{0}:{1}:{2}", one, two, three);
		return ByteConversion.fromText(str);
	}

	public static byte[] encodeBytes(String raw)
	{
		return CryptoProvider.getInstance().getBytes(raw);
	}

}
