package fm.icelink;

import app.core.ByteUtils;
import app.core.ArrayUtil;

abstract class SCTPTLVParameter
{
	int _chunkParameterType;
	public int getType()
	{
		return _chunkParameterType;
	}
	
	public abstract byte[] getBytes();
	
	/**
	 * Returns null for type 1, for unknown types, and for an index at or past the end of message.
	 * Callers must handle null.
	 */
	public static SCTPTLVParameter parseBytes(byte[] message, int index)
	{
		byte[] byteArray = null;
		int chunkParameterTypeInt = 0;
		
		try
		{
			// Copies from index to the end of message so that each parser reads its parameter from
			// offset 0. Any bytes after the parameter are copied along with it.
			byteArray = new byte[ArrayUtil.lengthOf(message) - index];

			for (int i = 0; i < ArrayUtil.lengthOf(byteArray); i++)
			{
				byteArray[i] = message[index + i];
			}
			
			//the kind of parameter we have
			chunkParameterTypeInt = ByteUtils.nativeBytesToUnsignedShort(byteArray, 0);
		}
		catch(Exception ex)
		{
			return null;
		}
		
		//type 1 is not parsed
		if (chunkParameterTypeInt == 1)
		{
			return null;

		}
		//if IPv4ChunkParameter
		if (chunkParameterTypeInt == 5)
		{
			return SCTPIPv4ChunkParameter.parseBytes(byteArray);
		}
		//if cookie preservative chunk parameter
		else if (chunkParameterTypeInt == 9)
		{
			return SCTPCookiePreservativeChunkParameter.parseBytes(byteArray);
		}
		//if unrecognized parameter chunk parameter
		else if (chunkParameterTypeInt == 8)
		{
			return SCTPUnrecognizedParameterChunkParameter.parseBytes(byteArray);
		}
		//if state cookie chunk parameter
		else if (chunkParameterTypeInt == 7)
		{
			return SCTPStateCookieChunkParameter.parseBytes(byteArray);
		}
		//if host name chunk parameter
		else if (chunkParameterTypeInt == 11)
		{
			return SCTPHostNameAddressChunkParameter.parseBytes(byteArray);
		}
		//if supported address types chunk parameter
		else if (chunkParameterTypeInt == 12)
		{
			return SCTPSupportedAddressTypesChunkParameter.parseBytes(byteArray);
		}
		//PAD chunk parameter
		else if (chunkParameterTypeInt == 32773)
		{
			return SCTPPADChunkParameter.parseBytes(byteArray);
		}
		else
		{
			return null;
		}
	}
}
