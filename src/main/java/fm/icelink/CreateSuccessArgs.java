package fm.icelink;

import app.core.StateBase;

/**
 * Arguments for the link open success event.
 * 
 */
public class CreateSuccessArgs extends StateBase
{
	/** @cond PRIVATE */
	private Link _link;
	/** @endcond */
	/// <summary>
	/// The link that was opened.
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
	
	/** @cond PRIVATE */
	private OfferAnswer _offerAnswer;
	/** @endcond */
	/// <summary>
	/// The offer or answer for the opened link.
	/// </summary>
	public OfferAnswer getOfferAnswer()
	{
		// Holds the offer or answer produced when the link opened, which is separate from the link
		// itself.
		return _offerAnswer;
	}
	/** @cond PRIVATE */
	void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}
	/** @endcond */

	/**
	 * Deserialize the CreateSuccessArgs from JSON text.
	 *
	 * @param json The JSON text representing a CreateSuccessArgs object.
	 *
	 * @return The CreateSuccessArgs object.
	 */
	public static CreateSuccessArgs fromJson(String json)
	{
		return Serializer.deserializeCreateSuccessArgs(json);
	}

	/**
	 * Serialize the CreateSuccessArgs to JSON text.
	 *
	 * @return The JSON text representing the CreateSuccessArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CreateSuccessArgs.toJson(this);
	}

	/**
	 * Serialize the CreateSuccessArgs to JSON text.
	 *
	 * @param obj The CreateSuccessArgs object to serialize.
	 *
	 * @return The JSON text representing the CreateSuccessArgs object.
	 */
	public static String toJson(CreateSuccessArgs obj)
	{
		return Serializer.serializeCreateSuccessArgs(obj);
	}
}
