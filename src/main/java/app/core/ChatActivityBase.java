package app.core;

import fm.SingleAction;

import java.util.HashMap;

/**
 * Bridges the handlers inherited from WebSocketOptions onto one TcpConnection. Only one
 * connectAsync request is tracked at a time, in owner.
 */
public class ChatActivityBase extends WebSocketOptions {
	private CallbackHolder owner;
	private TcpConnection writer;

	void dispatchOpenEvent(ErrorArgs args)
	{
		if (super.getOnOpen() != null)
		{
			super.getOnOpen().invoke(args);
		}
	}

	/**
	 * Forwards to the inherited onMessage handler. It does nothing when no handler is set.
	 */
	void dispatchCloseEvent(HandlerHolder handler)
	{
		if (super.getOnMessage() != null)
		{
			super.getOnMessage().invoke(handler);
		}
	}

	private TcpConnection getWriter()
	{
		return writer;
	}

	/**
	 * Errors while building or starting the session are logged, not thrown, so callers get no
	 * failure signal from this method.
	 */
	public void connect(HashMap<String, String> headers)
	{
		try
		{
			WebSocketSession webSocketSession;
			(webSocketSession = new WebSocketSession()).setTimeout(super.getTimeout());
			webSocketSession.setHeaders(headers);
			webSocketSession.setCloseListener(new CloseEventForwarder(this, this));
			webSocketSession.setOpenListener(new MessageEventForwarder(this, this));
			webSocketSession.setErrorListener(new ChatSignalHandler(this, this));
			// onClose and onError go straight to the session. The other four events route back
			// into this instance through forwarders.
			webSocketSession.setOnClose(super.getOnClose());
			webSocketSession.setOnError(super.getOnError());
			webSocketSession.setMessageListener(new ChatSignalHandlerB(this, this));
			webSocketSession.setUserData(super.getUserData());
			this.getWriter().connect(webSocketSession);
			return;
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not open WebSocket.", ex);
			return;
		}
	}

	/**
	 * Uses the state stored by the latest connectAsync. Before any connectAsync call, owner is
	 * null and this throws.
	 */
	void dispatchResponse(LinkEventArgs response)
	{
		DownloadResult downloadResult = new DownloadResult(owner.getTarget());
		downloadResult.setKey(response.getName());
		downloadResult.setData(response.getData());
		owner.getCallback().invoke(downloadResult);
	}

	public DownloadResult connectSync(ConnectionHandler httpOptions) throws Exception {
		throw new Exception("Synchronous WebSockets are not supported.");
	}

	/**
	 * owner is replaced on every call, so a response reaches only the most recent request's
	 * callback.
	 */
	public void connectAsync(ConnectionHandler options, SingleAction<DownloadResult> callback)
	{
		try
		{
			CallbackHolder asyncState;
			(asyncState = new CallbackHolder()).setTarget(options);
			asyncState.setCallback(callback);
			RequestData requestData = new RequestData();
			requestData.setName(asyncState.getTarget().getPlainBody());
			requestData.setData(asyncState.getTarget().getData());
			requestData.setTimeout(asyncState.getTarget().getTimeout());
			owner = asyncState;
			this.getWriter().send(requestData);
			return;
		}
		catch (Exception ex)
		{
			// A send failure is reported through the callback with status code 0, never thrown.
			DownloadResult downloadResult = new DownloadResult(options);
			downloadResult.setError(ex);
			downloadResult.setStatusCode(0);
			callback.invoke(downloadResult);
		}
	}

	private void setWriter(TcpConnection value)
	{
		writer = value;
	}

	public void close()
	{
		this.getWriter().close();
	}

	void dispatchFailure(LinkArgsWrapper state)
	{
		if (super.getOnStatus() != null)
		{
			super.getOnStatus().invoke(state);
		}
	}

	public ChatActivityBase(String url)
	{
		super(url);
		this.setWriter(new TcpConnection(super.getUrl()));
	}
}
