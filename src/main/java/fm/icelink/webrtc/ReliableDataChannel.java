package fm.icelink.webrtc;

import fm.SingleAction;
import fm.icelink.UnhandledExceptionArgs;

import app.core.DelegateUtils;
import app.core.ExceptionReporter;
import app.core.ParsedToken;

/**
 * Manages a reliable data channel peer connection.
 */
public class ReliableDataChannel
{
	private String _identifier;
	private String _label;
	private SingleAction<ReliableDataReceiveArgs> _onReceive;
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
	private String _subprotocol;
	private boolean _unordered;
	
	/**
	 * Adds a method to invoke when an unhandled exception occurs.
	 * @param value
	 * @return
	 */
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		// Handlers are merged, so several can be registered. The argument is returned so it can
		// later be passed to removeOnUnhandledException.
		_onUnhandledException = DelegateUtils.mergeDelegates(_onUnhandledException, value);
		return value;
	}
	
	/**
	 * Deserializes a json string into a reliable data channel.
	 * @param json
	 * @return
	 */
	public static ReliableDataChannel fromJson(String json)
	{
		return Serializer.deserializeReliableDataChannel(json);
	}
	
	/**
	 * Deserializes a json string into an array reliable data channels.
	 * @param json
	 * @return
	 */
	public static ReliableDataChannel[] fromJsonMultiple(String json)
	{
		return Serializer.deserializeReliableDataChannelArray(json);
	}
	
	
	/**
	 * A unique identifier for this reliable data channel.
	 * @return
	 */
	String getIdentifier()
	{
		return _identifier;
	}
	
	/**
	 * The label of this reliable data channel.
	 * @return
	 */
	public String getLabel()
	{
		return _label;
	}
	
	/**
	 * A method to invoke when a message is received.
	 * @return
	 */
	public SingleAction<ReliableDataReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}
	
	/**
	 * The reliable data subprotocol.
	 * @return
	 */
	public String getSubprotocol()
	{
		return _subprotocol;
	}
	
	/**
	 * A value indicating whether messages may be delivered out of order.
	 * @return
	 */
	public boolean getUnordered()
	{
		return _unordered;
	}
	
	/**
	 * With no receive handler set, the message is dropped without notice.
	 */
	void raiseOnReceive(ReliableDataReceiveArgs args)
	{
		SingleAction<ReliableDataReceiveArgs> onReceive = getOnReceive();
		
		if (onReceive != null)
		{
			try
			{
				// An exception from the receive handler goes to the unhandled-exception handlers
				// first. It is reported globally only if none of them marks it handled.
				onReceive.invoke(args);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "ReliableDataChannel -> OnReceive");
				}
			}
		}
	}
	
	private boolean raiseUnhandledException(Exception ex)
	{
		// The field is read once, so the null check and the invoke use the same delegate even if a
		// handler is removed in between.
		SingleAction<UnhandledExceptionArgs> unhandledException = _onUnhandledException;
		
		if (unhandledException != null)
		{
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(ex);
			
			try
			{
				unhandledException.invoke(args);
			}
			catch (Exception inner)
			{
				// An exception thrown by the handler itself is reported, and the handled flag is
				// still read afterwards.
				ExceptionReporter.reportUnhandled(inner, "ReliableDataChannel -> OnUnhandledException");
			}
			
			// True only if a handler set the handled flag on args.
			return args.getHandled();
		}
		
		return false;
	}
	
	/**
	 * An endpoint sending and receiving data over a peer connection.
	 * @param unordered
	 * @param label
	 * @param subprotocol
	 */
	public ReliableDataChannel(boolean unordered, String label, String subprotocol)
	{
		setUnordered(unordered);
		setLabel(label);
		setSubprotocol(subprotocol);
		// Each new channel gets a freshly generated identifier. setIdentifier is package-private,
		// so only this package can replace it.
		setIdentifier(ParsedToken.generate().toString());
	}
	
	/**
	 * Removes a method to invoke when an unhandled exception occurs.
	 * @param value
	 */
	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		// Removes only the given handler and leaves the others merged.
		_onUnhandledException = DelegateUtils.splitDelegates(_onUnhandledException, value);
	}
	
	/**
	 * A unique identifier for this reliable data channel.
	 * @param identifier
	 */
	void setIdentifier(String identifier)
	{
		_identifier = identifier;
	}
	
	/**
	 * The label of this reliable data channel.
	 * @param label
	 */
	public void setLabel(String label)
	{
		_label = label;
	}
	
	/**
	 * A method to invoke when a message is received.
	 * @param onReceive
	 */
	public void setOnReceive(SingleAction<ReliableDataReceiveArgs> onReceive)
	{
		_onReceive = onReceive;
	}
	
	/**
	 * The reliable data subprotocol.
	 * @param subprotocol
	 */
	public void setSubprotocol(String subprotocol)
	{
		_subprotocol = subprotocol;
	}
	
	/**
	 * A value indicating whether messages may be delivered out of order.
	 * @param unordered
	 */
	public void setUnordered(boolean unordered)
	{
		_unordered = unordered;
	}
	
	/**
	 * Serializes this reliable data channel to a json string.
	 * @return
	 */
	public String toJson()
	{
		return toJson(this);
	}
	
	/**
	 * Serializes a reliable data channel to a json string.
	 * @param reliableDataChannel
	 * @return
	 */
	public static String toJson(ReliableDataChannel reliableDataChannel)
	{
		return Serializer.serializeReliableDataChannel(reliableDataChannel);
	}
	
	/**
	 * Serializes an array reliable data channels to a json string.
	 * @param reliableDataChannels
	 * @return
	 * @throws ClassNotFoundException 
	 */
	public static String toJsonMultiple(ReliableDataChannel[] reliableDataChannels) throws ClassNotFoundException
	{
		return Serializer.serializeReliableDataChannelArray(reliableDataChannels);
	}
}
