/*
 * Reports a failed accept with its OfferAnswer, an Exception and the Link; outside this package
 * the values are read-only, since every setter is package-private. JSON conversion goes through
 * Serializer.
 */
package fm.icelink;

import app.core.StateBase;

public class AcceptFailureArgs extends StateBase
{
    private OfferAnswer _offerAnswer;

    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    /* package-protected */ void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }

    /**
     * Holds the failure's exception; it is null until the package sets it.
     */
    private Exception _exception;

    public Exception getException()
    {
        return _exception;
    }

    /* package-protected */ void setException(Exception value)
    {
        _exception = value;
    }

    private Link _link;

    public Link getLink()
    {
        return _link;
    }

    /* package-protected */ void setLink(Link value)
    {
        _link = value;
    }

    public static AcceptFailureArgs fromJson(
        String json)
    {
        return Serializer.deserializeAcceptFailureArgs(json);
    }

    public String toJson()
    {
        return AcceptFailureArgs.toJson(this);
    }

    public static String toJson(
        fm.icelink.AcceptFailureArgs o)
    {
        return Serializer.serializeAcceptFailureArgs(o);
    }

    public AcceptFailureArgs()
    {
        super();
    }
}
