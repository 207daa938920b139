/*
 * Models an SCTP SACK chunk holding a cumulative TSN ack, an a_rwnd value, optional gap ack blocks
 * and optional duplicate TSNs. getBytes writes the header fields, then each gap block's own bytes,
 * then each duplicate TSN, and finally inserts the 2-byte length at offset 2. parseBytes reads the
 * same layout from a whole chunk that starts at its type byte. It creates the object with null
 * arrays and attaches an array only when its count is non-zero. A null array counts as zero
 * entries, so both directions treat an absent list and an empty one the same way.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ArrayUtil;
import app.core.ByteConstants;

class SCTPSackChunk extends SCTPControlChunk
{
	private long _a_rwnd;
	public long getA_RWND()
	{
		return _a_rwnd;
	}
	
	@Override
	public byte[] getBytes()
	{
		return SCTPSackChunk.getBytes(this);		
	}
	
	public static byte[] getBytes(SCTPSackChunk sackChunk)
	{
		ByteCollection byteCollection = new ByteCollection();
		byteCollection.add((byte)sackChunk.getType());
		byteCollection.add((byte)0); //reserved flag
		// TSN and a_rwnd are held in longs but written as 4-byte fields, and each count below
		// takes 2 bytes.
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(sackChunk.getCumulativeTSNACK()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(sackChunk.getA_RWND()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(sackChunk.getNumberOfGapAckBlocks()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(sackChunk.getNumberOfDuplicateTSNs()));

		for(int i = 0; i < sackChunk.getNumberOfGapAckBlocks(); i++)
		{
			byteCollection.addRange(sackChunk.getGapAckBlocks()[i].getBytes());
		}
		for(int j = 0; j < sackChunk.getNumberOfDuplicateTSNs(); j++)
		{
			byteCollection.addRange(ByteUtils.longToIntNativeBytes(sackChunk.getDuplicateTSNs()[j]));
		}
		// insert the chunk length after the type and flag bytes
		byteCollection.insertRange(2, ByteUtils.intToShortNativeBytes(byteCollection.getCount() + 2));
		// With no gap blocks and one duplicate TSN, the 14 header bytes plus 4 give 18, so the
		// inserted length is 20, which includes the length field itself.
		return byteCollection.toArray();
	}	
	
	private long _cumulativeTSNACK;
	public long getCumulativeTSNACK()
	{
		return _cumulativeTSNACK;
	}
	
	private long[] _duplicateTSNs;
	public long[] getDuplicateTSNs()
	{
		return _duplicateTSNs;
	}
	
	private SCTPGapAckBlock[] _gapAckBlocks;
	public SCTPGapAckBlock[] getGapAckBlocks()
	{
		return _gapAckBlocks;
	}
		
	/**
	 * Null is reported as zero entries, so getBytes can loop on these counts without its own null
	 * check.
	 */
	public int getNumberOfDuplicateTSNs()
	{			
		if (getDuplicateTSNs() == null)
			return 0;
		else
			return ArrayUtil.lengthOf(getDuplicateTSNs());			
	}	
	public int getNumberOfGapAckBlocks()
	{	
		if (getGapAckBlocks() == null)
			return 0;
		else
			return ArrayUtil.lengthOf(getGapAckBlocks());			
	}
	
	public static SCTPSackChunk parseBytes(byte[] chunkBody)
	{
		// Offsets assume chunkBody starts at the type byte: the ack is at 4, a_rwnd at 8, the
		// counts at 12 and 14, and entries start at 16. Any read past the end throws, and the
		// method then returns null.
		try
		{
			//read cumulative tsn ack
			long cumulativeTSNACK = ByteUtils.nativeBytesToLongFromInt(chunkBody, 4);

			//read a_rwnd
			long a_rwnd = ByteUtils.nativeBytesToLongFromInt(chunkBody, 8);

			//read num gap ack blocks
			int numGapAckBlocks = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 12);

			//read num duplicate tsns
			int numDuplicateTSNs = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 14);

			SCTPSackChunk dataChunk = new SCTPSackChunk(cumulativeTSNACK, a_rwnd, null, null);

			int postHeaderIndex = 16;

			//gap ack blocks
			if (numGapAckBlocks > 0)
			{
				SCTPGapAckBlock[] gapAckBlocks = new SCTPGapAckBlock[numGapAckBlocks];

				for (int i = 0; i < numGapAckBlocks; i++)
				{
					// The index moves forward a fixed 4 bytes per gap block, whatever
					// SCTPGapAckBlock.parseBytes reads.
					gapAckBlocks[i] = SCTPGapAckBlock.parseBytes(chunkBody, postHeaderIndex);

					postHeaderIndex += 4;										
				}

				dataChunk.setGapAckBlocks(gapAckBlocks);
			}

			//duplicate tsns
			if (numDuplicateTSNs > 0)
			{
				long[] duplicateTSNs = new long[numDuplicateTSNs];

				// Duplicate TSNs start right after the last gap block, so with 2 gap blocks they
				// begin at offset 24.
				for (int j = 0; j < numDuplicateTSNs; j++)
				{
					duplicateTSNs[j] = ByteUtils.nativeBytesToLongFromInt(chunkBody , postHeaderIndex);

					postHeaderIndex += 4;										
				}

				dataChunk.setDuplicateTSNs(duplicateTSNs);
			}

			return dataChunk;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public void setA_RWND(long value)
	{	
		_a_rwnd = value;
	}
	
	public void setCumulativeTSNACK(long value)
	{	
		_cumulativeTSNACK = value;
	}
	
	public void setDuplicateTSNs(long[] value)
	{
		_duplicateTSNs = value;
	}

	public void setGapAckBlocks(SCTPGapAckBlock[] value)
	{
		_gapAckBlocks = value;
	}
	
	public SCTPSackChunk(long cumulativeTSNACK, long a_rwnd, SCTPGapAckBlock[] gapAckBlocks, long[] duplicateTSNs)
	{
		_chunkType = ByteConstants.getValue3();

		setCumulativeTSNACK(cumulativeTSNACK);
		setA_RWND(a_rwnd);
		setGapAckBlocks(gapAckBlocks);
		setDuplicateTSNs(duplicateTSNs);
		super.setCanBundleWithDataAndSACKChunks(true);
	}	
}
