package fm.icelink;

/**
 * Arguments passed to a link down event.
 */
public class LinkDownArgs extends BaseLinkArgs {
	/**
	 * Boolean flags default to false and the exception and reason to null until a setter runs, so
	 * getters report false or null for anything never set.
	 */
	private boolean _deadStreamDetected;
	private Exception _exception;
	private boolean _isSwitchingRoles;
	private boolean _newOfferReceived;
	private String _reason;
	private boolean _relayFailureDetected;
	private boolean _timedOut;

	/**
	 * Parses link down arguments from a JSON string.
	 * @param json A JSON string.
	 * @return Type arguments.
	 */
	public static LinkDownArgs fromJson(final String json) {
		// Parsing is handled entirely by Serializer; this method only forwards to it.
		return Serializer.deserializeLinkDownArgs(json);
	}

	/**
	 * An indicator as to whether a dead stream was the cause of the link down
	 * event.
	 * @return A declaration indicating whether a dead stream was detected.
	 */
	public boolean getDeadStreamDetected() {
		return _deadStreamDetected;
	}

	/**
	 * The exception that caused the failure.
	 * @return An exception.
	 */
	public Exception getException() {
		return _exception;
	}

	/**
	 * A value indicating whether the peers are switching roles.
	 * @return Switching roles = true, not switching roles = false.
	 */
	public boolean getIsSwitchingRoles() {
		return _isSwitchingRoles;
	}

	/**
	 * A value indicating whether a new offer was received.
	 * @return A declaration indicating whether a new offer was received.
	 */
	public boolean getNewOfferReceived() {
		return _newOfferReceived;
	}

	/**
	 * A value indicating why the link went down.
	 * @return A reason.
	 */
	public String getReason() {
		return _reason;
	}

	/**
	 * A value indicating whether a relay failure was detected.
	 * @return A value indicating whether a relay failure was detected.
	 */
	public boolean getRelayFailureDetected() {
		return _relayFailureDetected;
	}

	/**
	 * The link timed out.
	 * @return Timed out = true, did not time out = false.
	 */
	public boolean getTimedOut() {
		return _timedOut;
	}

	/**
	 * Setters are package-private, so handlers outside fm.icelink can read these values but not
	 * change them.
	 */
	void setDeadStreamDetected(final boolean value) {
		_deadStreamDetected = value;
	}

	void setException(final Exception value) {
		_exception = value;
	}

	void setIsSwitchingRoles(final boolean value) {
		_isSwitchingRoles = value;
	}

	void setNewOfferReceived(final boolean value) {
		_newOfferReceived = value;
	}

	void setReason(final String value) {
		_reason = value;
	}

	void setRelayFailureDetected(final boolean value) {
		_relayFailureDetected = value;
	}

	void setTimedOut(final boolean value) {
		_timedOut = value;
	}

	/**
	 * Converts the specified type arguments to a JSON string.
	 * @param linkDownArgs Type arguments.
	 * @return A JSON string.
	 */
	public static String toJson(final LinkDownArgs linkDownArgs) {
		return Serializer.serializeLinkDownArgs(linkDownArgs);
	}

	/**
	 * Converts the type arguments to a JSON string.
	 * @return A JSON string.
	 */
	public String toJson() {
		// Forwards to the static toJson so both forms produce the same JSON.
		return LinkDownArgs.toJson(this);
	}
}
