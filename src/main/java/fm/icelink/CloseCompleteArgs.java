package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the link close event.
 * 
 */
public class CloseCompleteArgs extends StateBase
{
	/** @cond PRIVATE */
	private Exception _exception;
	/** @endcond */
	/// <summary>
	/// The exception that occurred.
	/// </summary>
	public Exception getException()
	{
		// Stays null unless set.
		return _exception;
	}
	/** @cond PRIVATE */
	void setException(Exception value)
	{
		// Setters are package-private, so only fm.icelink fills this result and callers can only
		// read it.
		_exception = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private Link _link;
	/** @endcond */
	/// <summary>
	/// The link that was closed.
	/// </summary>
	public Link getLink()
	{
		return _link;
	}
	/** @cond PRIVATE */
	void setLink(Link value)
	{
		_link = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private String _reason;
	/** @endcond */
	/// <summary>
	/// The reason the link close was requested.
	/// </summary>
	public String getReason()
	{
		return _reason;
	}
	/** @cond PRIVATE */
	void setReason(String value)
	{
		// Holds the reason that was given for the close request, which may be null.
		_reason = value;
	}
	/** @endcond */

	/**
	 * Deserialize the CloseCompleteArgs from JSON text.
	 *
	 * @param json The JSON text representing a CloseCompleteArgs object.
	 *
	 * @return The CloseCompleteArgs object.
	 */
	public static CloseCompleteArgs fromJson(String json)
	{
		return Serializer.deserializeCloseCompleteArgs(json);
	}

	/**
	 * Serialize the CloseCompleteArgs to JSON text.
	 *
	 * @return The JSON text representing the CloseCompleteArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CloseCompleteArgs.toJson(this);
	}

	/**
	 * Serialize the CloseCompleteArgs to JSON text.
	 *
	 * @param obj The CloseCompleteArgs object to serialize.
	 *
	 * @return The JSON text representing the CloseCompleteArgs object.
	 */
	public static String toJson(CloseCompleteArgs obj)
	{
		return Serializer.serializeCloseCompleteArgs(obj);
	}
}
