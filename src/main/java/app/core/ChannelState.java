/*
 * Mutable holder for a request payload, a timeout timer owner and a label; only the payload can be
 * read back through this class.
 */
package app.core;

import fm.TimeoutTimer;

public class ChannelState extends StateBase
{
	public RequestData getPayload()
	{
        return this.payload;
	}

	private RequestData payload;

    public void setOwner(final TimeoutTimer p)
    {
        this.owner = p;
    }

    private TimeoutTimer owner;

    public void setLabel(final String p)
    {
        this.label = p;
    }

    private String label;

    public void setPayload(final RequestData p)
    {
        this.payload = p;
    }
}
