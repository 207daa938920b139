/*
 * Models an SCTP shutdown chunk that carries only a cumulative TSN ack: getBytes writes a fixed
 * 8-byte chunk, and parseBytes reads the ack from offset 4 of the whole chunk.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ByteConstants;

class SCTPShutdownChunk extends SCTPControlChunk
{
	@Override
	public byte[] getBytes()
	{
		return SCTPShutdownChunk.getBytes(this);		
	}
	
	public static byte[] getBytes(SCTPShutdownChunk shutdownChunk)
	{
		ByteCollection byteCollection = new ByteCollection();
		
		//chunk header
		byteCollection.add((byte)shutdownChunk.getType());
		byteCollection.add((byte)0); //reserved flag, all zeros
		// The length is fixed at 8, the 4 header bytes plus the 4-byte ack, so nothing has to be
		// inserted afterward.
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(8));

		//cumulative tsn ack
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(shutdownChunk.getCumulativeTSNAck()));

		return byteCollection.toArray();
	}
	
	private long _cumulativeTSNAck;
	public long getCumulativeTSNAck()
	{
		return _cumulativeTSNAck;
	}
	
	public static SCTPShutdownChunk parseBytes(byte[] chunkBody)
	{
		// A chunk shorter than 8 bytes makes the read throw, and null is returned in that case.
		try
		{
			//read cumulative tsn ack
			long cumulativeTSNAck = ByteUtils.nativeBytesToLongFromInt(chunkBody, 4);

			SCTPShutdownChunk dataChunk = new SCTPShutdownChunk(cumulativeTSNAck);

			return dataChunk;
		}
		catch(Exception ex)
		{
			return null;
		}		
	}
	
	public void setCumulativeTSNAck(long value)
	{	
		_cumulativeTSNAck = value;
	}
	
	public SCTPShutdownChunk(long cumulativeTSNAck)
	{
		_chunkType = ByteConstants.getValue7();

		setCumulativeTSNAck(cumulativeTSNAck);
		super.setCanBundleWithDataAndSACKChunks(false);
	}	
}
