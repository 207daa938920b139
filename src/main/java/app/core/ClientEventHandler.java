package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class ClientEventHandler extends SingleAction
{
	
	public ClientEventHandler(Client localClient, Client remoteClient)
	{
		super();
		this.localClient = localClient;
		this.remoteClient = remoteClient;
	}
	
	final Client localClient;
	
	final Client remoteClient;
	
	@Override
	public void invoke(Object args)
	{
		handleResult((ClientEventArgs)args);
	}
	
	/**
	 * Passes the event to Client.processHandshakeResponse with remoteClient. Exceptions are swallowed. A wrong argument
	 * type fails before the try.
	 */
	public void handleResult(ClientEventArgs ev)
	{
		try {
			Client.processHandshakeResponse(this.remoteClient, ev);
		}
		catch (Exception ex) {
		}
	}

}
