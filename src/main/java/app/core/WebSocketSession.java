package app.core;

import fm.SingleAction;

import java.util.HashMap;

/**
 * What a TcpConnection is opened with: the open timeout, extra headers for the HTTP upgrade and the
 * event callbacks. The request and response hooks are kept as given.
 */
public class WebSocketSession extends StateBase
{
	private int timeout;

	public int getTimeout()
	{
		return this.timeout;
	}

	public void setTimeout(int value)
	{
		this.timeout = value;
	}

	private HashMap<String, String> headers;

	public HashMap<String, String> getHeaders()
	{
		return this.headers;
	}

	public void setHeaders(HashMap<String, String> value)
	{
		this.headers = value;
	}

	private SingleAction<HandlerHolder> closeListener;

	public SingleAction<HandlerHolder> getCloseListener()
	{
		return this.closeListener;
	}

	public void setCloseListener(SingleAction<HandlerHolder> value)
	{
		this.closeListener = value;
	}

	private SingleAction<ErrorArgs> openListener;

	public SingleAction<ErrorArgs> getOpenListener()
	{
		return this.openListener;
	}

	public void setOpenListener(SingleAction<ErrorArgs> value)
	{
		this.openListener = value;
	}

	private SingleAction<LinkArgsWrapper> errorListener;

	public SingleAction<LinkArgsWrapper> getErrorListener()
	{
		return this.errorListener;
	}

	public void setErrorListener(SingleAction<LinkArgsWrapper> value)
	{
		this.errorListener = value;
	}

	private SingleAction<LinkEventArgs> messageListener;

	public SingleAction<LinkEventArgs> getMessageListener()
	{
		return this.messageListener;
	}

	public void setMessageListener(SingleAction<LinkEventArgs> value)
	{
		this.messageListener = value;
	}

	private SingleAction<RelayMessage> onClose;

	public void setOnClose(SingleAction<RelayMessage> value)
	{
		this.onClose = value;
	}

	private SingleAction<RelayEvent> onError;

	public void setOnError(SingleAction<RelayEvent> value)
	{
		this.onError = value;
	}

	private Object userData;

	public void setUserData(Object value)
	{
		this.userData = value;
	}
}
