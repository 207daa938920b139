/*
 * Abstract holder of WebSocket connection settings: the target url, a timeout, arbitrary user data
 * and five callbacks for open, message, close, error and status events, each typed by its own
 * argument class. The constructor rewrites an http or https scheme to ws or wss; setUrl stores any
 * later value unchanged.
 */
package app.core;

import fm.SingleAction;

public abstract class WebSocketOptions
{
	/**
	 * All five callbacks start null until their setters run, so code reading them must check
	 * before invoking.
	 */
	private SingleAction<ErrorArgs> onOpen;

	public SingleAction<ErrorArgs> getOnOpen()
	{
		return this.onOpen;
	}

	private SingleAction<HandlerHolder> onMessage;

	public SingleAction<HandlerHolder> getOnMessage()
	{
		return this.onMessage;
	}

	private SingleAction<RelayMessage> onClose;

	public SingleAction<RelayMessage> getOnClose()
	{
		return this.onClose;
	}

	private SingleAction<RelayEvent> onError;

	public SingleAction<RelayEvent> getOnError()
	{
		return this.onError;
	}

	private SingleAction<ExchangeResult> onStatus;

	public SingleAction<ExchangeResult> getOnStatus()
	{
		return this.onStatus;
	}

	private String url;

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Starts at 0 until setTimeout is called; no unit is fixed here.
	 */
	private int timeout;

	public int getTimeout()
	{
		return this.timeout;
	}

	public void setTimeout(int value)
	{
		this.timeout = value;
	}

	public void setOnOpen(SingleAction<ErrorArgs> value)
	{
		this.onOpen = value;
	}

	public void setOnMessage(SingleAction<HandlerHolder> value)
	{
		this.onMessage = value;
	}

	public void setOnClose(SingleAction<RelayMessage> value)
	{
		this.onClose = value;
	}

	public void setOnError(SingleAction<RelayEvent> value)
	{
		this.onError = value;
	}

	public void setOnStatus(SingleAction<ExchangeResult> value)
	{
		this.onStatus = value;
	}

	private Object userData;

	public Object getUserData()
	{
		return this.userData;
	}

	public void setUserData(Object value)
	{
		this.userData = value;
	}

	public void setUrl(String value)
	{
		this.url = value;
	}

	public WebSocketOptions(String url)
	{
		super();
		this.setUrl(url.replaceFirst("^https://", "wss://").replaceFirst("^http://", "ws://"));
	}
}
