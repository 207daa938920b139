package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * Arguments for a close link request.
 * 
 */
public class CloseArgs extends StateBase
{
	/** @cond PRIVATE */
	private SingleAction<CloseCompleteArgs> _onComplete;
	/** @endcond */
	/// <summary>
	/// The action to invoke when the link is closed.
	/// </summary>
	public SingleAction<CloseCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	/** @cond PRIVATE */
	public void setOnComplete(SingleAction<CloseCompleteArgs> value)
	{
		// Stays null unless set.
		_onComplete = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private String _reason;
	/** @endcond */
	/// <summary>
	/// The reason the link is closing.
	/// </summary>
	public String getReason()
	{
		return _reason;
	}
	/** @cond PRIVATE */
	public void setReason(String value)
	{
		_reason = value;
	}
	/** @endcond */
	
	/**
	 * Creates a new set of close link request arguments.
	 */
	public CloseArgs()
	{
		// Delegates with a null reason, so getReason returns null for a close created this way.
		this(null);
	}
	
	/**
	 * Creates a new set of close link request arguments.
	 * 
	 * @param reason The reason the link is closing.
	 */
	public CloseArgs(String reason)
	{
		setReason(reason);
	}
	
	/**
	 * Deserialize the CloseArgs from JSON text.
	 *
	 * @param json The JSON text representing a CloseArgs object.
	 *
	 * @return The CloseArgs object.
	 */
	public static CloseArgs fromJson(String json)
	{
		// Parsing is done entirely by Serializer, and the result is whatever it returns.
		return Serializer.deserializeCloseArgs(json);
	}

	/**
	 * Serialize the CloseArgs to JSON text.
	 *
	 * @return The JSON text representing the CloseArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CloseArgs.toJson(this);
	}

	/**
	 * Serialize the CloseArgs to JSON text.
	 *
	 * @param obj The CloseArgs object to serialize.
	 *
	 * @return The JSON text representing the CloseArgs object.
	 */
	public static String toJson(CloseArgs obj)
	{
		return Serializer.serializeCloseArgs(obj);
	}
}
