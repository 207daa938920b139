/*
 * Holds the settings for a conference subscription: channel names, a tag stored as a JSON
 * extension value under "fm.tag", and join, attach and detach callbacks. Channel values pass
 * through the library's shared setters, which can throw, so both constructors can fail with those
 * exceptions. The join callback has a getter but no setter and no initializer, so it reads as
 * null.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Extensible;

public class ConferenceConfig extends ExtensibleBase
{
	
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(channels);
	}
	public String[] channels;
	
	public SingleAction<UnsubscribeCompleteArgs> getJoinCallback()
	{
		return joinCallback;
	}
	private fm.SingleAction<UnsubscribeCompleteArgs> joinCallback;
	
	public SingleAction<DetachArgs> getDetachCallback()
	{
		return detachCallback;
	}
	private fm.SingleAction<DetachArgs> detachCallback;
	
	public SingleAction<AttachSuccessArgs> getAttachCallback()
	{
		return attachCallback;
	}
	private fm.SingleAction<AttachSuccessArgs> attachCallback;
	
	public String getTag()
	{
		// A missing or null stored tag reads back as StringUtils.defaultText. The value is
		// deserialized twice.
		return JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) != null ? JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) : StringUtils.defaultText;
	}
	
	/**
	 * Replaces the whole channel array with the result of the shared single-channel setter.
	 */
	public void setChannel(String value) throws ClassNotFoundException
	{
		this.channels = fm.websync.Extensible.sharedSetChannel(value);
	}
	
	public void setChannels(String[] value) throws Exception
	{
		this.channels = fm.websync.Extensible.sharedSetChannels(value);
	}
	
	public void setDetachCallback(SingleAction<DetachArgs> value)
	{
		this.detachCallback = value;
	}
	
	public void setAttachCallback(SingleAction<AttachSuccessArgs> value)
	{
		this.attachCallback = value;
	}
	
	public void setTag(String value)
	{
		// A null tag is stored as StringUtils.defaultText, so null round-trips to the fallback.
		super.setExtensionValueJson("fm.tag", JsonUtil.toJsonString(value != null ? value : StringUtils.defaultText), false);
	}
	
	public ConferenceConfig(String channel) throws ClassNotFoundException
	{
		super();
		this.setChannel(channel);
	}
	
	/**
	 * Channels are set before the tag, so an exception from setChannels propagates before any tag
	 * is stored.
	 */
	public ConferenceConfig(String[] channels, String tag) throws Exception
	{
		super();
		this.setChannels(channels);
		this.setTag(tag);
	}

}
