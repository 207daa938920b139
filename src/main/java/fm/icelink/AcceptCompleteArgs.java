/*
 * Reports the Link and OfferAnswer of an accept that has finished; the setters are package-private
 * so only code in this package fills the fields, and JSON conversion is delegated to Serializer.
 */
package fm.icelink;

import app.core.StateBase;

public class AcceptCompleteArgs extends StateBase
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

    public static AcceptCompleteArgs fromJson(
        String json)
    {
        return Serializer.deserializeAcceptCompleteArgs(json);
    }

    public String toJson()
    {
        return AcceptCompleteArgs.toJson(this);
    }

    public static String toJson(
        fm.icelink.AcceptCompleteArgs o)
    {
        return Serializer.serializeAcceptCompleteArgs(o);
    }

    /**
     * Both fields remain null until the package sets them.
     */
    public AcceptCompleteArgs()
    {
        super();
    }
}
