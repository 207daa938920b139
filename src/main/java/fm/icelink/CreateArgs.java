package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * Arguments for a create link request.
 * 
 */
public class CreateArgs extends StateBase
{
	/** @cond PRIVATE */
	private SingleAction<CreateCompleteArgs> _onComplete;
	/** @endcond */
	/// <summary>
	/// The action to invoke when the link is completed.
	/// </summary>
	public SingleAction<CreateCompleteArgs> getOnComplete()
	{
		// Separate from onSuccess and onFailure. All three stay null unless set.
		return _onComplete;
	}
	/** @cond PRIVATE */
	public void setOnComplete(SingleAction<CreateCompleteArgs> value)
	{
		_onComplete = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private SingleAction<CreateFailureArgs> _onFailure;
	/** @endcond */
	/// <summary>
	/// The action to invoke when opening the link fails.
	/// </summary>
	public SingleAction<CreateFailureArgs> getOnFailure()
	{
		// Receives a CreateFailureArgs, which can carry a partially opened link as well as the
		// exception.
		return _onFailure;
	}
	/** @cond PRIVATE */
	public void setOnFailure(SingleAction<CreateFailureArgs> value)
	{
		_onFailure = value;
	}
	/** @endcond */
	
	/** @cond PRIVATE */
	private SingleAction<CreateSuccessArgs> _onSuccess;
	/** @endcond */
	/// <summary>
	/// The action to invoke when opening the link succeeds.
	/// </summary>
	public SingleAction<CreateSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}
	/** @cond PRIVATE */
	public void setOnSuccess(SingleAction<CreateSuccessArgs> value)
	{
		// Receives the opened link together with its offer or answer.
		_onSuccess = value;
	}
	/** @endcond */

	/**
	 * Deserialize the CreateArgs from JSON text.
	 *
	 * @param json The JSON text representing a CreateArgs object.
	 *
	 * @return The CreateArgs object.
	 */
	public static CreateArgs fromJson(String json)
	{
		// Parsing is done entirely by Serializer, and the result is whatever it returns.
		return Serializer.deserializeCreateArgs(json);
	}

	/**
	 * Serialize the CreateArgs to JSON text.
	 *
	 * @return The JSON text representing the CreateArgs object.
	 */
	public String toJson()
	{
		// Delegates to the static form so both ways of serializing give the same text.
		return CreateArgs.toJson(this);
	}

	/**
	 * Serialize the CreateArgs to JSON text.
	 *
	 * @param obj The CreateArgs object to serialize.
	 *
	 * @return The JSON text representing the CreateArgs object.
	 */
	public static String toJson(CreateArgs obj)
	{
		return Serializer.serializeCreateArgs(obj);
	}
}
