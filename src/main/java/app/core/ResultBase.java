package app.core;

/**
 * Base of the "complete" arguments, raised after the success or failure callback.
 */
public abstract class ResultBase extends BaseTransport {
}
