package fm.websync;

import fm.Holder;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ChannelUtils;
import app.core.StateBase;
import app.core.StringComparison;
import app.core.StringUtils;

/*
        A base class for subclasses that support extensions.
     */
@SuppressWarnings({"ConstantConditions"})
public abstract class Extensible extends StateBase

{
	// The default acknowledgement extension name.
	public static String _acknowledgementExtensionName = "fm.ack";

	// The default disable binary extension name.
	public static String _disableBinaryExtensionName = "fm.dbin";

	// The default last client id extension name.
	public static String _lastClientIdExtensionName = "fm.lcid";

	// The default last session id extension name.
	public static String _lastSessionIdExtensionName = "fm.lsid";

	// The default meta extension name.
	public static String _metaExtensionName = "fm.meta";

	// The default notify client id extension name.
	public static String _notifyClientIdExtensionName = "fm.notify";

	// The default notifying client extension name.
	public static String _notifyingClientExtensionName = "fm.notifying";

	// The default publishing client extension name.
	public static String _publishingClientExtensionName = "fm.publishing";

	// The default server actions extension name.
	public static String _serverActionsExtensionName = "fm.server";

	// The default server timeout extension name.
	public static String _serverTimeoutExtensionName = "fm.timeout";

	// The default session ID extension name.
	public static String _sessionIdExtensionName = "fm.sessionId";

	// The default tag extension name.
	public static String _tagExtensionName = "fm.tag";

	
	// Extensions object.
	private Extensions __extensions;

	/*
        Converts a Record key to a Record object.
         */
	/*package*/ static Record convertKeyToRecord(String key) throws Exception
	{
		return new Record(key);
	}

	/*
        Converts a Record object to a Record key.
         */
	/*package*/ static String convertRecordToKey(Record record)
	{
		return record.getKey();
	}

	/*
        Copies all extensions from the given object.
         */
	public void copyExtensions(Extensible source)
	{
		// Copies with validation off, so values already held by the source are not parsed as JSON
		// again. Each copied extension marks this object dirty.
		for( String extension : source.getExtensionNames() )
		{
			setExtensionValueJson( extension, source.getExtensionValueJson( extension ), false);
		}
	}

	/*
        The number of extensions currently in the collection.
         */
	public int getExtensionCount()
	{
		return getExtensions().getCount();
	}

	/*
        Gets the names of the extensions.
         */
	public ArrayList<String> getExtensionNames()
	{
		return getExtensions().getNames();
	}

	/*
        Gets the list of all extension values.
         */

	public Extensions getExtensions()
	{
		// Created on first access, so callers never get null here and need no null check.
		if ( __extensions == null )
		{
			__extensions = new Extensions();
		}

		return __extensions;
	}

	/*
        The get a single extension value in a JSON format.

        @param name The name of the extension to get.
        @return Returns a valid JSON token representing the extension value or null if the extension is not defined.
         */
	public String getExtensionValueJson( String name)
	{
		return getExtensions().getValueJson( name);
	}

	/*
        The meta extension data in a JSON format.
         */
	public String getMetaJson()
	{
		// Uses the literal name rather than _metaExtensionName, so reassigning that public field
		// does not change which extension is read.
		return getExtensionValueJson("fm.meta");
	}

	/*
        List of all extension names and values.
         */
	public void setExtensions(Extensions value)
	{
		// Null resets to an empty collection, so existing extensions are dropped rather than kept.
		if ( value == null )
		{
			__extensions = new Extensions();
		}
		else
		{
			__extensions = value;
		}
	}

	/*
        Sets a single extension.

        @param name The name of the extension.
        @param value The JSON value of the extension.
         */
	public void setExtensionValueJson( String name, String value, boolean validate)
	{
		getExtensions().setValueJson( name, value, validate);

		// Both the Extensions collection and this object are marked dirty.
		super.setIsDirty( true );
	}

	public void setExtensionValueJson( String name, String value)
	{
		// The two-argument form always validates the value as JSON.
		getExtensions().setValueJson( name, value);

		super.setIsDirty( true );
	}

	/*
        The meta extension data in a JSON format.
         */
	public void setMetaJson( String value)
	{
		// Same literal name as getMetaJson, independent of _metaExtensionName.
		setExtensionValueJson("fm.meta", value);
	}

	/// <summary>
	/// Gets the first channel of the array, or null if there is none.
	/// </summary>
	public static String sharedGetChannel( String[] array)
	{
		// Null and empty arrays both give null; any elements after the first are ignored.
		return (array == null || ArrayUtil.lengthOf(array) == 0 ? null : array[ 0 ]);
	}

