/*
 * Reports a successful accept with its Link and OfferAnswer, which only this package can set
 * because the setters are package-private; toJson and fromJson delegate to Serializer.
 */
package fm.icelink;

import app.core.StateBase;

public class AcceptSuccessArgs extends StateBase
{
    private Link _link;

    public Link getLink()
    {
        return _link;
    }

    /* package-protected */ void setLink(Link value)
    {
        _link = value;
    }

    private OfferAnswer _offerAnswer;

    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    /* package-protected */ void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }

    public static AcceptSuccessArgs fromJson(
        String json)
    {
        return Serializer.deserializeAcceptSuccessArgs(json);
    }

    public String toJson()
    {
        return AcceptSuccessArgs.toJson(this);
    }

    public static String toJson(
        fm.icelink.AcceptSuccessArgs o)
    {
        return Serializer.serializeAcceptSuccessArgs(o);
    }

    /**
     * Creates an empty instance whose fields stay null until set.
     */
    public AcceptSuccessArgs()
    {
        super();
    }
}
