/*
 * Result type for channel errors; adds nothing to ResultBase.
 */
package app.core;

public class ChannelErrorArgs extends ResultBase {	
}
