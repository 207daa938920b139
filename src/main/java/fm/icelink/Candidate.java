package fm.icelink;

import fm.NullableInteger;

import app.core.StringUtils;

/**
 * Represents a candidate described by an SDP candidate attribute.
 */
public class Candidate {

	/**
	 * Creates a candidate from its JSON representation.
	 */
	public static Candidate fromJson(String value) {
		return Serializer.deserializeCandidate(value);
	}

	/**
	 * Creates candidates from their JSON representation.
	 */
	public static Candidate[] fromJsonMultiple(String value) {
		return Serializer.deserializeCandidateArray(value);
	}

	/**
	 * This starts as an empty NullableInteger instead of null, so reading it before any set never
	 * returns null. The setter still accepts null.
	 */
	private fm.NullableInteger _sdpMediaIndex = new fm.NullableInteger();

	/**
	 * Gets the index of the media section the candidate belongs to.
	 */
	public fm.NullableInteger getSdpMediaIndex() {
		return _sdpMediaIndex;
	}

	/**
	 * Sets the index of the media section the candidate belongs to.
	 */
	public void setSdpMediaIndex(fm.NullableInteger value) {
		_sdpMediaIndex = value;
	}

	private String __sdpCandidateAttribute;

	/**
	 * Gets the SDP candidate attribute of the candidate.
	 */
	public String getSdpCandidateAttribute() {
		return __sdpCandidateAttribute;
	}

	/**
	 * Sets the SDP candidate attribute of the candidate.
	 */
	public void setSdpCandidateAttribute(String value) {
		// The stored attribute always begins with "a=" once set. For example, "candidate:1 1 udp
		// ..." is stored as "a=candidate:1 1 udp ...". A null value throws NullPointerException
		// here.
		__sdpCandidateAttribute = !value.startsWith("a=") ? StringUtils.concat("a=", value) : value;
	}

	/**
	 * Gets the type of the candidate based on the SDP candidate attribute.
	 */
	public CandidateType getType() {
		// Checks run in order host, then srflx or prflx, then relay, and the first substring match
		// wins. srflx and prflx both map to Public.
		String sdpCandidateAttribute = this.getSdpCandidateAttribute();
		if (sdpCandidateAttribute != null) {
			if (StringUtils.indexOf2(sdpCandidateAttribute, "typ host") >= 0) {
				return CandidateType.Private;
			}
			else if (StringUtils.indexOf2(sdpCandidateAttribute, "typ srflx") >= 0 || StringUtils.indexOf2(sdpCandidateAttribute, "typ prflx") >= 0) {
				return CandidateType.Public;
			}
			else if (StringUtils.indexOf2(sdpCandidateAttribute, "typ relay") >= 0) {
				return CandidateType.Relay;
			}
		}

		// Private is also the result when the attribute was never set or names no known type, so
		// Private does not prove the attribute contains "typ host".
		return CandidateType.Private;
	}

	/**
	 * Creates a mode from its JSON representation.
	 */
	public static CandidateMode modeFromJson(String value) throws Exception {
		return Serializer.deserializeCandidateMode(value);
	}

	/**
	 * Creates modes from their JSON representation.
	 */
	public static CandidateMode[] modesFromJsonMultiple(String value) throws Exception {
		return Serializer.deserializeCandidateModeArray(value);
	}

	/**
	 * Gets a JSON representation of the modes.
	 */
	public static String modesToJsonMultiple(CandidateMode[] value) throws ClassNotFoundException {
		return Serializer.serializeCandidateModeArray(value);
	}

	/**
	 * Gets a JSON representation of the mode.
	 */
	public static String modeToJson(CandidateMode value) {
		return Serializer.serializeCandidateMode(value);
	}

	/**
	 * Gets a JSON representation of the candidate.
	 */
	public String toJson() {
		// The instance form routes through the static overload so both share one serialization
		// path.
		return Candidate.toJson(this);
	}

	/**
	 * Gets a JSON representation of the candidate.
	 * @param candidate The candidate.
	 */
	public static String toJson(Candidate candidate) {
		return Serializer.serializeCandidate(candidate);
	}

	/**
	 * Gets a JSON representation of the candidates.
	 * @param candidates The candidates.
	 */
	public static String toJsonMultiple(Candidate[] candidates) throws ClassNotFoundException {
		return Serializer.serializeCandidateArray(candidates);
	}

	/**
	 * Creates a type from its JSON representation.
	 */
	public static CandidateType typeFromJson(String value) throws Exception {
		return Serializer.deserializeCandidateType(value);
	}

	/**
	 * Creates types from their JSON representation.
	 */
	public static CandidateType[] typesFromJsonMultiple(String value) throws Exception {
		return Serializer.deserializeCandidateTypeArray(value);
	}

	/**
	 * Gets a JSON representation of the types.
	 */
	public static String typesToJsonMultiple(CandidateType[] value) throws ClassNotFoundException {
		return Serializer.serializeCandidateTypeArray(value);
	}

	/**
	 * Gets a JSON representation of the type.
	 */
	public static String typeToJson(CandidateType value) {
		return Serializer.serializeCandidateType(value);
	}
}
