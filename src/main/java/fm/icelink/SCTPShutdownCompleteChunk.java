/*
 * Models a shutdown-complete chunk whose only content is a flag for a reflected verification tag;
 * it serializes to a fixed 4-byte header and is parsed back from the flags byte.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ByteConstants;

class SCTPShutdownCompleteChunk extends SCTPControlChunk
{
	@Override
	public byte[] getBytes()
	{
		return SCTPShutdownCompleteChunk.getBytes(this);		
	}
	
	public static byte[] getBytes(SCTPShutdownCompleteChunk shutdownCompleteChunk)
	{
		ByteCollection byteCollection = new ByteCollection();
		
		byteCollection.add((byte)shutdownCompleteChunk.getType());
		// The flags byte is 1 when the tag is reflected and 0 otherwise; parseBytes treats only
		// exactly 1 as true, so any other flags value reads as false.
		byteCollection.add(shutdownCompleteChunk.getVerificationTagReflected() ? (byte)1 : (byte)0);
		// Inserting at index 2 when the collection holds only two bytes acts as an append; the
		// length 4 covers just the header.
		byteCollection.insertRange(2, ByteUtils.intToShortNativeBytes(4));

		return byteCollection.toArray();
	}
	
	private boolean _verificationTagReflected;
	public boolean getVerificationTagReflected()
	{
		return _verificationTagReflected;
	}
	
	public static SCTPShutdownCompleteChunk parseBytes(byte[] chunkBody)
	{
		try
		{        
			//read flags
			boolean verificationTagReflected = chunkBody[1] == 1;

			SCTPShutdownCompleteChunk dataChunk = new SCTPShutdownCompleteChunk(verificationTagReflected);

			return dataChunk;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public void setVerificationTagReflected(boolean value)
	{	
		_verificationTagReflected = value;
	}

	public SCTPShutdownCompleteChunk(boolean verificationTagReflected)
	{
		super.setCanBundleWithDataAndSACKChunks(false);
		_chunkType = ByteConstants.getValue14();

		setVerificationTagReflected(verificationTagReflected);
	}	
}
