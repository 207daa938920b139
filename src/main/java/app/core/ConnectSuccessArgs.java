/*
 * Connect success arguments that carry an enabled flag and a connection type. The type stays long
 * polling until setConnectionType changes it.
 */
package app.core;

import fm.websync.BaseSuccessArgs;
import fm.websync.ConnectionType;

public class ConnectSuccessArgs extends BaseSuccessArgs
{
	private boolean enabled;
	private ConnectionType connectionType = ConnectionType.LongPolling;
	
	public void setConnectionType(ConnectionType type)
	{
		connectionType = type;
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
}
