/*
 * Represents error cause code 8, which wraps a list of TLV parameters. getBytes writes the code
 * and each parameter's own bytes, then inserts the total length. parseBytes walks the parameters
 * from offset 4 up to the declared cause length.
 */
package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ByteUtils;
import app.core.ArrayUtil;

class SCTPUnrecognizedParameters extends SCTPErrorCause
{
	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPUnrecognizedParameters unrecognizedParameters)
	{
		ByteCollection byteCollection = new ByteCollection();
		
		//cause code
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(unrecognizedParameters._causeCode));
		
		for (int i = 0; i < ArrayUtil.lengthOf(unrecognizedParameters.getParameters()); i++)
		{
			byteCollection.addRange(unrecognizedParameters.getParameters()[i].getBytes());
		}
		// insert the cause length after the cause code
		byteCollection.insertRange(2, ByteUtils.intToShortNativeBytes(byteCollection.getCount() + ((short)2)));

		// With one 8-byte parameter the collection holds 10 bytes before the insertion, so the
		// stored length is 12.
		return byteCollection.toArray();
	}

	private SCTPTLVParameter[] _parameters;
	public SCTPTLVParameter[] getParameters()
	{
		return _parameters;
	}
	
	public static SCTPUnrecognizedParameters parseBytes(byte[] causeBody)
	{
		try
		{
			//cause length
			int causeLen = ByteUtils.nativeBytesToUnsignedShort(causeBody, 2);

			int i = 4;

			//parameters
			ArrayList<SCTPTLVParameter> parameters = new ArrayList<SCTPTLVParameter>();

			// Each step moves forward by the size of the parsed parameter when written out again,
			// including any padding its getBytes adds. An unsupported type parses to null, so the
			// getBytes call throws and the whole cause returns null.
			while (i < causeLen)
			{
				//parse the parameter
				SCTPTLVParameter parameter = SCTPTLVParameter.parseBytes(causeBody, i);

				//increase index by the parameter length
				i += ArrayUtil.lengthOf(parameter.getBytes());

				//add parameter to list of parameters
				parameters.add(parameter);
			}
			
			SCTPUnrecognizedParameters unrecongizedParameters = new SCTPUnrecognizedParameters(parameters.toArray(new SCTPTLVParameter[0]));
			
			return unrecongizedParameters;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	public void setParameters(SCTPTLVParameter[] value)
	{	
		_parameters = value;
	}
	
	
	/**
	 * Creates a new instance.
	 */
	public SCTPUnrecognizedParameters(SCTPTLVParameter[] parameters)
	{
		_causeCode = 8;

		setParameters(parameters);
	}

}
