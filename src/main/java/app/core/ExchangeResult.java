/*
 * State object recording an exchange's request kind, response and error; only the error has a
 * getter here, the other two only setters.
 */
package app.core;

public class ExchangeResult extends StateBase
{
	private Exception error;

	public Exception getError()
	{
		return this.error;
	}

	public void setError(Exception value)
	{
		this.error = value;
	}

	private ExchangeResponse response;

	public void setResponse(ExchangeResponse value)
	{
		this.response = value;
	}

	private ActionKind request;

	public void setRequest(ActionKind value)
	{
		this.request = value;
	}
}
