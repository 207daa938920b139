/*
 * Carries the offer or answer to accept together with completion, success and failure callbacks,
 * and converts itself to and from JSON through Serializer. Only the constructor rejects a null
 * offerAnswer; setOfferAnswer does not check.
 */
package fm.icelink;

import app.core.StateBase;

public class AcceptArgs extends StateBase
{
    private OfferAnswer _offerAnswer;

    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    public void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }

    /**
     * The three callback fields start null until their setters are called.
     */
    private fm.SingleAction<AcceptCompleteArgs> _onComplete;

    public fm.SingleAction<AcceptCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }

    public void setOnComplete(fm.SingleAction<AcceptCompleteArgs> value)
    {
        _onComplete = value;
    }

    private fm.SingleAction<AcceptSuccessArgs> _onSuccess;

    public fm.SingleAction<AcceptSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }

    public void setOnSuccess(fm.SingleAction<AcceptSuccessArgs> value)
    {
        _onSuccess = value;
    }

    private fm.SingleAction<AcceptFailureArgs> _onFailure;

    public fm.SingleAction<AcceptFailureArgs> getOnFailure()
    {
        return _onFailure;
    }

    public void setOnFailure(fm.SingleAction<AcceptFailureArgs> value)
    {
        _onFailure = value;
    }

    public static AcceptArgs fromJson(
        String json)
    {
        return Serializer.deserializeAcceptArgs(json);
    }

    public String toJson()
    {
        return AcceptArgs.toJson(this);
    }

    public static String toJson(
        fm.icelink.AcceptArgs o)
    {
        return Serializer.serializeAcceptArgs(o);
    }

    public AcceptArgs(OfferAnswer offerAnswer)
    {
        super();

        // The rejection surfaces as a plain checked Exception, so a caller catching only
        // RuntimeException will not catch it.
        if (offerAnswer == null)
        {
            throw AcceptArgs.<RuntimeException>sneakyThrow(new Exception("offerAnswer cannot be null."));
        }

        this.setOfferAnswer(offerAnswer);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site and erased here, so the cast never
        // fails and the throwable propagates unchanged; the return type only lets callers write
        // throw before the call.
        throw (T) thrown;
    }
}
