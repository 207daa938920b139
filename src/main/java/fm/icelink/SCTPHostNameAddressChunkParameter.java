/*
 * Encodes and decodes a host name address parameter of type 11. getBytes writes the type, a length
 * equal to four header bytes plus the name bytes from CryptoProvider, and the name itself, then
 * pads to a word boundary. parseBytes reverses this, expecting the buffer to begin at the
 * parameter.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;
import app.core.CryptoProvider;

	class SCTPHostNameAddressChunkParameter extends SCTPTLVParameter
	{
		@Override
		public byte[] getBytes()
		{
			return getBytes(this);
		}
		
		public static byte[] getBytes(SCTPHostNameAddressChunkParameter value)
		{
			ByteCollection result = new ByteCollection();
			
			result.addRange(ByteUtils.intToShortNativeBytes(11));
			byte[] hostNameBytes = CryptoProvider.getInstance().getBytes(value.getHostName());
			// Example: a 9-byte name writes a length of 13. Padding added afterwards is not
			// counted in that length.
			result.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(hostNameBytes)));
			result.addRange(hostNameBytes);
			
			ProtocolUtil.padToWord(result);
			
			return result.toArray();
		}
		
		public String getHostName()
		{
			return _hostName;
		}
		private String _hostName;
		
		public static SCTPHostNameAddressChunkParameter parseBytes(byte[] bytes)
		{
			try
			{
				int hostNameLength = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);
				// The name runs from offset 4 for the declared length minus the 4 header bytes.
				String hostName = CryptoProvider.getInstance().getString(bytes, 4, hostNameLength - 4);
				
				return new SCTPHostNameAddressChunkParameter(hostName);	
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		public SCTPHostNameAddressChunkParameter(String hostName)
		{
			_chunkParameterType = 11;
			setHostName(hostName);
		}
		
		public void setHostName(String value)
		{
			_hostName = value;
		}
	}
