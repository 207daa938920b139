package app.core;

/**
 * Arguments of a failure of the connect loop (the stream) after a successful connect.
 */
public class StreamFailureArgs extends ErrorResult {
}
