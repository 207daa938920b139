package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * Represents the state associated with a request to send an SCTP message.
 */
public class SendSCTPArgs extends StateBase
{   

    /**
     * The constructor sets only stream, channel index and message. All three callbacks stay null
     * until set, and a null callback is skipped when raised.
     */
    private int _channelIndex;

    /**
     * The index of the SCTP channel to send the message on.
     */
    public int getChannelIndex()
    {
        return _channelIndex;   
    }

    private SCTPMessage _message;

    /**
     * The message to send.
     */
    public SCTPMessage getMessage()
    {
        return _message;   
    }

    private SingleAction<SendSCTPCompleteArgs> _onComplete;

    /**
     * Gets the callback which will be triggered when the send operation completes.
     */
    public SingleAction<SendSCTPCompleteArgs> getOnComplete()
    {
        return _onComplete;   
    }

    private SingleAction<SendSCTPFailureArgs> _onFailure;

    /**
     * Gets the callback which will be triggered when the send operation fails.
     */
    public SingleAction<SendSCTPFailureArgs> getOnFailure()
    {
        return _onFailure;   
    }

    private SingleAction<SendSCTPSuccessArgs> _onSuccess;

    /**
     * Gets the callback which will be triggered when the send operation succeeds.
     */
    public SingleAction<SendSCTPSuccessArgs> getOnSuccess()
    {
        return _onSuccess;   
    }

    private Stream _stream;

    /**
     * The stream to send the message on.
     */
    public Stream getStream()
    {
        return _stream;   
    }

    /**
     * Runs after every failure or success, even when neither handler is set, so an OnComplete
     * handler sees each send end exactly once.
     */
    private void raiseComplete(Conference conference, Link link)
    {
        SingleAction<SendSCTPCompleteArgs> complete = getOnComplete();
        if (complete != null)
        {
            // Each handler gets a new args object carrying this request's stream, channel, message
            // and dynamic properties.
            SendSCTPCompleteArgs args = new SendSCTPCompleteArgs();
            args.setConference(conference);
            args.setLink(link);
            args.setStream(getStream());
            args.setChannelIndex(getChannelIndex());
            args.setMessage(getMessage());
            // Carries caller state set on the request through to the callback unchanged.
            args.setDynamicProperties(super.getDynamicProperties());
            complete.invoke(args);
        }
    }

    /**
     * The failure handler runs before OnComplete. Both receive the same conference and link.
     */
    void raiseFailure(Conference conference, Link link, Exception exception)
    {
        SingleAction<SendSCTPFailureArgs> failure = getOnFailure();
        if (failure != null)
        {
            SendSCTPFailureArgs args = new SendSCTPFailureArgs();
            args.setConference(conference);
            args.setLink(link);
            args.setStream(getStream());
            args.setChannelIndex(getChannelIndex());
            args.setMessage(getMessage());
            args.setDynamicProperties(super.getDynamicProperties());
            args.setException(exception);
            failure.invoke(args);
        }

        // Called whether or not OnFailure is set.
        raiseComplete(conference, link);
    }

    void raiseSuccess(Conference conference, Link link)
    {
        SingleAction<SendSCTPSuccessArgs> success = getOnSuccess();
        if (success != null)
        {
            SendSCTPSuccessArgs args = new SendSCTPSuccessArgs();
            args.setConference(conference);
            args.setLink(link);
            args.setStream(getStream());
            args.setChannelIndex(getChannelIndex());
            args.setMessage(getMessage());
            args.setDynamicProperties(super.getDynamicProperties());
            success.invoke(args);
        }

        // Called whether or not OnSuccess is set, after the success handler has run.
        raiseComplete(conference, link);
    }

    /**
     * Creates a new instance of <see cref="SendSCTPArgs" />.
     * @param stream The stream.
     * @param channelIndex The channel index.
     * @param message The message.
     */
    public SendSCTPArgs(Stream stream, int channelIndex, SCTPMessage message)
    {
        setStream(stream);
        setChannelIndex(channelIndex);
        setMessage(message);
    }

    /**
     * The index of the SCTP channel to send the message on.
     */
    public void setChannelIndex(int value)
    {
        _channelIndex = value;
    }

    /**
     * The message to send.
     */
    public void setMessage(SCTPMessage value)
    {
        _message = value;
    }

    /**
     * Sets the callback which will be triggered when the send operation completes.
     */
    public void setOnComplete(SingleAction<SendSCTPCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Sets the callback which will be triggered when the send operation fails.
     */
    public void setOnFailure(SingleAction<SendSCTPFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * Sets the callback which will be triggered when the send operation succeeds.
     */
    public void setOnSuccess(SingleAction<SendSCTPSuccessArgs> value)
    {
        _onSuccess = value;
    }

    /**
     * The stream to send the message on.
     */
    public void setStream(Stream value)
    {
        _stream = value;
    }

}
