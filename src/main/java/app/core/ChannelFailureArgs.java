/*
 * Failure result carrying the channel, tag and raw data involved.
 */
package app.core;

public class ChannelFailureArgs extends ErrorResult {
	
	public String channel;
	public String tag;
	public byte[] data;
}
