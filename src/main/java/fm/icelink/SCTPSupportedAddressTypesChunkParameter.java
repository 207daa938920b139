/*
 * Encodes parameter type 12 as a list of 2-byte address type codes. getBytes writes the type, the
 * length and each code, then pads to a word boundary. parseBytes works out the number of entries
 * from the length field.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ArrayUtil;
import app.core.ProtocolUtil;

class SCTPSupportedAddressTypesChunkParameter extends SCTPTLVParameter
{
	@Override
	public byte[] getBytes()
	{
		return SCTPSupportedAddressTypesChunkParameter.getBytes(this);		
	}
	
	public static byte[] getBytes(SCTPSupportedAddressTypesChunkParameter supportedAddressTypesChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();
		
		//type
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(12));
		
		//length
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + (ArrayUtil.lengthOf(supportedAddressTypesChunkParameter.getAddressTypes()) * 2)));

		//address types
		for (int i = 0; i < ArrayUtil.lengthOf(supportedAddressTypesChunkParameter.getAddressTypes()); i++)
			byteCollection.addRange(ByteUtils.intToShortNativeBytes(supportedAddressTypesChunkParameter.getAddressTypes()[i]));

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}
	
	private int[] _addressTypes;
	public int[] getAddressTypes()
	{
		return _addressTypes;
	}

	public static SCTPSupportedAddressTypesChunkParameter parseBytes(byte[] chunkParameterBody)
	{
		try
		{
			//address types
			int length = ((int)ByteUtils.nativeBytesToUnsignedShort(chunkParameterBody, 2)) - 4;

			int[] addressTypes = new int[length / 2];

			int pos = 4;

			for (int i = 0; i < addressTypes.length; i++)
			{
				addressTypes[i] = ByteUtils.nativeBytesToUnsignedShort(chunkParameterBody, pos);

				pos += 2;
			}

			SCTPSupportedAddressTypesChunkParameter supportedAddressTypesChunkParameter = new SCTPSupportedAddressTypesChunkParameter(addressTypes);

			return supportedAddressTypesChunkParameter;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public void setAddressTypes(int[] value)
	{	
		_addressTypes = value;
	}
	
	public SCTPSupportedAddressTypesChunkParameter(int[] addressTypes)
	{
		_chunkParameterType = 12;

		setAddressTypes(addressTypes);
	}	 
}