	public static String[] sharedGetChannels(String[] array)
	{ /* no conversion required */
		return array;
	}

	/// <summary>
	/// Gets the key of the first record, or null if there is none.
	/// </summary>
	protected static String sharedGetKey(Record[] records)
	{
		Record record = sharedGetRecord(records);

		// An empty or null array gives a null key rather than an exception.
		if (record == null)
			return null;
		else
			return convertRecordToKey(record);
	}

	/// <summary>
	/// Converts an array of Record objects to an array of Record keys.
	/// </summary>
	protected static String[] sharedGetKeys(Record[] records) throws ClassNotFoundException
	{
		Record[] recordArray = sharedGetRecords(records);

		// A null array stays null. Elements must be non-null, because each one is read through
		// getKey.
		if (recordArray == null)
			return null;

		ArrayList<String> keyList = new ArrayList<String>();

		for (Record record : recordArray)
		{
			keyList.add(convertRecordToKey(record));
		}

		// The result's element type is resolved at run time from decodeString. If that class
		// cannot be loaded, ClassNotFoundException is thrown.
		return (String[])keyList.toArray((Object[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0));
	}

	protected static Record sharedGetRecord( Record[] array)
	{
		return (array == null || ArrayUtil.lengthOf( array) == 0 ? null : array[ 0 ]);
	}

	public static Record[] sharedGetRecords(Record[] array)
	{ /* no conversion required */
		return array;
	}

	public static String[] sharedSetChannel( String value, boolean validate) throws ClassNotFoundException
	{
		try
		{
			// A null channel gives null without validation, even when validate is true.
			if (value == null)
				return null;

			Holder<String> holder = new Holder<String>(null);
			// Validation always runs; its result only matters when validate is true.
			boolean isValid = validateChannel(value, holder);
			String errorMessage = holder.getValue();

			if (validate && !isValid)
				throw new Exception(StringUtils.format("Invalid channel. {0}", errorMessage));

			// Builds a one-element array whose element type is resolved at run time.
			String[] channels = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), new int[]{ 1 });
			channels[0] = value;
			return channels;
		}
		catch( Throwable t)
		{
			// The checked Exception thrown above leaves this method undeclared through rethrow.
			throw rethrow( t);
		}
	}

	public static String[] sharedSetChannel( String value) throws ClassNotFoundException
	{
		return sharedSetChannel( value, true);
	}

	public static  String[] sharedSetChannels( String[] value, boolean validate) throws Exception
	{
		// Returns the same array instance that was passed in. With validate true, a null element
		// fails with "Channel is null."
		if (value != null)
		{
			for (String channel : value)
			{
				Holder<String> holder = new Holder<String>(null);
				boolean isValid = validateChannel(channel, holder);
				String errorMessage = holder.getValue();

				if (validate && !isValid)
					throw new Exception(StringUtils.format("Invalid channel. {0}", errorMessage));
			}
		}

		return value;
	}

	public static String[] sharedSetChannels( String[] value) throws Exception
	{
		return sharedSetChannels( value, true);
	}

	/// <summary>
	/// Converts a key to a single-record array, validating the record.
	/// </summary>
	protected static Record[] sharedSetKey(String value, boolean validate) throws Exception
	{
		// Null is handled first, because the Record constructor throws on a null key. An empty key
		// builds a Record but fails validation.
		if (value == null)
			return null;
		else
		{
			Record record = convertKeyToRecord(value);
			Holder<String> holder = new Holder<String>(null);
			boolean isValid = validateRecord(record, holder);
			String errorMessage = holder.getValue();

			if (validate && !isValid)
			{
			throw new Exception(StringUtils.format("Invalid record. {0}", errorMessage));
			}

			return new Record[]{ record };
		}
	}

	/// <summary>
	/// Converts a key to a single-record array, validating the record.
	/// </summary>
	protected static Record[] sharedSetKey(String value) throws Exception
	{
		return sharedSetKey(value, true);
	}

	/// <summary>
	/// Converts an array of keys to an array of records, validating each record.
	/// </summary>
	protected static Record[] sharedSetKeys(String[] value) throws Exception
	{
		return sharedSetKeys(value, true);
	}

	/// <summary>
	/// Converts an array of keys to an array of records, validating each record.
	/// </summary>
	protected static Record[] sharedSetKeys(String[] value, boolean validate) throws Exception
	{
		if (value == null)
			return null;

		ArrayList<Record> result = new ArrayList<Record>();

		for (String key : value)
		{
			// A null key throws from the Record constructor even when validate is false.
			Record record = convertKeyToRecord(key);
			Holder<String> holder = new Holder<String>(null);
			boolean isValid = validateRecord(record, holder);
			String errorMessage = holder.getValue();

			if (validate && !isValid)
				throw new Exception(StringUtils.format("Invalid record. {0}", errorMessage));

			result.add(record);
		}

		// Returns a new array holding the records in key order.
		return result.toArray(new Record[0]);
	}

	protected static Record[] sharedSetRecord( Record value, boolean validate) throws Exception
	{
		Holder<String> holder = new Holder<String>(null);
		// With validate false, a null record is wrapped as a one-element array holding null.
		boolean isValid = validateRecord( value, holder);
		String errorMessage = holder.getValue();

		if ( validate && !isValid )
		{
			throw new Exception(StringUtils.format("Invalid record. {0}", errorMessage));
		}

		return new Record[]{ value };
	}

	protected static Record[] sharedSetRecord( Record value) throws Exception
	{
		return sharedSetRecord( value, true);
	}

	public static Record[] sharedSetRecords( Record[] value, boolean validate)
	{
		try
		{
			if ( value != null )
			{
				for( Record record : value )
				{
					Holder<String> holder = new Holder<String>(null);
					boolean isValid = validateRecord( record, holder);
					String errorMessage = holder.getValue();

					if ( validate && !isValid )
					{
						throw new Exception(StringUtils.format("Invalid record. {0}", errorMessage));
					}
				}
			}

			// Returns the same array instance; the loop only checks elements and copies nothing.
			return value;
		}
		catch( Throwable t)
		{
			throw rethrow( t);
		}
	}

	public static Record[] sharedSetRecords( Record[] value)
	{
		return sharedSetRecords(value, true);
	}

	/// <summary>
	/// Validates a channel; the error message, if any, is set on the holder.
	/// </summary>
	public static boolean validateChannel(String channel, Holder<String> outError)
	{
		// Checks run in a fixed order and the first failure sets the message. For example, "a*"
		// reports the missing slash, not the asterisk.
		if (channel == null)
		{
			outError.setValue("Channel is null.");
			return false;
		}

		if (!StringUtils.startsWith2(channel, "/", StringComparison.Ordinal))
		{
			outError.setValue("Channel must start with a forward-slash (/).");
			return false;
		}

		if (StringUtils.indexOf3(channel, "*", StringComparison.Ordinal) >= 0)
		{
			outError.setValue("Channel may not contain asterisks (*).");
			return false;
		}

		if (ChannelUtils.isReserved(channel))
		{
			outError.setValue("Channel is reserved.");
			return false;
		}

		// Clears the holder on success so a message left by an earlier call is not reported.
		outError.setValue(null);

		return true;
	}

	public static boolean validateRecord( Record record, Holder<String> outError)
	{
		if ( record == null )
		{
			outError.setValue( "Record is null." );
			return false;
		}

		// An empty key is rejected here even though the Record constructor accepts it.
		if ( StringUtils.isNullOrEmpty( record.getKey()) )
		{
			outError.setValue( "Key is null or empty." );
			return false;
		}

		outError.setValue( null );

		return true;
	}

    private static final byte[] encodedBytes = {39, -90, 46, 3, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};

    private static int decodeKey = 206;

    // Decodes an encoded string from the byte table.
    private static String decodeString(int index, int offset, int seed)
    {
        int position = 0;
        byte[] source = encodedBytes;
        int current = 106 - seed * 2;
        int cursor = 3 - offset * 3;
        // The result is index * 2 + 16 bytes long; with index 0 that is 16.
        int length = index * 2 + 16;
        byte[] result = new byte[length];
        int last = length - 1;
        if (source == null)
        {
            current = current + -cursor + 2;
        }
        while (true)
        {
            cursor++;
            result[position] = (byte) current;
            if (position++ == last)
            {
                // String(byte[], int) maps each byte to a char whose high byte is 0.
                return new String(result, 0);
            }
            current = current + -source[cursor] + 2;
        }
    }

	// Throws the given throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is unchecked, so any Throwable is thrown unchanged. The return type lets
		// callers write "throw rethrow(t)" so every path ends in a throw.
		throw (T) thrown;
	}

}
