package fm.icelink;

import fm.SingleAction;

import app.core.DelegateUtils;
import app.core.StateBase;

/**
 * Used to start and manage the signal for a <see cref="Conference" />.
 */
public abstract class SignalProvider extends StateBase
{   

    /**
     * Handlers added here are combined through DelegateUtils. The field stays null until one is
     * added.
     */
    private SingleAction<ReceiveCandidateArgs> _receivedCandidate;
    
    SingleAction<ReceiveCandidateArgs> addReceivedCandidate(SingleAction<ReceiveCandidateArgs> value)
    {
        _receivedCandidate = DelegateUtils.mergeDelegates(_receivedCandidate, value);
        // Returns the handler as given so the caller can later pass it to removeReceivedCandidate.
        return value;
    }

    /**
     * Combined the same way as the candidate handlers. It is null until a handler is added.
     */
    private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswer;
    
    SingleAction<ReceiveOfferAnswerArgs> addReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> value)
    {
        _receivedOfferAnswer = DelegateUtils.mergeDelegates(_receivedOfferAnswer, value);
        return value;
    }

    private String _conferenceId;

    /**
     * The identifier for the conference shared by all signal providers for the session.
     */
    public String getConferenceId()
    {
        return _conferenceId;   
    }

    /**
     * Signals a candidate for the specified conference ID.
     * @param args The arguments received from the candidate signal.
     */
    public void raiseCandidate(ReceiveCandidateArgs args)
    {  
        // Read once into a local, so a handler removed between the null check and the call cannot
        // leave invoke running on null.
        SingleAction<ReceiveCandidateArgs> cand = this._receivedCandidate;
        if (cand != null)
        {
            cand.invoke(args);
        }
    }

    /**
     * Signals an offer or answer for the specified conference ID.
     * @param args The arguments received from the offer or answer signal.
     */
    public void raiseOfferAnswer(ReceiveOfferAnswerArgs args)
    {  
        // Read once for the same reason as in raiseCandidate.
        SingleAction<ReceiveOfferAnswerArgs> offerAnswer = this._receivedOfferAnswer;
        if (offerAnswer != null)
        {
            offerAnswer.invoke(args);
        }
    }

    void removeReceivedCandidate(SingleAction<ReceiveCandidateArgs> value)
    {
        // Removes only the handler given and leaves any others combined in the field.
        _receivedCandidate = DelegateUtils.splitDelegates(_receivedCandidate, value);
    }

    void removeReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> value)
    {
        _receivedOfferAnswer = DelegateUtils.splitDelegates(_receivedOfferAnswer, value);
    }

    /**
     * The identifier for the conference shared by all signal providers for the session.
     * @param value The identifier for the conference shared by all signal providers for the session.
     */
    private void setConferenceId(String value)
    {
        // Private and called only from the constructor, so the conference ID is fixed for the
        // provider's lifetime.
        _conferenceId = value;
    }

    /**
     * Initializes a new instance of a <see cref="SignalProvider" />.
     * @param conferenceId The identifier for the conference shared by all signal providers for the session.
     */
    public SignalProvider(String conferenceId)
    {
        setConferenceId(conferenceId);
    }

    /**
     * Sends the candidate in the specified conference ID.
     * @param args The arguments to use when signaling the candidate.
     */
    public abstract void sendCandidate(SendCandidateArgs args);

    /**
     * Sends the offer or answer in the specified conference ID.
     * @param args The arguments to use when signaling the offer or answer.
     */
    public abstract void sendOfferAnswer(SendOfferAnswerArgs args);

    /**
     * Starts the signal provider.
     * @param args The arguments to use when starting the signal provider.
     */
    public abstract void start(StartArgs args);

    /**
     * Stops the signal provider.
     * @param args The arguments to use when stopping the signal provider.
     */
    public abstract void stop(StopArgs args);
}
