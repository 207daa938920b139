package fm.icelink;

/**
 * Base of every SCTP chunk: a one-byte chunk type, then flags, a 16-bit length and the value,
 * all written by the subclass's getBytes.
 */
public abstract class SCTPChunk
{
	protected byte _chunkType;

	public byte getType()
	{
		return _chunkType;
	}

	public abstract byte[] getBytes();
}
