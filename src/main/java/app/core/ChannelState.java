package app.core;

public class ChannelState extends StateBase
{
	public SessionPayload getPayload()
	{
        return this.payload;
	}

	private SessionPayload payload;

    /**
     * owner and label only have setters here; payload is the only field read back.
     */
    public void setOwner(final SessionConfig p)
    {
        this.owner = p;
    }

    private SessionConfig owner;

    public void setLabel(final String p)
    {
        this.label = p;
    }

    private String label;

    public void setPayload(final SessionPayload p)
    {
        this.payload = p;
    }
}
