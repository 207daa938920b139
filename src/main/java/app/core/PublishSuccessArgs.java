package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success details for a publish: channel, tag and raw data.
 */
public class PublishSuccessArgs extends BaseSuccessArgs { 
	
	public String channel;	 
	public String tag;	 	
	public byte[] data;
}
