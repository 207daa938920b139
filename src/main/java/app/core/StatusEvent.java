package app.core;

/**
 * Arguments of a notify's complete callback.
 */
public class StatusEvent extends ResultBase {
}
