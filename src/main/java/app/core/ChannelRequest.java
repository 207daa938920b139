/*
 * Describes a request on a named channel with a JSON payload and a tag, and validates the channel
 * and JSON when they are set. The payload is held either as text or as raw bytes. getJson turns
 * bytes into a Base64 JSON string on first use and caches the result. The tag is kept as a JSON
 * extension value on the base class.
 */
package app.core;

import fm.Holder;
import fm.SingleAction;
import fm.websync.Extensible;

public class ChannelRequest extends ExtensibleBase {

	public String channel;	
	public byte[] jsonBytes;	
	public String json;
	private SingleAction<ChannelOpenArgs> onOpen;
	private SingleAction<ChannelFailureArgs> onFailure;
	private SingleAction<PublishSuccessArgs> onSuccess;
	
	public String getChannel() {
		return channel;
	}
	
	public String getJson() {
		String j = this.json;
		byte[] b = this.jsonBytes;
		// Text takes priority over bytes when both are present.
		if (j != null)
			return j;
		else if (b != null)
		{
			// Bytes become a Base64 string and then a JSON string literal. The result is cached in
			// json, so later calls skip this work.
			String c = Base64Codec.encode(b);
			j = JsonUtil.toJsonString(c);
			this.json = j;
			return j;
		}
		return null;
	}
	
	public SingleAction<ChannelOpenArgs> getOnOpen() { return this.onOpen; }
	public SingleAction<ChannelFailureArgs> getOnFailure() { return this.onFailure; }
	public SingleAction<PublishSuccessArgs> getOnSuccess() { return this.onSuccess; }

	public ChannelRequest(String channel, String json, String tag) {
		setChannel(channel);
		setJson(json);
		setTag(tag);
	}
	
	public void setChannel(String value)  {
		try {
			Holder error = new Holder(null);
			// The validator reports its reason through the holder, and that reason is put into the
			// exception message.
			boolean valid = Extensible.validateChannel(value, error);
			Object errorValue = error.getValue();
			if (!valid)
				throw new Exception(StringUtils.format("Invalid channel. {0}", errorValue));
			this.channel = value;
		}
		catch (Throwable ex) {
			// Rethrows the original exception unchecked, so callers see the plain Exception from
			// above rather than a wrapper.
			throw sneakyThrow(ex);
		}
	}
	
	public void setJson(String value)  {
		try {
			// Null is accepted and clears the text. Setting text also drops any bytes, so getJson
			// cannot return an old encoding.
			if (value != null && !JsonUtil.parseJson(value))
				throw new Exception("The value is not valid JSON.");
			this.json = value;
			this.jsonBytes = null;
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public void setTag(String value) {
		
		java.lang.String jsonValue = JsonUtil.toJsonString(value);
		super.setExtensionValueJson("fm.tag",jsonValue,false);		
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
