package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the link open complete event.
 * 
 */
public class CreateCompleteArgs extends StateBase
{
	/** @cond PRIVATE */
	private Link _link;
	/** @endcond */
	/// <summary>
	/// The link that was completed.
	/// </summary>
	public Link getLink()
	{
		// Stays null unless set.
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
	 * Deserialize the CreateCompleteArgs from JSON text.
	 *
	 * @param json The JSON text representing a CreateCompleteArgs object.
	 *
	 * @return The CreateCompleteArgs object.
	 */
	public static CreateCompleteArgs fromJson(String json)
	{
		return Serializer.deserializeCreateCompleteArgs(json);
	}

	/**
	 * Serialize the CreateCompleteArgs to JSON text.
	 *
	 * @return The JSON text representing the CreateCompleteArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CreateCompleteArgs.toJson(this);
	}

	/**
	 * Serialize the CreateCompleteArgs to JSON text.
	 *
	 * @param obj The CreateCompleteArgs object to serialize.
	 *
	 * @return The JSON text representing the CreateCompleteArgs object.
	 */
	public static String toJson(CreateCompleteArgs obj)
	{
		return Serializer.serializeCreateCompleteArgs(obj);
	}
}
