package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the link open failure event.
 * 
 */
public class CreateFailureArgs extends StateBase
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
		_exception = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private Link _link;
	/** @endcond */
	/// <summary>
	/// The link partially opened before an exception occurred.
	/// </summary>
	public Link getLink()
	{
		// May hold a link that opened only partway, so callers may still need to close it.
		return _link;
	}
	/** @cond PRIVATE */
	void setLink(Link value)
	{
		// Setters are package-private, so only fm.icelink fills this result.
		_link = value;
	}
	/** @endcond */

	/**
	 * Deserialize the CreateFailureArgs from JSON text.
	 *
	 * @param json The JSON text representing a CreateFailureArgs object.
	 *
	 * @return The CreateFailureArgs object.
	 */
	public static CreateFailureArgs fromJson(String json)
	{
		return Serializer.deserializeCreateFailureArgs(json);
	}

	/**
	 * Serialize the CreateFailureArgs to JSON text.
	 *
	 * @return The JSON text representing the CreateFailureArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CreateFailureArgs.toJson(this);
	}

	/**
	 * Serialize the CreateFailureArgs to JSON text.
	 *
	 * @param obj The CreateFailureArgs object to serialize.
	 *
	 * @return The JSON text representing the CreateFailureArgs object.
	 */
	public static String toJson(CreateFailureArgs obj)
	{
		return Serializer.serializeCreateFailureArgs(obj);
	}
}
