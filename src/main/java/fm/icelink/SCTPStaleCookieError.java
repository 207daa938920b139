/*
 * Represents error cause code 3, which carries a 4-byte staleness measure. getBytes writes the
 * code, a fixed length of 8 and the measure. parseBytes reads the measure from offset 4 of the
 * cause and wraps it in a NullableLong for the constructor.
 */
package fm.icelink;

import fm.ByteCollection;
import fm.NullableLong;

import app.core.ByteUtils;

class SCTPStaleCookieError extends SCTPErrorCause
{
	
	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPStaleCookieError staleCookieError)
	{
		ByteCollection byteCollection = new ByteCollection();
		
		//cause code
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(staleCookieError._causeCode));
		// The cause length is always 8: 2 code bytes, 2 length bytes and 4 staleness bytes.
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(8));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(staleCookieError.getMeasureOfStaleness()));
		return byteCollection.toArray();
	}
	private long _measureOfStaleness;
	public long getMeasureOfStaleness()
	{
		return _measureOfStaleness;
	}
	

	
	public static SCTPStaleCookieError parseBytes(byte[] causeBody)
	{
		try
		{
			// Offset 4 skips the cause code and length; a body shorter than 8 bytes makes the read
			// throw, which returns null.
			NullableLong measureOfStaleness = new NullableLong(ByteUtils.nativeBytesToLongFromInt(causeBody, 4));
			SCTPStaleCookieError staleCookieError = new SCTPStaleCookieError(measureOfStaleness);
			
			return staleCookieError;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	public void setMeasureOfStaleness(long value)
	{	
		_measureOfStaleness = value;
	}
	
	/**
	 * Creates a new instance.
	 */
	public SCTPStaleCookieError(NullableLong measureOfStaleness)
	{
		_causeCode = 3;

		long measureOfStalenessVal = 0L;

		// Staleness stays 0 unless the hasValue() check passes. measureOfStaleness itself must not be
		// null.
		if (measureOfStaleness.hasValue())
			measureOfStalenessVal = measureOfStaleness.getValue();

		setMeasureOfStaleness(measureOfStalenessVal);
	}

}
