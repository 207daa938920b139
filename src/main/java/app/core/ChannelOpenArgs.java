/*
 * Result type used for channel open callbacks; adds nothing further.
 */
package app.core;

public class ChannelOpenArgs extends ResultBase {
}
