package fm.icelink.webrtc;

import fm.SingleAction;

/**
 * Represents local stream start arguments.
 */
public class LocalStartArgs extends BaseMediaArgs {

/**
 * Creates an instance of LocalStartArgs from a JSON string.
 */
public static LocalStartArgs fromJson(String json) {
    // Parsing is delegated entirely to Serializer.
    return Serializer.deserializeLocalStartArgs(json);
}

/** @hide */
private SingleAction<LocalStartFailureArgs> _onFailure;
/**
 * Gets the delegate that is called when local starts fail.
 */
public SingleAction<LocalStartFailureArgs> getOnFailure() {
    // May be null, in which case LocalMediaStream reports start failures to no one.
    return _onFailure;
}

/** @hide */
private SingleAction<LocalStartSuccessArgs> _onSuccess;
/**
 * Gets the delegate that is called when local starts succeed.
 */
public SingleAction<LocalStartSuccessArgs> getOnSuccess() {
    return _onSuccess;
}

/**
 * Sets the delegate that is called when local starts fail.
 */
public void setOnFailure(SingleAction<LocalStartFailureArgs> value) {
    _onFailure = value;
}

/**
 * Sets the delegate that is called when local starts succeed.
 */
public void setOnSuccess(SingleAction<LocalStartSuccessArgs> value) {
    _onSuccess = value;
}

/**
 * Gets a JSON representation of the object.
 */
public String toJson() {
    // Delegates to the static overload so both forms serialize identically.
    return toJson(this);
}

/**
 * Gets a JSON representation of the specified object.
 */
public static String toJson(LocalStartArgs obj) {
    return Serializer.serializeLocalStartArgs(obj);
}

}
