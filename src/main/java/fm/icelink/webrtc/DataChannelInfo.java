package fm.icelink.webrtc;

import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

import app.core.DelegateUtils;
import app.core.ExceptionReporter;
import app.core.IntegerFormatter;
import app.core.StringParser;
import app.core.SyncRandom;

public class DataChannelInfo
{
	private long _synchronizationSource;
	private String _cname;
	private String _label;
	private SingleAction<DataChannelReceiveArgs> _onReceive;

	/**
	* <p>
	* Adds an event handler for the OnUnhandledException event.
	* </p>
	*/

	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		_onUnhandledException = DelegateUtils.mergeDelegates(_onUnhandledException, value);
		return value;
	}

	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

	public DataChannelInfo(String label)
	{
		this();
		this.setLabel(label);
	}

	/**
	 * SSRC parts: 256^3*[0,127] + 256^2*[0,255] + 256*[0,255] + [0,255]. The maximum is 2130706432
	 * + 16711680 + 65280 + 255 = 2147483647, so the int sum never overflows and is never negative.
	 */
	DataChannelInfo()
	{
		int clientPart2 = 256 * 256 * 256 * SyncRandom.nextIntBelow(128);
		int clientPart3 = 256 * 256 * SyncRandom.nextIntBelow(256);
		int clientPart4 = SyncRandom.nextIntBelow(256) * 256;
		int clientPart5 = SyncRandom.nextIntBelow(256);
		this.setSynchronizationSource(StringParser.parseLong(IntegerFormatter.integerToString(clientPart2 + clientPart3 + clientPart4 + clientPart5)));
		// A fresh random CNAME is drawn for every instance.
		this.setCname(SyncRandom.nextString(16));
	}

	/**
	* <p>
	* Converts the specified JSON string into a data-channel information instance.
	* </p>
	* @param dataChannelInfoData The JSON string to convert.
	* @return The data-channel information instance.
	*/

	public static DataChannelInfo fromJson(String dataChannelInfoData)
	{
		return Serializer.deserializeDataChannelInfo(dataChannelInfoData);
	}

	/**
	* <p>
	* Converts the specified JSON string into an array of data-channel information instances.
	* </p>
	* @param dataChannelInfosData The JSON string to convert.
	* @return The array of data-channel information instances.
	*/

	public static DataChannelInfo[] fromJsonMultiple(String dataChannelInfosData)
	{
		return Serializer.deserializeDataChannelInfoArray(dataChannelInfosData);
	}

	/**
	* <p>
	* The Canonical Name (CNAME) used in the RTCP source description (SDES), which is associated with the synchronization source (SSRC).
	* </p>
	*/

	public String getCname()
	{
		return _cname;
	}

	/**
	* <p>
	* The label associated with the data channel.
	* </p>
	*/

	public String getLabel()
	{
		return _label;
	}

	/**
	* <p>
	* Fired on a message received over the data channel.
	* </p>
	*/

	public SingleAction<DataChannelReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}

	/**
	* <p>
	* The synchronization source (SSRC) of the data channel.
	* </p>
	*/

	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	/**
	 * Does nothing when no receive handler is set. Any exception raised while building the args or
	 * in the handler is caught here. It goes first to OnUnhandledException, and is reported
	 * directly only if no handler marks it handled.
	 */
	void raiseOnReceive(Link link, String data)
	{
		SingleAction<DataChannelReceiveArgs> onReceive = getOnReceive();
		if (onReceive != null)
		{
		    try
			{
				DataChannelReceiveArgs args = new DataChannelReceiveArgs();
				args.setLink(link);
				args.setConference(link.getConference());
				args.setChannelInfo(this);
				args.setData(data);
				args.setDynamicProperties(link.getDynamicProperties());
				onReceive.invoke(args);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (! handled)
				{
					// Report the exception directly when no handler took it.
					ExceptionReporter.reportUnhandled(ex, "DataChannelInfo -> OnReceive");
				}
			}
		}
	}

	/**
	 * Returns false when no handler is registered. A handler that throws is reported. Its Handled
	 * flag is still read afterwards, so setting it before throwing still counts.
	 */
	private boolean raiseUnhandledException(Exception ex)
	{
		boolean handled = false;

		// The field is read once, so a concurrent removal cannot null it between the check and the
		// call.
		SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
		if (onUnhandledException != null)
		{
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(ex);
			try
			{
				onUnhandledException.invoke(args);
			}
			catch (Exception ex2)
			{
				ExceptionReporter.reportUnhandled(ex2, "DataChannelInfo -> OnUnhandledException");
			}
			handled = args.getHandled();
		}

		return handled;
	}

	/**
	* <p>
	* Removes an event handler for the OnUnhandledException event.
	* </p>
	*/

	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		_onUnhandledException = DelegateUtils.splitDelegates(_onUnhandledException, value);
	}

	/**
	* <p>
	* Sets the Canonical Name (CNAME) used in the RTCP source description (SDES), which is associated with the synchronization source (SSRC).
	* </p>
	*/

	public void setCname(String value)
	{
		_cname = value;
	}

	/**
	* <p>
	* Sets the label associated with the data channel.
	* </p>
	*/

	public void setLabel(String value)
	{
		_label = value;
	}

	/**
	* <p>
	* Sets the handler invoked when the data channel receives data.
	* </p>
	*/

	public void setOnReceive(SingleAction<DataChannelReceiveArgs> value)
	{
		_onReceive = value;
	}

	/**
	* <p>
	* Sets the synchronization source (SSRC) of the data channel.
	* </p>
	*/

	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

	/**
	* <p>
	* Converts this data-channel information instance to a JSON string.
	* </p>
	* @return The JSON string representation of the input data-channel information instance.
	*/

	public String toJson()
	{
		return toJson(this);
	}

	/**
	* <p>
	* Converts the specified data-channel information instance to a JSON string.
	* </p>
	* @param dataChannelInfo The data-channel information instance to convert.
	* @return The JSON string representation of the input data-channel information instance.
	*/

	public static String toJson(DataChannelInfo dataChannelInfo)
	{
		return Serializer.serializeDataChannelInfo(dataChannelInfo);
	}

	/**
	* <p>
	* Converts the specified array of data-channel information instances into a JSON string.
	* </p>
	* @param dataChannelInfos The array of data-channel information instances to convert
	* @return The JSON string representation of the input data-channel information instances.
	*/

	public static String toJsonMultiple(DataChannelInfo[] dataChannelInfos) throws ClassNotFoundException
	{
		return Serializer.serializeDataChannelInfoArray(dataChannelInfos);
	}
}
