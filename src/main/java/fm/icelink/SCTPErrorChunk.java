/*
 * Represents an SCTP ERROR chunk as an array of error causes. getBytes writes the type, a zero
 * flags byte and each cause's bytes, then splices in the length. parseBytes walks causes from
 * offset 4 up to the declared length using SCTPErrorCause.parseBytes.
 */
package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteConstants;
import app.core.ByteUtils;

	class SCTPErrorChunk extends SCTPControlChunk
	{
		public SCTPErrorCause[] getErrorCauses()
		{
			return _errorCauses;
		}		
		private SCTPErrorCause[] _errorCauses;
		
		@Override
		public byte[] getBytes()
		{
			return getBytes(this);
		}
		
		public static byte[] getBytes(SCTPErrorChunk value)
		{
			ByteCollection result = new ByteCollection();
			
			result.add((byte)value.getType());
			
			result.add((byte)0);
			
			for (int i = 0; i < ArrayUtil.lengthOf(value.getErrorCauses()); i++)
			{
				byte[] causeChunkParameterBytes = value.getErrorCauses()[i].getBytes();
				
				result.addRange(causeChunkParameterBytes);
			}
			
			// length field at offset 2
			result.insertRange(2, ByteUtils.intToShortNativeBytes(result.getCount() + 2));
			
			return result.toArray();
		}
		
		public static SCTPErrorChunk parseBytes(byte[] bytes)
		{
			try
			{
				// The header's length, not the array length, bounds the loop. Any cause that fails
				// to parse rejects the whole chunk.
				int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);
				
				int index = 4;
				ArrayList<SCTPErrorCause> errorCauses = new ArrayList<SCTPErrorCause>();
				
				while (index < length)
				{
					SCTPErrorCause errorCause = SCTPErrorCause.parseBytes(bytes, index);
										
					if (errorCause != null)
					{					
						byte[] errorBytes = errorCause.getBytes();
							
						// The offset advances by the re-serialized size of the cause, so parsing
						// stays aligned only if getBytes reproduces exactly the bytes consumed.
						index += ArrayUtil.lengthOf(errorBytes);
							
						errorCauses.add(errorCause);
					}
					else
					{
						return null;
					}
				}
				
				SCTPErrorCause[] errorCausesArray = errorCauses.toArray(new SCTPErrorCause[0]);
				
				return new SCTPErrorChunk(errorCausesArray);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		
		public SCTPErrorChunk(SCTPErrorCause[] errorCauses)
		{
			super.setCanBundleWithDataAndSACKChunks(false);
			
			_chunkType = ByteConstants.getValue9();
			
			setErrorCauses(errorCauses);
		}
		
		public void setErrorCauses(SCTPErrorCause[] value)
		{
			_errorCauses = value;
		}
	}
