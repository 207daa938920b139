/*
 * Abstract ASN.1 tagged value that pairs a tag number with an Asn1Value and an explicit flag,
 * leaving the encoding to subclasses. The DER and DL conversions rebuild the same three fields as
 * DerTaggedObject or DlTaggedObject. Equality compares the tag number, the constructed and
 * explicit flags, and the values' contexts.
 */
package app.core;

import java.io.IOException;

public abstract class TaggedObject extends Asn1Object implements Asn1Marker
{
    int tagNo;

    boolean constructed = false;
    boolean explicit = true;
    Asn1Value value = null;

    public TaggedObject(
            boolean explicit_,
            int tagNo_,
            Asn1Value value_)
    {
        // A value that is itself Asn1Tagged forces explicit tagging, whatever explicit_ says.
        if (value_ instanceof Asn1Tagged)
            this.explicit = true;
        else
            this.explicit = explicit_;

        tagNo = tagNo_;

        if (this.explicit)
            this.value = value_;
        else
        {
            if (value_.getContext() instanceof Asn1OctetString)
            {
            }
            this.value = value_;
        }
    }

    @Override
    public int hashCode()
    {
        // XORs the tag number with the value's hash; with no value the hash is just the tag
        // number.
        int code = tagNo;

        if (value != null)
            code ^= value.hashCode();

        return code;
    }

    @Override
    public String toString()
    {
        // Prints the tag in brackets before the value, for example "[3]" followed by the value's
        // text, or "[3]null" with no value.
        return "[" + tagNo + "]" + value;
    }

    @Override
    public Asn1Object toPrimitive()
    {
        return this.asPrimitive();
    }

    @Override
    Asn1Object toDerPrimitive()
    {
        return new DerTaggedObject(this.explicit, this.tagNo, this.value);
    }

    public int getTagNo()
    {
        return this.tagNo;
    }

    @Override
    abstract void encode(Asn1OutputStream out) throws IOException;

    @Override
    boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof TaggedObject))
            return false;

        TaggedObject other = (TaggedObject)o;

        if (this.tagNo != other.tagNo
                || this.constructed != other.constructed
                || this.explicit != other.explicit)
            return false;

        // Two null values match; otherwise both must be non-null and their contexts equal.
        if (this.value == null)
        {
            if (other.value != null)
                return false;
        }
        else
        {
            if (other.value == null || !this.value.getContext().equals(other.value.getContext()))
                return false;

        }

        return true;
    }

    @Override
    Asn1Object toDlPrimitive()
    {
        return new DlTaggedObject(explicit, tagNo, value);
    }

    public boolean isExplicit()
    {
        return explicit;
    }

    public Asn1Object getObject()
    {
        // Returns the value's context, or null when no value is set.
        if (this.value != null)
            return this.value.getContext();

        return null;
    }

}
