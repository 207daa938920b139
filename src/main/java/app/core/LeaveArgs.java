package app.core;

/**
 * Arguments of the chat leave's complete callback.
 */
public class LeaveArgs extends ResultBase {
}
