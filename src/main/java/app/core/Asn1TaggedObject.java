/*
 * Holds an ASN.1 tagged value as a tag number, an explicit flag and content bytes that are already
 * encoded, and writes it through an Asn1OutputStream. The public constructor joins the DER
 * encodings of every item in a list and always marks the object explicit. The package constructor
 * takes the flag and raw bytes as given. Equality and hashing compare all three fields.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Asn1TaggedObject
        extends Asn1Object {
    private final int    tagNumber;
    private final boolean explicit;
    private final byte[] content;

    /**
     * @param tagNo       the tag number for this object.
     * @param content     the objects whose DER encodings form the content.
     */
    public Asn1TaggedObject(int tagNo, ItemList2 content) {
        this.tagNumber = tagNo;
        this.explicit = true;

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // An empty list gives zero-length content.
        for (int i = 0; i != content.size(); i++) {
            try {
                bOut.write(((EncodableObject)content.get(i)).encode("DER"));
            } catch (IOException e) {
                // Encoding failures are rethrown unchecked, so the constructor declares no
                // IOException.
                throw new WrappedIOException2("malformed object: " + e, e);
            }
        }

        this.content = bOut.toByteArray();
    }

    Asn1TaggedObject(boolean explicit, int tagNo, byte[] content) {
        this.explicit = explicit;
        this.tagNumber = tagNo;
        this.content = content;
    }

    @Override
    public boolean isConstructed() {
        return this.explicit;
    }

    @Override
    public int hashCode() {
        return (explicit ? 1 : 0) ^ tagNumber ^ ByteArrays.hashCode(this.content);
    }

    @Override
    int encodedLength() {
        // The total is tag bytes plus length-field bytes plus content bytes. For 10 content bytes
        // that is tagLength(tagNumber) + lengthOf(10) + 10.
        return LengthUtil.tagLength(tagNumber) + LengthUtil.lengthOf(content.length) + content.length;
    }

    @Override
    void encode(Asn1OutputStream out)
            throws IOException {
        // 96 is 0x60 (context-specific class with the constructed bit) and 64 is 0x40
        // (context-specific, primitive). This keeps the written header in step with isConstructed.
        int flags = explicit ? 96 : 64;
        out.write(flags, tagNumber, content);
    }

    @Override
    boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof Asn1TaggedObject)) {
            return false;
        }

        Asn1TaggedObject other = (Asn1TaggedObject) o;

        return explicit == other.explicit && tagNumber == other.tagNumber && ByteArrays.areEqual(this.content, other.content);
    }
}
