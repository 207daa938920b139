package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success details for a channel operation: channel, tag and raw data.
 */
public class ChannelSuccessArgs extends BaseSuccessArgs { 
	
	public String channel;	 
	public String tag;	 	
	public byte[] data;
}
