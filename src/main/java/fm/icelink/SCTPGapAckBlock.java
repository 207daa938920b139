/*
 * Holds one gap ack block as a start and end pair, each written as an unsigned 16-bit value, so
 * getBytes yields four bytes. parseBytes reads the same two fields back from a buffer offset.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;

	class SCTPGapAckBlock
	{
		public byte[] getBytes()
		{
			return getBytes(this);
		}
		
		public static byte[] getBytes(SCTPGapAckBlock value)
		{
			ByteCollection result = new ByteCollection();
			
			result.addRange(ByteUtils.intToShortNativeBytes((int)value.getGapAckBlockStart()));
			result.addRange(ByteUtils.intToShortNativeBytes((int)value.getGapAckBlockEnd()));
			
			return result.toArray();
		}
		
		public int getGapAckBlockEnd()
		{
			return _gapAckBlockEnd;
		}
		
		private int _gapAckBlockEnd;
		
		public int getGapAckBlockStart()
		{
			return _gapAckBlockStart;
		}
		private int _gapAckBlockStart;
		
		public static SCTPGapAckBlock parseBytes(byte[] bytes, int index)
		{
			try
			{
				// Everything from the offset to the end of the buffer is copied, but only the
				// first four bytes are read. An offset past the end makes the copy length
				// negative, and the catch returns null.
				int gapAckBlockLength = ArrayUtil.lengthOf(bytes) - index;
				
				byte[] tlvParameterBytes = new byte[gapAckBlockLength];
				
				for (int i = 0; i < ArrayUtil.lengthOf(tlvParameterBytes); i++)
				{
					tlvParameterBytes[i] = bytes[index + i];
				}
				
				int gapAckBlockStart = ByteUtils.nativeBytesToUnsignedShort(tlvParameterBytes, 0);
				int gapAckBlockEnd = ByteUtils.nativeBytesToUnsignedShort(tlvParameterBytes, 2);
				
				return new SCTPGapAckBlock(gapAckBlockStart, gapAckBlockEnd);
				
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		public SCTPGapAckBlock(int gapAckBlockStart, int gapAckBlockEnd)
		{
			setGapAckBlockStart(gapAckBlockStart);
			setGapAckBlockEnd(gapAckBlockEnd);
		}
		
		public void setGapAckBlockEnd(int value)
		{
			_gapAckBlockEnd = value;
		}
		
		public void setGapAckBlockStart(int value)
		{
			_gapAckBlockStart = value;
		}
}
